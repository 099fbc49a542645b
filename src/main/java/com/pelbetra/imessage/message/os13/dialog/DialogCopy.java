/*
 * Long-press menu for one message, where typeMMS picks both the label and the action. With 0, the
 * body text goes to the clipboard. With 1 or 2, dataMMS is written to a share file in the external
 * cache, and sharing is opened for that file. Every click on either control ends in dismiss, even
 * when nothing could be done.
 */
package com.pelbetra.imessage.message.os13.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.io.File;
import java.io.IOException;

/**
 * A long press on a message: Copy puts its text on the clipboard, or for an image (typeMMS 1) or
 * audio (2) message shares the attachment.
 */
public class DialogCopy extends Dialog implements View.OnClickListener {
    private int typeMMS;
    private ItemMessage message;

    public DialogCopy(Context context, int typeMMS, ItemMessage message) {
        super(context);
        this.typeMMS = typeMMS;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_copy);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvCopy = findViewById(R.id.tv_copy);
        // Any nonzero typeMMS is labelled Share.
        tvCopy.setText(typeMMS == 0 ? "Copy" : "Share");
        tvCopy.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_copy) {
            if (typeMMS == 0) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // A null body is copied as empty text. The toast shows only when the clipboard
                    // service was found.
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", message.body == null ? "" : message.body));
                    Toast.makeText(getContext(), "Copied", Toast.LENGTH_SHORT).show();
                }
            } else if (message.dataMMS != null) {
                // The name is fixed, so each share overwrites the previous share.png or share.wav.
                // Type 1 gets .png; any other nonzero type gets .wav.
                File file = new File(getContext().getExternalCacheDir(), "share" + (typeMMS == 1 ? ".png" : ".wav"));
                try {
                    OtherUtils.copy(message.dataMMS, file);
                    OtherUtils.shareImageFunction(getContext(), file.getPath(), typeMMS == 1);
                } catch (IOException e) {
                    // A failed copy or share shows the error string, and the dialog still closes.
                    Toast.makeText(getContext(), getContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        }
        dismiss();
    }
}
