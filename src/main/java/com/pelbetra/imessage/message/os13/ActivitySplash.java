/*
 * On create it stores the theme path in MainActivity's static field and runs check. check walks
 * three gates in order: permissions, the default SMS role, then start. Each gate's callback calls
 * check again when its state now holds, or else shows the start button, whose tap hides itself and
 * retries. start copies the phone's messages on a worker thread only when Realm holds no thread.
 * It then opens MainActivity and finishes.
 */
package com.pelbetra.imessage.message.os13;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.util.GetMessage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import io.realm.Realm;

/**
 * The launcher. It sets the theme folder, waits for the SMS and contacts permissions and for the
 * app to be the default SMS app, copies the phone's messages on the first start, then opens
 * MainActivity.
 */
public class ActivitySplash extends AppCompatActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS, Manifest.permission.READ_CONTACTS};
    private View tvStart;

    /**
     * The folder of the applied theme, where FragmentTheme installs it.
     */
    public static String pathTheme(Context context) {
        // Built from the theme name ShareM stores, under the app's external data folder.
        return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
                + "/.theme/" + ShareM.getTheme(context) + "/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MainActivity.pathTheme = pathTheme(this);
        tvStart = findViewById(R.id.tv_start);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvStart.setVisibility(View.GONE);
                check();
            }
        });
        check();
    }

    private void check() {
        if (!OtherUtils.checkPer(this)) {
            // Request code 1; the callback rechecks with checkPer rather than reading
            // grantResults.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else if (!OtherUtils.checkDefault(this)) {
            Intent intent;
            // Android 10 and later ask through RoleManager; older versions use the change-default
            // intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS);
            } else {
                intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                        .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
            }
            startActivityForResult(intent, 2);
        } else {
            start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On success check runs again and moves to the next gate.
        if (OtherUtils.checkPer(this)) check();
        else tvStart.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; only the real default-app state decides.
        if (OtherUtils.checkDefault(this)) check();
        else tvStart.setVisibility(View.VISIBLE);
    }

    /**
     * On the first start (an empty store) the phone's messages are copied first, off the main
     * thread.
     */
    private void start() {
        Realm realm = Realm.getDefaultInstance();
        // Any stored thread means the copy was done before.
        boolean empty = realm.where(ItemThreadMessage.class).findFirst() == null;
        // Closed at once, since only this check needs it here.
        realm.close();
        if (!empty) {
            openMain();
            return;
        }
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                openMain();
                return true;
            }
        });
        // The application context keeps the worker from holding the activity.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMessage.getAllMessage(context);
                // Returns to the main thread, where openMain runs.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack.
        finish();
    }
}
