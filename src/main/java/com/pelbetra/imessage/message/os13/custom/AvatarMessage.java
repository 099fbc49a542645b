/*
 * Shows a contact's avatar by trying three sources in order. setImage first loads the photo URI
 * and keeps it if that produced a drawable. Otherwise it asks initials for up to two capital
 * letters and paints them on a 96-pixel bitmap. If there are no initials, it shows the no-contact
 * drawable.
 */
package com.pelbetra.imessage.message.os13.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.pelbetra.imessage.message.os13.R;

/**
 * A contact's avatar: the photo, else the name's initials on a grey circle, else the no-contact
 * image.
 */
public class AvatarMessage extends AppCompatImageView {
    public AvatarMessage(Context context) {
        super(context);
    }

    public AvatarMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(String photoUri, String name) {
        if (photoUri != null && !photoUri.isEmpty()) {
            setImageURI(Uri.parse(photoUri));
            // When loading the URI leaves no drawable, the code falls through to the initials
            // instead of showing an empty view.
            if (getDrawable() != null) return;
        }
        String initials = initials(name);
        // A null, empty or whitespace-only name yields "", so it gets the no-contact image rather
        // than an empty circle.
        if (initials.isEmpty()) {
            setImageResource(R.drawable.ic_no_contact);
            return;
        }
        // The bitmap is a fixed 96 px square whatever the view's size, so the text size is 96 ×
        // 0.4 = 38.4 px.
        int size = 96;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#a5abb8"));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // CENTER alignment centres the text horizontally. Ascent is negative, so subtracting half
        // of descent plus ascent lowers the baseline until the glyphs' middle sits on the centre.
        // With ascent −35 and descent 9 the baseline is 48 + 13 = 61.
        canvas.drawText(initials, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        setImageBitmap(bitmap);
    }

    /**
     * The first letters of the first two words, in capitals: "anna maria lee" gives "AM".
     */
    static String initials(String name) {
        StringBuilder builder = new StringBuilder();
        if (name == null) return "";
        // Splitting the trimmed name on runs of whitespace drops leading spaces. Only the first
        // two non-empty words add a letter, so "  lee  " gives "L".
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && builder.length() < 2) builder.append(Character.toUpperCase(word.charAt(0)));
        }
        return builder.toString();
    }
}
