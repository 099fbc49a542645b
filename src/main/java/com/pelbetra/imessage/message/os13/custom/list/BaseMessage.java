/*
 * Base row for a message list: a vertical layout holding a date header, an image part and a text
 * part. Each part has an error icon and a time label, and the text part also has a retry label.
 * init builds all these views but adds only the date header. setItemMessage then fills the views
 * from an ItemMessage, shows or hides them, and shows the date only for ids in a given list.
 * Touches on the image or text report their ids to ViewChildClick. A click on the retry label
 * replays the row's effect through startEffect, which either animates the row itself or hands the
 * effect to the listener.
 */
package com.pelbetra.imessage.message.os13.custom.list;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Telephony;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.joooonho.SelectableRoundedImageView;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.custom.TextM;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import java.util.ArrayList;

public abstract class BaseMessage extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    /**
     * The date header, shown only when the message id is in the list given to setItemMessage.
     */
    DateMessage dateLayout;

    LinearLayout llIm, llTv;
    SelectableRoundedImageView im;
    TextBlur tvContent;
    Handler handler;

    ImageView imErrorIm, imErrorTv;
    TextM tvTime;

    TextM tvTimeIm, tvTry;

    /**
     * Listener that may stay unset, because every use checks it for null first.
     */
    ViewChildClick viewChildClick;

    int sizeTime;

    float swipeValue;
    /**
     * Effect mode of the current item; setItemMessage copies it and onClick replays it.
     */
    private int typeMode;

    /**
     * Sample rows keep the retry label hidden and show pictures in a square frame.
     */
    boolean isSample;

    public BaseMessage(Context context) {
        super(context);
        init();
    }

    public BaseMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseMessage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so each row starts with mode 0, sample off and a fresh set of
     * child views.
     */
    public void init() {
        /* Init */
        typeMode = 0;
        isSample = false;
        setOrientation(VERTICAL);

        handler = new Handler();
        sizeTime = (int) getResources().getDimension(R.dimen.size_tv_time_message);

        // startEffect puts back this same bottom padding when its animation ends.
        setPadding(0, 0, 0, (int) (getResources().getDimension(R.dimen.padding_bottom_message)));

        /* Date */
        dateLayout = new DateMessage(getContext());
        addView(dateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        /* Ảnh MMS */
        llIm = new LinearLayout(getContext());
        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setPadding(0, 0, 0, 5);
        im = new SelectableRoundedImageView(getContext());
        // onTouch passes id 1 (image) or 2 (text) to onChildClick, and id 3 marks the retry label.
        im.setId(1);
        im.setScaleType(ImageView.ScaleType.FIT_CENTER);
        im.setOnTouchListener(this);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setCornerRadiiDP(15, 15, 15, 15);
        im.setOval(false);
        // Limits the picture to two thirds of the screen width; the text gets the same limit
        // below.
        im.setMaxWidth(2 * getResources().getDisplayMetrics().widthPixels / 3);

        /* Button Fail */
        imErrorIm = new ImageView(getContext());
        OtherUtils.setImage("ic_error.png", imErrorIm);

        /* Thời gian */
        tvTimeIm = new TextM(getContext());
        // Theme colours come from the static MainActivity.themeMessage, which must be set before
        // any row is built.
        tvTimeIm.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorTvDate));
        tvTimeIm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTimeIm.setGravity(Gravity.CENTER_HORIZONTAL);

        /* Chữ */
        llTv = new LinearLayout(getContext());
        llTv.setPadding(0, 0, 0, 5);
        tvContent = new TextBlur(getContext());
        tvContent.setId(2);
        tvContent.getTvContent().setMaxWidth(2 * getResources().getDisplayMetrics().widthPixels / 3);
        tvContent.setOnTouchListener(this);
        tvContent.getTvContent().setTextSize(TypedValue.COMPLEX_UNIT_SP, ShareM.getTextSize(getContext()));

        /* Button Fail */
        imErrorTv = new ImageView(getContext());
        OtherUtils.setImage("ic_error.png", imErrorTv);


        /* Thời gian */
        tvTime = new TextM(getContext());
        tvTime.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorTvDate));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTime.setGravity(Gravity.CENTER_HORIZONTAL);

        /* Try send again */
        tvTry = new TextM(getContext());
        tvTry.setId(3);
        tvTry.setOnClickListener(this);
        tvTry.setText(getResources().getString(R.string.tv_try));
        tvTry.setTextColor(Color.parseColor(MainActivity.themeMessage.threadScreen.colorBlue));
        tvTry.setTypeface(tvTry.getTypeface(), Typeface.BOLD);
        tvTry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    public void setItemMessage(final ItemMessage item, ArrayList<Long> lisSelect) {
        typeMode = item.typeMode;

        /* Chữ */
        if (item.body == null || item.body.isEmpty()) {
            llTv.setVisibility(GONE);
        } else {
            llTv.setVisibility(VISIBLE);
            tvContent.setText(item.body, item.typeMode);
        }

        /* ảnh MMS */
        if (item.typeMMS == 0) {
            llIm.setVisibility(GONE);
        } else {
            llIm.setVisibility(VISIBLE);

            Bitmap bitmap;
            if (item.typeMMS == 1) {
                bitmap = ImageAndSound.byteToBitmap(item.dataMMS);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_sound);
            }
            // A picture that does not decode leaves an empty square.
            int scaleH = bitmap == null ? 1 : bitmap.getHeight();
            int scaleW = bitmap == null ? 1 : bitmap.getWidth();
            int width = (int) (getResources().getDimension(R.dimen.width_mms));

            // im must already sit in a LinearLayout, because its layout params are read and cast
            // here.
            LinearLayout.LayoutParams params = (LayoutParams) im.getLayoutParams();
            params.width = width;
            if (!isSample) {
                // Keeps the picture's aspect ratio at the fixed width. For example, a width of 600
                // and an 800 by 400 picture give a height of 600 * 400 / 800 = 300.
                params.height = width * scaleH / scaleW;
            } else {
                // Sample rows use a square frame whatever the picture's shape.
                params.height = width;
            }
            im.setLayoutParams(params);
            im.setImageBitmap(bitmap);
        }

        /* Lỗi */
        if (item.type == Telephony.Sms.MESSAGE_TYPE_FAILED) {
            imErrorTv.setVisibility(VISIBLE);
            imErrorIm.setVisibility(VISIBLE);
        } else {
            imErrorTv.setVisibility(GONE);
            imErrorIm.setVisibility(GONE);
        }

        String timeS = OtherUtils.longToHour(item.date);
        tvTime.setText(timeS);
        tvTimeIm.setText(timeS);

        // The retry label shows only for a non-sample row whose mode is neither 0 nor 4.
        if (item.typeMode == 0 || isSample
                || item.typeMode == 4) {
            tvTry.setVisibility(GONE);
        } else {
            tvTry.setVisibility(VISIBLE);
        }

        // Messenger effect
        if (item.typeMode != 4) {
            tvContent.clearBlur();
        }

        boolean addDate = false;
        // The date header shows only when the item's id appears in lisSelect, which must not be
        // null.
        for (Long a : lisSelect) {
            if (item.id == a) {
                addDate = true;
                break;
            }
        }
        if (addDate) {
            dateLayout.setDate(item.date);
            dateLayout.setVisibility(VISIBLE);
        } else {
            dateLayout.setVisibility(GONE);
        }
    }

    public void setViewChildClick(ViewChildClick viewChildClick) {
        this.viewChildClick = viewChildClick;
    }

    public void setSample(boolean sample) {
        isSample = sample;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This fires for every touch event, so one tap can report the same id more than once.
        if (viewChildClick != null) {
            viewChildClick.onChildClick(v.getId());
        }

        if (v == tvContent) {
            tvContent.touchMe();
        }

        // Returning false leaves the event to the view's own handling.
        return false;
    }

    /**
     * Modes 1 to 3 animate the whole row with YoYo, hiding the retry label while the animation
     * plays and showing it again at the end. Mode 4 does nothing. Any other mode goes to the
     * listener with the stored typeMode and the given point.
     */
    public void startEffect(int mode, final int x, final int y) {
        // Stops any animation still running on the row before a new one starts.
        clearAnimation();

        // Modes 2 and 3 pad all sides by this amount so the row has room to move. When the
        // animation ends they set top and side padding back to zero.
        int pading = (int) (getResources().getDimension(R.dimen.padding_start_anim_message));

        switch (mode) {
            case 1:
                if (!isSample) {
                    // INVISIBLE rather than GONE keeps the label's space, so the row keeps its
                    // height while it animates.
                    tvTry.setVisibility(INVISIBLE);
                }
                tvContent.clearBlur();
                YoYo.with(Techniques.BounceIn)
                        .duration(700)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (!isSample) {
                                    tvTry.setVisibility(VISIBLE);
                                }
                            }
                        }).playOn(this);
                break;
            case 4:
                // Ko làm j cả
                break;
            case 3:
                if (!isSample) {
                    tvTry.setVisibility(INVISIBLE);
                }
                tvContent.clearBlur();
                setPadding(pading, pading, pading, (int) (getResources().getDimension(R.dimen.padding_bottom_message)));
                YoYo.with(Techniques.Pulse)
                        .duration(2000)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (!isSample) {
                                    tvTry.setVisibility(VISIBLE);
                                }
                                setPadding(0, 0, 0, (int) (getResources().getDimension(R.dimen.padding_bottom_message)));
                            }
                        }).playOn(this);
                break;

            case 2:
                if (!isSample) {
                    tvTry.setVisibility(INVISIBLE);
                }
                tvContent.clearBlur();

                setPadding(pading, pading, pading, (int) (getResources().getDimension(R.dimen.padding_bottom_message)));

                YoYo.with(Techniques.Tada)
                        .duration(1000)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (!isSample) {
                                    tvTry.setVisibility(VISIBLE);
                                }
                                setPadding(0, 0, 0, (int) (getResources().getDimension(R.dimen.padding_bottom_message)));
                            }
                        }).playOn(this);
                break;
            default:
                if (viewChildClick != null) {
                    // When this path is reached through onClick, x and y are both -1.
                    viewChildClick.onClickEffect(typeMode, x, y);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The retry label is the only view given this click listener, so a click replays the
        // current item's effect with no touch point.
        startEffect(typeMode, -1, -1);
    }

    /* Mode local */
    public void setTextColor(int color) {
        tvContent.getTvContent().setTextColor(color);
    }

    public void setBubble(int res) {
        tvContent.setBackgroundResource(res);
    }

    // Xử lý swipe
    public abstract void onChangeSwipe(float value);

    public abstract void onEnd();

    /**
     * onChildClick receives the id of the touched image or text. onClickEffect receives an effect
     * mode and a point that is -1, -1 when none is known.
     */
    public interface ViewChildClick {
        void onChildClick(int id);

        void onClickEffect(int mode, int x, int y);
    }
}
