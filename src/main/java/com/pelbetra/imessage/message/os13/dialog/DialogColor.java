/*
 * Builds the palette list only when GetAllColor reports back. onCreate inflates the layout, sets
 * llPalette, then starts the loader with this dialog as its callback. onResultColor relies on
 * llPalette being set in that order. For each palette it adds a name label and a horizontal row of
 * round swatches. Each swatch's listener captures its own parsed colour, hands that int to
 * ColorResult and dismisses the dialog.
 */
package com.pelbetra.imessage.message.os13.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemColorPicker;
import com.pelbetra.imessage.message.os13.util.GetAllColor;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;

/**
 * The palettes of palettes.json, a row of swatches each. A tapped colour goes to ColorResult and
 * closes the dialog.
 */
public class DialogColor extends Dialog implements GetAllColor.ResultAllColor {
    private ColorResult colorResult;
    private LinearLayout llPalette;

    public DialogColor(Context context, ColorResult colorResult) {
        super(context);
        this.colorResult = colorResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color);
        llPalette = findViewById(R.id.ll_palette);
        new GetAllColor(getContext(), this).execute();
    }

    @Override
    public void onResultColor(ArrayList<ItemColorPicker> itemColorPickers) {
        // Swatches are 32 dp with 3 dp margins on every side, so each takes 38 dp of its row. A
        // row is one horizontal LinearLayout, so it does not wrap.
        int size = (int) OtherUtils.convertDpToPixel(getContext(), 32);
        int margin = (int) OtherUtils.convertDpToPixel(getContext(), 3);
        for (ItemColorPicker palette : itemColorPickers) {
            TextView tvName = new TextView(getContext());
            tvName.setText(palette.getName());
            llPalette.addView(tvName);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (String c : palette.getColors()) {
                // Color.parseColor throws IllegalArgumentException on a malformed string, which
                // stops building the remaining swatches.
                final int color = Color.parseColor(c);
                View swatch = new View(getContext());
                swatch.setBackground(OtherUtils.oval(getContext(), color));
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The colour is reported before the dialog closes.
                        colorResult.onColorResult(color);
                        dismiss();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(margin, margin, margin, margin);
                row.addView(swatch, params);
            }
            llPalette.addView(row);
        }
    }

    public interface ColorResult {
        void onColorResult(int color);
    }
}
