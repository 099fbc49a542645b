/*
 * Builds and drives a message composer's bottom bar: it themes the input box and icons, swaps
 * picker fragments into frame_media, and sends the typed text plus at most one image or audio clip
 * to each recipient the fragment lists. Pickers call back through ItfMedia to fill the ImageSend
 * preview or the input text. A long press on send opens EffectClass, and picking an effect stores
 * its string and replays the normal send click. Sending runs on a worker thread that reports to
 * the Handler with code 1 (clear the composer), 3 (no mobile data) or any other code, which the
 * worker sends as 2 and which calls MediaResult.onSented. getMessageDraft and setMessageDraft save
 * and restore unsent content.
 */
package com.pelbetra.imessage.message.os13.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Transaction;
import com.klinker.android.send_message.Utils;
import com.pelbetra.imessage.message.os13.ActivityDownloadEmoji;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.custom.EdtInput;
import com.pelbetra.imessage.message.os13.custom.ImageSend;
import com.pelbetra.imessage.message.os13.custom.effect.Page;
import com.pelbetra.imessage.message.os13.fragment.BaseMessageFragment;
import com.pelbetra.imessage.message.os13.fragment.media.BaseFragment;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentContact;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentEmoji;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentGallery;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentKao;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentPaint;
import com.pelbetra.imessage.message.os13.fragment.media.FragmentVoice;
import com.pelbetra.imessage.message.os13.fragment.media.ItfMedia;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.service.ServiceMessage;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.Settings;

import java.util.ArrayList;

public class MediaControl implements View.OnClickListener, ItfMedia, View.OnLongClickListener,
        EdtInput.EdtResult {
    private BaseMessageFragment fragment;
    private EdtInput edtInput;
    private ImageSend imageSend;
    private MediaResult mediaResult;
    private FrameLayout frameLayout;
    private LinearLayout llMedia;
    /**
     * Id of the picker icon whose fragment is in frame_media; 0 after showKey, so the next tap on
     * any icon loads a fresh fragment.
     */
    private int choose;
    private Handler handler;
    private Settings settings;

    /**
     * Appended to the body when sending; null means no effect.
     */
    private String effect;
    /**
     * The value -1 is turned into 0 and stored back here before the first send.
     */
    private long threadId;

    private ImageView imGallery;
    private ImageView imEmoji;
    private ImageView imPaint;
    private ImageView imContact;
    private ImageView imSound;
    private ImageView imAction;
    private ImageView imKao;
    private EffectClass effectClass;

    /**
     * Reads its colors from the static MainActivity.themeMessage.mediaTab, which must be set
     * before construction; Color.parseColor throws on a malformed color string.
     */
    public MediaControl(BaseMessageFragment fragment, View view, long threadId, MediaResult mediaResult) {
        this.fragment = fragment;
        this.mediaResult = mediaResult;
        this.threadId = threadId;

        View llBottom = view.findViewById(R.id.ll_bottom);
        llBottom.setBackgroundColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorBg));

        initImage(view, R.id.im_camera, "ic_camera.png");
        imAction = initImage(view, R.id.im_sent, "ic_sent.png");
        imAction.setOnLongClickListener(this);
        initImage(view, R.id.im_media, "ic_store.png");

        imGallery = initImage(view, R.id.im_image, "icon_media_gallery.png");
        imEmoji = initImage(view, R.id.im_sticker, "icon_media_emoji.png");
        imPaint = initImage(view, R.id.im_paint, "icon_media_paint.png");
        imContact = initImage(view, R.id.im_contact, "icon_media_contact.png");
        imKao = initImage(view, R.id.im_kao, "icon_media_kao.png");
        imSound = initImage(view, R.id.im_sound, "icon_media_sound.png");

        edtInput = view.findViewById(R.id.edt_input);
        edtInput.setEdtResult(this);
        edtInput.setHintTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorTvHint));
        edtInput.setTextColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorTvSent));
        // Input box border: a rectangle with a 17.5dp corner radius and a 1dp stroke in the
        // theme's stroke color.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(OtherUtils.convertDpToPixel(view.getContext(), 17.5f));
        gradientDrawable.setStroke((int) OtherUtils.convertDpToPixel(view.getContext(), 1), Color.parseColor(MainActivity.themeMessage.mediaTab.colorStrock));
        view.findViewById(R.id.ll_input).setBackground(gradientDrawable);

        frameLayout = view.findViewById(R.id.frame_media);
        imageSend = view.findViewById(R.id.im_image_sent);
        llMedia = view.findViewById(R.id.ll_media_bot);
        llMedia.setBackgroundColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorBgBot));
        frameLayout.setBackgroundColor(Color.parseColor(MainActivity.themeMessage.mediaTab.colorBgBot));

        // The Handler binds to the Looper of the constructing thread, so messages from the send
        // thread are handled there, where views may be touched.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Clearing is safe mid-send because the worker copied the text, effect, bitmap and
                // bytes before posting code 1.
                if (message.what == 1) {
                    effect = null;
                    edtInput.setText("");
                    imageSend.onHide();
                } else if (message.what == 3) {
                    Toast.makeText(edtInput.getContext(),
                            MediaControl.this.fragment.getString(R.string.not_mobile_data),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (MediaControl.this.mediaResult != null)
                        MediaControl.this.mediaResult.onSented();
                }
                return true;
            }
        });

        // Must run after edtInput is found, since initSettings takes its Context from it.
        initSettings();

        // Picking an effect stores it and reuses the send click; the panel is then hidden without
        // closeEffect, because the send path's code 1 clears effect itself.
        effectClass = new EffectClass(fragment, view, new EffectClass.EffectResult() {
            @Override
            public void effectResult(String effect) {
                MediaControl.this.effect = effect;
                onClick(imAction);
                effectClass.hideView();
            }

            @Override
            public void closeEffect() {
                effect = null;
            }
        });
    }

    private void initSettings() {
        settings = Settings.get(edtInput.getContext());
        // With no stored MMSC, default APNs load asynchronously; until onFinished runs, the
        // earlier Settings instance stays in use.
        if (TextUtils.isEmpty(settings.getMmsc())) initApns();
    }

    private void initApns() {
        ApnUtils.initDefaultApns(edtInput.getContext(), new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                settings = Settings.get(edtInput.getContext(), true);
            }
        });
    }

    /**
     * Registers this as the click listener and loads the icon at path through OtherUtils.setImage;
     * the returned view lets callers keep a reference.
     */
    private ImageView initImage(View view, int id, String path) {
        ImageView imageView = view.findViewById(id);
        imageView.setOnClickListener(this);
        OtherUtils.setImage(path, imageView);
        return imageView;
    }

    public ImageSend getImageSend() {
        return imageSend;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_camera:
                OtherUtils.takePic(fragment);
                break;
            case R.id.im_sticker:
                // Tapping the icon whose picker is already shown does nothing, so that fragment is
                // not replaced by a new instance.
                if (choose != view.getId()) {
                    FragmentEmoji fragmentEmoji = new FragmentEmoji();
                    updateImage(imEmoji, fragmentEmoji);
                }
                break;
            case R.id.im_media:
                FragmentActivity activity = fragment.getActivity();
                if (activity == null) return;
                // If any of the three permissions is missing, all three are requested with request
                // code 1. Otherwise the tap toggles the llMedia bar, and hiding the bar also
                // closes the picker panel through showKey.
                if (!OtherUtils.checkPer(activity, Manifest.permission.RECORD_AUDIO) ||
                        !OtherUtils.checkPer(activity, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        !OtherUtils.checkPer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                } else {
                    if (llMedia.getVisibility() == View.GONE) llMedia.setVisibility(View.VISIBLE);
                    else {
                        llMedia.setVisibility(View.GONE);
                        showKey();
                    }
                }
                break;
            case R.id.im_image:
                if (choose != view.getId()) {
                    FragmentGallery fragmentGallery = new FragmentGallery();
                    updateImage(imGallery, fragmentGallery);
                }
                break;
            case R.id.im_paint:
                if (choose != view.getId()) {
                    FragmentPaint fragmentPaint = new FragmentPaint();
                    updateImage(imPaint, fragmentPaint);
                }
                break;
            case R.id.im_sent:
                // With no recipients, a toast is shown and nothing is sent.
                if (fragment.getArrSent() == null || fragment.getArrSent().size() == 0) {
                    Toast.makeText(edtInput.getContext(), fragment.getString(R.string.error_contact),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Empty text and no attachment means there is nothing to send.
                if (edtInput.getText().toString().isEmpty() &&
                        imageSend.getBitmap() == null &&
                        imageSend.getBytes() == null) return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean mms = false;
                        Context context = edtInput.getContext();
                        String content = edtInput.getText().toString();
                        // The effect string is joined straight onto the text with no separator:
                        // text "hi" plus effect E gives "hiE". With an image and empty text, the
                        // body is E alone.
                        if (effect != null && !effect.isEmpty()) content += effect;
                        Bitmap bitmap = imageSend.getBitmap();
                        byte[] bytes = imageSend.getBytes();
                        // Any attachment makes this an MMS.
                        if (bitmap != null || bytes != null) mms = true;
                        // isMobileDataEnabled returns a Boolean that may be null, and null is
                        // treated as data off, so an MMS posts code 3 and stops.
                        Boolean dataOn = Utils.isMobileDataEnabled(context);
                        // MMS needs mobile data
                        if (mms && (dataOn == null || !dataOn)) {
                            handler.sendEmptyMessage(3);
                            return;
                        }

                        handler.sendEmptyMessage(1);

                        ArrayList<String> arrSent = fragment.getArrSent();
                        // Each recipient gets its own Message, Settings and Transaction, and the
                        // service is started again on every pass.
                        for (int i = 0; i < arrSent.size(); i++) {
                            Intent startService = new Intent(context, ServiceMessage.class);
                            context.startService(startService);

                            com.klinker.android.send_message.Message message = new com.klinker.android.send_message.Message();
                            message.setAddress(arrSent.get(i));
                            if (!content.isEmpty()) message.setText(content);
                            // A bitmap wins over audio bytes, so only one attachment is sent.
                            if (bitmap != null) message.setImage(bitmap);
                            else if (bytes != null) message.addAudio(bytes);

                            com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                            // Before Lollipop, the stored MMSC, proxy and port are passed along;
                            // on later versions only system sending is set.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                sendSettings.setMmsc(settings.getMmsc());
                                sendSettings.setProxy(settings.getMmsProxy());
                                sendSettings.setPort(settings.getMmsPort());
                            }
                            sendSettings.setUseSystemSending(true);

                            Transaction sendTransaction = new Transaction(context, sendSettings);
                            if (threadId == -1) threadId = 0;
                            sendTransaction.sendNewMessage(message, threadId);

                            // The broadcast action says which kind was sent: "START_SMS" or
                            // "START_MMS".
                            if (!mms) context.sendBroadcast(new Intent("START_SMS"));
                            else context.sendBroadcast(new Intent("START_MMS"));

                            // Code 2 is posted 200 ms after each recipient's send, so onSented
                            // fires once per recipient.
                            try {
                                Thread.sleep(200);
                                if (handler != null) handler.sendEmptyMessage(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The wait runs only between recipients, not after the last one: 5 s
                            // for SMS and 12 s for MMS. Three SMS recipients wait 3 × 0.2 s + 2 ×
                            // 5 s = 10.6 s.
                            if (i < arrSent.size() - 1)
                                try {
                                    if (!mms) Thread.sleep(5000);
                                    else Thread.sleep(12000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }).start();
                break;
            case R.id.im_sound:
                if (choose != view.getId()) {
                    FragmentVoice fragmentVoice = new FragmentVoice();
                    updateImage(imSound, fragmentVoice);
                }
                break;
            case R.id.im_contact:
                if (choose != view.getId()) {
                    FragmentContact fragmentContact = new FragmentContact();
                    updateImage(imContact, fragmentContact);
                }
                break;
            case R.id.im_kao:
                if (choose != view.getId()) {
                    updateImage(imKao, new FragmentKao());
                }
                break;
        }
    }

    /**
     * Clears the highlight on all six picker icons first; the null call from showKey stops there.
     * Otherwise it records the choice, highlights the icon, closes the keyboard, makes this the
     * fragment's callback and replaces frame_media's content, tagged with the fragment's simple
     * class name.
     */
    private void updateImage(ImageView imageView, BaseFragment baseFragment) {
        imGallery.setBackgroundColor(Color.TRANSPARENT);
        imEmoji.setBackgroundColor(Color.TRANSPARENT);
        imPaint.setBackgroundColor(Color.TRANSPARENT);
        imContact.setBackgroundColor(Color.TRANSPARENT);
        imKao.setBackgroundColor(Color.TRANSPARENT);
        imSound.setBackgroundColor(Color.TRANSPARENT);

        if (baseFragment == null || imageView == null) return;
        choose = imageView.getId();
        imageView.setBackground(OtherUtils.getDrawableInAssets(imageView.getContext(), "icon_media_choose.png"));

        OtherUtils.closeKeyboard(imageView.getContext(), edtInput);
        baseFragment.setItfMedia(this);
        FragmentTransaction fragmentTransaction = fragment.getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_media, baseFragment, baseFragment.getClass().getSimpleName());
        fragmentTransaction.commit();

        // A hidden panel is shown 150 ms after the commit rather than at once.
        if (frameLayout.getVisibility() == View.GONE)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    frameLayout.setVisibility(View.VISIBLE);
                }
            }, 150);
    }


    /**
     * Resets choose to 0, hides the picker panel and clears every icon highlight.
     */
    public void showKey() {
        choose = 0;
        frameLayout.setVisibility(View.GONE);
        updateImage(null, null);
    }

    public void hideKey() {
        OtherUtils.closeKeyboard(edtInput.getContext(), edtInput);
    }

    @Override
    public void onBitmapResult(Bitmap bitmap) {
        imageSend.setImage(bitmap);
    }

    @Override
    public void onSoundResult(String path) {
        imageSend.setSound(path);
    }

    /**
     * Appends the contact on a new line, so "hello" plus "Ann" becomes "hello\nAnn", then moves
     * the cursor to the end.
     */
    @Override
    public void onContactResult(String name) {
        String content = edtInput.getText().toString();
        if (content.isEmpty()) edtInput.setText(name);
        else edtInput.setText(content + "\n" + name);
        edtInput.setSelection(edtInput.length());
    }

    @Override
    public void onPathResult(String path) {
        // Asset paths are loaded into a Bitmap by Glide asynchronously, and the preview updates
        // only when onResourceReady runs. Any other path goes to ImageSend as a path.
        if (path.contains("android_asset"))
            Glide.with(llMedia.getContext())
                    .asBitmap()
                    .load(path)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imageSend.setImage(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        else imageSend.setImage(path);
    }

    @Override
    public void onAddEmoji() {
        // Opens the emoji download screen with request code 4 and closes the picker panel.
        fragment.startActivityForResult(new Intent(fragment.getContext(), ActivityDownloadEmoji.class), 4);
        showKey();
    }

    /**
     * Only acts when there is text or an attachment. It builds a preview ItemMessage with typeMMS
     * 1 for an image (turned into bytes) or 2 for audio and hands it to the effect panel.
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view) {
        if (!edtInput.getText().toString().isEmpty() ||
                imageSend.getBitmap() != null ||
                imageSend.getBytes() != null) {
            OtherUtils.closeKeyboard(edtInput.getContext(), edtInput);
            ItemMessage itemMessage = new ItemMessage();
            if (!edtInput.getText().toString().isEmpty())
                itemMessage.body = edtInput.getText().toString();

            if (imageSend.getBitmap() != null) {
                itemMessage.typeMMS = 1;
                itemMessage.dataMMS = ImageAndSound.bitmapToByte(imageSend.getBitmap());
            } else if (imageSend.getBytes() != null) {
                itemMessage.typeMMS = 2;
                itemMessage.dataMMS = imageSend.getBytes();
            }

            effectClass.setMessage(itemMessage);
        }
        return true;
    }

    public interface MediaResult {
        void onSented();
    }

    /**
     * A null body leaves the current text as it is; the attachment bytes are restored together
     * with their typeMMS.
     */
    public void setMessageDraft(ItemMessage itemMessage) {
        if (itemMessage.body != null)
            edtInput.setText(itemMessage.body);
        if (itemMessage.dataMMS != null)
            imageSend.setBytes(itemMessage.dataMMS, itemMessage.typeMMS);
    }

    /**
     * Returns null when the composer is empty. Otherwise it returns a draft holding the current
     * threadId, which can still be -1 before any send, with the same typeMMS 1 or 2 coding as the
     * long-press preview.
     */
    public ItemMessage getMessageDraft() {
        String body = edtInput.getText().toString();
        Bitmap bitmap = imageSend.getBitmap();
        byte[] bytes = imageSend.getBytes();

        if (body.isEmpty() && bitmap == null && bytes == null) return null;

        ItemMessage itemMessage = new ItemMessage();
        itemMessage.type = Telephony.Sms.MESSAGE_TYPE_DRAFT;
        itemMessage.threadId = threadId;
        itemMessage.body = body;

        if (bitmap != null) {
            itemMessage.typeMMS = 1;
            itemMessage.dataMMS = ImageAndSound.bitmapToByte(bitmap);
        } else if (bytes != null) {
            itemMessage.typeMMS = 2;
            itemMessage.dataMMS = bytes;
        }

        return itemMessage;
    }

    /**
     * Reaches the page view through EffectClass and its EffectPage.
     */
    public Page getPageView() {
        return effectClass.getPageEffect().getPageView();
    }

    /**
     * A picker's touch callback closes the picker panel through showKey.
     */
    @Override
    public void onTouch() {
        showKey();
    }
}
