/*
 * Loads the thread named by the "thread_id" extra and finishes at once if there is none. It makes
 * sure MainActivity's static theme path and theme are set, loading the theme asynchronously when
 * absent. Only after that does init build the views, because they read theme colors. Send posts
 * the text on a worker thread with system sending, broadcasts START_SMS, then clears the box
 * through the Handler on the main thread. The Realm opened in onCreate backs the message list and
 * is closed in onDestroy.
 */
package com.pelbetra.imessage.message.os13;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.klinker.android.send_message.Settings;
import com.klinker.android.send_message.Transaction;
import com.pelbetra.imessage.message.os13.adapter.AdapterMessageContent;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.item.MessageHelper;
import com.pelbetra.imessage.message.os13.item.ThreadHelper;
import com.pelbetra.imessage.message.os13.theme.GetTheme;
import com.pelbetra.imessage.message.os13.theme.ThemeMessage;

import java.util.Calendar;

import io.realm.Realm;

/**
 * The quick reply the popup opens: a thread's messages since the day before, a text box and Send.
 * MainActivity may not be running, so it opens its own Realm and reads the theme itself.
 */
public class ActivitySentFast extends AppCompatActivity implements View.OnClickListener,
        AdapterMessageContent.MessageClickResult {
    /**
     * Opened in onCreate and used by the thread lookup and the message query; closed in onDestroy.
     */
    private Realm realm;
    private ItemThreadMessage thread;
    private EditText edtInput;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        // Without the extra the id is -1.
        thread = ThreadHelper.getThreadMessage(realm, getIntent().getLongExtra("thread_id", -1));
        if (thread == null) {
            finish();
            return;
        }
        // When this screen opens without the splash, the static path may be unset; it is derived
        // the same way ActivitySplash does.
        if (MainActivity.pathTheme == null) MainActivity.pathTheme = ActivitySplash.pathTheme(this);
        if (MainActivity.themeMessage == null) {
            new GetTheme(this, new GetTheme.ThemeResult() {
                @Override
                public void onThemeResult(ThemeMessage themeMessage) {
                    MainActivity.themeMessage = themeMessage;
                    init();
                }
            }).execute(MainActivity.pathTheme + "theme.txt");
        } else {
            init();
        }
    }

    private void init() {
        setContentView(R.layout.activity_sent_fast);
        TextView tvName = findViewById(R.id.tv_name);
        // A null or empty name falls back to the number.
        tvName.setText(thread.name == null || thread.name.isEmpty() ? thread.number : thread.name);
        tvName.setTextColor(Color.parseColor(MainActivity.themeMessage.screenMessage.colorTvName));
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        edtInput = findViewById(R.id.edt_input);

        // From the start of the day before.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: at 15:30 on the 10th, the fields become 00:00:00.000 on the 10th, and minus one
        // day gives midnight on the 9th, so messages of both days are queried.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        RecyclerView rv = findViewById(R.id.rv_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Items are laid out from the bottom of the list.
        layoutManager.setStackFromEnd(true);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(new AdapterMessageContent(MessageHelper.getAllMessageToDay(realm, thread.threadId, calendar.getTimeInMillis()), this));

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The view may only be changed on the main thread; the worker just sends the
                // message.
                edtInput.setText("");
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_send) {
            // Text, number and id are copied into finals here, so the worker touches no views and
            // no Realm object, which Realm ties to this thread.
            final String content = edtInput.getText().toString();
            if (content.isEmpty()) return;
            final String number = thread.number;
            final long threadId = thread.threadId;
            // The application context keeps the worker from holding the activity.
            final Context context = getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Settings sendSettings = new Settings();
                    sendSettings.setUseSystemSending(true);
                    new Transaction(context, sendSettings).sendNewMessage(
                            new com.klinker.android.send_message.Message(content, number), threadId);
                    context.sendBroadcast(new Intent("START_SMS"));
                    handler.sendEmptyMessage(1);
                }
            }).start();
        } else {
            // Only tv_close reaches here.
            finish();
        }
    }

    /**
     * Clicks and effects on messages do nothing on this screen.
     */
    @Override
    public void onItemMessageClick(int pos, int idView) {
    }

    @Override
    public void onEffectAction(int type, int eX, int eY) {
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
