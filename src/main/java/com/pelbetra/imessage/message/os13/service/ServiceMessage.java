/*
 * Background service that keeps message receivers registered and shows a floating popup for an
 * incoming message. onStartCommand looks up the thread and message in Realm. For a thread that
 * isn't hidden, it fills the popup and adds it over other apps through WindowManager. The popup
 * goes away on a tap, after 15 seconds, or when dragged until its scroll position falls below 100,
 * which also opens ActivitySentFast for that thread. The viewHasShow flag keeps addView and
 * removeView paired, so the view is never added twice or removed while absent.
 */
package com.pelbetra.imessage.message.os13.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbetra.imessage.message.os13.ActivitySentFast;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.broadcast.BroadcastMms;
import com.pelbetra.imessage.message.os13.broadcast.ContentObserverMessage;
import com.pelbetra.imessage.message.os13.broadcast.ReceiverSent;
import com.pelbetra.imessage.message.os13.custom.ScrollViewExt;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;
import com.pelbetra.imessage.message.os13.util.ShareM;

import io.realm.Realm;

public class ServiceMessage extends Service implements View.OnClickListener {

    // service create
    private ContentObserverMessage contentObserver;
    private BroadcastMms mmsBroadcast;
    private ReceiverSent mySentReceiver;

    // view floating
    private boolean viewHasShow;
    private View mView;
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private RelativeLayout rlPopup;
    private TextView tvContent, tvName;
    private long threadId;
    private Handler handler;
    private ScrollViewExt scrollView;
    private boolean flagStartActivityResent;
    /**
     * Last scroll position reported by the listener; update uses it to decide whether to snap
     * back.
     */
    private int y;

    @Override
    public void onCreate() {
        super.onCreate();
        contentObserver = new ContentObserverMessage(this);
        // A missing permission only skips contact observing, and the rest of the service still
        // starts.
        try {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
        } catch (SecurityException ignored) {
        }
        // Receivers are registered at runtime only on API 26 and up, and onDestroy unregisters
        // under the same check so the calls stay paired.
        if (Build.VERSION.SDK_INT >= 26) {
            mmsBroadcast = new BroadcastMms();
            mySentReceiver = new ReceiverSent();
            reBroadcast(mmsBroadcast, "MMS_RECEIVER");
            reBroadcast(mySentReceiver, "START_SMS", "START_MMS",
                    "com.klinker.android.send_message.REFRESH", "com.klinker.android.messaging.MMS_SENT");
        }
        // Floating view
        handler = new Handler();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The view is inflated once and reused for every popup; addMessage rewrites its text
            // fields instead of building a new view.
            mView = inflater.inflate(R.layout.layout_popup, null);
            mView.setOnClickListener(this);
            manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on, and older
            // versions use TYPE_SYSTEM_ERROR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            params.flags = 1000;
            params.gravity = Gravity.TOP;
            params.format = PixelFormat.TRANSLUCENT;
            initView();
        }
    }

    private void initView() {
        scrollView = mView.findViewById(R.id.scroll);
        scollToBottom();
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(int positionY) {
                y = positionY;
                // The scale grows as the content nears the top. With the dimension at 200 and
                // positionY at 100, ze is 0.5 and the card scales to 1.035; at positionY 0 it
                // scales to 1.07.
                float ze = 1 - (positionY / getResources().
                        getDimension(R.dimen.height_view_scoll));
                rlPopup.setScaleY(1 + 0.07f * ze);
                rlPopup.setScaleX(1 + 0.07f * ze);
                // touchDown arms the flag and this block clears it, so one touch opens the
                // activity at most once even while scroll events below 100 keep arriving.
                if (positionY < 100 && flagStartActivityResent) {
                    Intent intent = new Intent(ServiceMessage.this, ActivitySentFast.class);
                    intent.putExtra("thread_id", threadId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    flagStartActivityResent = false;
                    Animation animation = AnimationUtils.loadAnimation(ServiceMessage.this, android.R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removal waits for the fade to end so the popup doesn't vanish
                            // partway through the animation.
                            removeView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rlPopup.startAnimation(animation);
                }
            }

            @Override
            public void update() {
                // After an update, a popup not dragged below 100 snaps back to the bottom.
                if (y >= 100) {
                    scollToBottom();
                }
            }

            @Override
            public void touchDown() {
                if (!flagStartActivityResent) {
                    flagStartActivityResent = true;
                }
            }
        });
        rlPopup = mView.findViewById(R.id.rl_popup);
        mView.findViewById(R.id.imLayoutClose).setOnClickListener(this);
        tvName = mView.findViewById(R.id.tvLayoutName);
        tvContent = mView.findViewById(R.id.tvLayoutContent);
    }


    private void scollToBottom() {
        // Posting runs the scroll later on the UI thread, once the view has had a chance to lay
        // out its content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    private void addView() {
        // Without overlay permission on API 23 and up the window can't be added, so the popup is
        // skipped silently.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            return;
        }
        // viewHasShow blocks a second add of the same view. A new message while the popup is up
        // only updates its text and does not restart the timer.
        if (viewHasShow || ShareM.isActivityRun(this) || !ShareM.getEnablePopup(this)) {
            return;
        }
        scollToBottom();
        manager.addView(mView, params);
        viewHasShow = true;
        // Auto-hide after 15 seconds (15 * 1000 ms); removeView cancels this callback so an old
        // timer can't hide a later popup early.
        handler.postDelayed(runnable, 15 * 1000);
    }

    private void removeView() {
        // The guard lets the timer, a tap, the fade-out and onDestroy all call this without
        // removing a view that isn't attached.
        if (viewHasShow) {
            params.flags = 1000;
            manager.removeView(mView);
            viewHasShow = false;
            handler.removeCallbacks(runnable);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can restart the service with a null intent, and then there is no message to
        // show.
        if (intent == null) {
            // 1 is START_STICKY, which asks the system to recreate the service if it is killed.
            return 1;
        }
        long smsId = intent.getLongExtra("key_sms_id", -1);
        // Stored in the field rather than a local because the scroll listener later passes it to
        // ActivitySentFast.
        threadId = intent.getLongExtra("thread_id", -1);
        // Both extras default to -1, so if either one is missing no popup is shown.
        if (smsId != -1 && threadId != -1) {
            Realm realm = Realm.getDefaultInstance();
            ItemThreadMessage threadMessage = ThreadHelper.getThreadMessage(realm, threadId);
            ItemMessage message = MessageHelper.getMessage(realm, threadId, smsId);
            if (message != null && threadMessage != null && !threadMessage.hide) {
                addMessage(threadMessage, message);
            }
            // Closed only after addMessage has copied what it needs into the views, since managed
            // Realm objects can't be read once their instance is closed.
            realm.close();
        }
        return 1;
    }

    private void addMessage(ItemThreadMessage threadMessage, ItemMessage message) {
        // An empty contact name falls back to the number.
        if (threadMessage.name.isEmpty()) {
            tvName.setText(threadMessage.number);
        } else {
            tvName.setText(threadMessage.name);
        }
        if (message.body != null) {
            // typeMMS values other than 0 and 3 show a fixed placeholder instead of the body. With
            // a null body, the previous text stays.
            if (message.typeMMS != 0 && message.typeMMS != 3) {
                tvContent.setText("This is mms Messenger");
            } else {
                tvContent.setText(message.body);
            }
        }
        addView();
    }

    private void reBroadcast(BroadcastReceiver receiver, String... action) {
        IntentFilter intentFilter = new IntentFilter();
        for (String anAction : action) {
            intentFilter.addAction(anAction);
        }
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup still shown goes with the service, and its hide timer with it.
        removeView();
        // Failures are ignored so the receivers below are still unregistered.
        try {
            getContentResolver().unregisterContentObserver(contentObserver);
        } catch (Exception ignored) {
        }
        if (Build.VERSION.SDK_INT >= 26) {
            unregisterReceiver(mmsBroadcast);
            unregisterReceiver(mySentReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        // Both the popup body and its close icon lead here, so any tap dismisses the popup.
        removeView();
    }
}
