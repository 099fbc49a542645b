/*
 * Drawing tab: a PaintView canvas, seven color swatches, a button showing the chosen color, and a
 * picker for editing a swatch. Swatch colors and the chosen flag live in arrColor, loaded from and
 * saved to ShareM, and each choice also sets the canvas paint color. Tapping the chosen-color
 * button shows the swatch row, and a delayed runnable hides it three seconds later. Long-pressing
 * a swatch opens the picker, whose Done button writes the picked color into that swatch. A drawing
 * from this canvas or from ActivityPaint reaches the media listener as a Bitmap.
 */
package com.pelbetra.imessage.message.os13.fragment.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelbetra.imessage.message.os13.ActivityPaint;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.custom.paint.ColorView;
import com.pelbetra.imessage.message.os13.custom.paint.PaintView;
import com.pelbetra.imessage.message.os13.custom.paint.TvDone;
import com.pelbetra.imessage.message.os13.item.ItemColor;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;

import java.util.ArrayList;

public class FragmentPaint extends BaseFragment implements View.OnClickListener, View.OnLongClickListener {
    private PaintView paintLayout;
    private LinearLayout llColor;
    private ColorPickerView colorPickerView;
    private TvDone tvDone;
    private ColorView sqChoose;
    private ColorView[] squeColors;
    private ArrayList<ItemColor> arrColor;
    /**
     * Created in onCreate on the main thread, so the delayed hide runnable runs there too.
     */
    private Handler handler;
    /**
     * Index of the swatch last long-pressed; the Done button writes the picked color into this
     * slot.
     */
    private int posLongClick;
    // Hides the color row again and shows the chosen color
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted with a delay, so the fragment may have been detached by the
            // time it runs.
            if (getContext() == null) return;
            OtherUtils.startAnim(getContext(), sqChoose, R.anim.fake_in, false);
            OtherUtils.startAnim(getContext(), llColor, R.anim.v_color_out, true);
        }
    };

    public FragmentPaint() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code below indexes this list by swatch, so it must hold at least seven entries.
        arrColor = ShareM.getArrColor(getContext());
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads in place rather than replacing the list, and first clears every swatch so only
        // the saved choice is marked; if several were saved as chosen, the last one sets the paint
        // color.
        arrColor.clear();
        arrColor.addAll(ShareM.getArrColor(getContext()));
        for (ColorView squeColor : squeColors) {
            squeColor.setChoose(false);
        }
        for (int i = 0; i < squeColors.length; i++) {
            if (arrColor.get(i).isChoose()) {
                squeColors[i].setChoose(true);
                squeColors[i].setColor(arrColor.get(i).getColor());
                sqChoose.setColor(arrColor.get(i).getColor());
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paint, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paintLayout = view.findViewById(R.id.paint_layout);
        paintLayout.setSeekBar(view.findViewById(R.id.sb_size));
        llColor = view.findViewById(R.id.ll_color);
        sqChoose = view.findViewById(R.id.choose_color);
        sqChoose.setChoose(true);
        sqChoose.setOnClickListener(this);
        // Swatch i pairs with arrColor entry i; the ids and the array length must both stay at
        // seven.
        int[] ids = new int[]{R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7};
        squeColors = new ColorView[7];
        for (int i = 0; i < squeColors.length; i++) {
            squeColors[i] = view.findViewById(ids[i]);
            squeColors[i].setOnClickListener(this);
            squeColors[i].setOnLongClickListener(this);
            squeColors[i].setColor(arrColor.get(i).getColor());
            squeColors[i].setChoose(arrColor.get(i).isChoose());
            if (arrColor.get(i).isChoose()) {
                sqChoose.setColor(arrColor.get(i).getColor());
                paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
            }
        }
        view.findViewById(R.id.rl_open).setOnClickListener(this);
        view.findViewById(R.id.im_paint_sent).setOnClickListener(this);
        colorPickerView = view.findViewById(R.id.colorPickerView);
        // Color.rgb rebuilds the color from its channels, so the Done button always gets a fully
        // opaque color.
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean b) {
                tvDone.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
            }
        });
        tvDone = view.findViewById(R.id.tv_done);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_paint_sent:
                itfMedia.onBitmapResult(paintLayout.getBitmap());
                break;
            case R.id.tv_done:
                // Hides the picker and undoes the dimming and disabling from onLongClick, then
                // moves the chosen flag to the long-pressed swatch.
                tvDone.setVisibility(View.GONE);
                colorPickerView.setVisibility(View.GONE);
                for (int i = 0; i < squeColors.length; i++) {
                    squeColors[i].setAlpha(1f);
                    squeColors[i].setEnabled(true);
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                }
                arrColor.get(posLongClick).setChoose(true);
                squeColors[posLongClick].setChoose(true);
                squeColors[posLongClick].setColor(tvDone.getColor());
                arrColor.get(posLongClick).setColor(tvDone.getColor());
                sqChoose.setColor(tvDone.getColor());
                paintLayout.getMyPaint().setColor(tvDone.getColor());
                // Saves the new colors and choice so that onResume reads them back.
                ShareM.putArrColor(getContext(), arrColor);
                // Removing before posting leaves a single pending hide, so the row closes three
                // seconds after the last action.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
            case R.id.choose_color:
                // Shows the swatch row and queues the hide for 3000 ms later; a swatch tap or Done
                // reschedules it.
                handler.postDelayed(runnable, 3000);
                OtherUtils.startAnim(getContext(), sqChoose, R.anim.fake_out, true);
                OtherUtils.startAnim(getContext(), llColor, R.anim.v_color_in, false);
                break;
            case R.id.rl_open:
                // ActivityPaint's drawing comes back in onActivityResult as a byte array extra.
                startActivityForResult(new Intent(getContext(), ActivityPaint.class), 1);
                break;
            default:
                // Any other id is a swatch. The loop clears each chosen flag and marks the one
                // whose id matches, so exactly one stays chosen; e.g. tapping c3 leaves only index
                // 2 chosen.
                for (int i = 0; i < squeColors.length; i++) {
                    if (arrColor.get(i).isChoose()) {
                        arrColor.get(i).setChoose(false);
                        squeColors[i].setChoose(false);
                    }
                    if (squeColors[i].getId() == v.getId()) {
                        arrColor.get(i).setChoose(true);
                        squeColors[i].setChoose(true);
                        sqChoose.setColor(arrColor.get(i).getColor());
                        paintLayout.getMyPaint().setColor(arrColor.get(i).getColor());
                    }
                }
                ShareM.putArrColor(getContext(), arrColor);
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 3000);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Cancels the pending hide so the swatch row stays open while the picker is in use.
        handler.removeCallbacks(runnable);
        for (int i = 0; i < squeColors.length; i++) {
            // Every swatch is disabled until Done. The pressed one keeps full alpha and seeds the
            // Done button with its current color, while the others dim to 0.3.
            squeColors[i].setEnabled(false);
            if (v.getId() == squeColors[i].getId()) {
                posLongClick = i;
                tvDone.setColor(arrColor.get(i).getColor());
                colorPickerView.setVisibility(View.VISIBLE);
                tvDone.setVisibility(View.VISIBLE);
            } else {
                squeColors[i].setAlpha(0.3f);
            }
        }
        // Returning true consumes the press, so the swatch's click listener does not also fire.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == FragmentActivity.RESULT_OK) {
            if (data == null) return;
            // The drawing arrives as a byte array under the "data" extra and is turned into a
            // Bitmap by ImageAndSound; a missing extra is ignored.
            byte[] bytes = data.getByteArrayExtra("data");
            if (bytes != null) {
                Bitmap bitmap = ImageAndSound.byteToBitmap(bytes);
                itfMedia.onBitmapResult(bitmap);
            }
        }
    }
}
