/*
 * Lists the device's contacts with a search filter, styled from MainActivity.themeMessage, which
 * must already be loaded before this activity starts. Contacts are read on a background thread and
 * posted to a UI-thread handler that fills the list and refreshes the adapter. Typing in EdtSearch
 * filters the adapter, and tapping a contact returns it to the caller as the "data" extra with
 * RESULT_OK.
 */
package com.pelbetra.imessage.message.os13;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbetra.imessage.message.os13.adapter.AdapterContact;
import com.pelbetra.imessage.message.os13.custom.EdtSearch;
import com.pelbetra.imessage.message.os13.item.ItemContact;
import com.pelbetra.imessage.message.os13.theme.ScreenNew;
import com.pelbetra.imessage.message.os13.util.GetMessage;
import com.pelbetra.imessage.message.os13.util.OtherUtils;

import java.util.ArrayList;

public class SearchContactActivity extends AppCompatActivity implements View.OnClickListener, EdtSearch.EDTSearch, AdapterContact.ContactResult {
    private ArrayList<ItemContact> arr;
    private AdapterContact adapterContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme();
        setContentView(R.layout.activity_search_contact);
        initArr();
        // Every colour here is a theme string passed to Color.parseColor, which throws on a
        // malformed value.
        ScreenNew s=MainActivity.themeMessage.screenNew;
        findViewById(R.id.ll_contact).setBackgroundColor(Color.parseColor(s.cBg));
        ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.parseColor(s.cTitle));
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvCancel.setTextColor(Color.parseColor(s.cCancel));
        EdtSearch layoutSearch = findViewById(R.id.layout_search);
        layoutSearch.setTextColor(Color.parseColor(s.cSearch));
        layoutSearch.setHintTextColor(Color.parseColor(s.cHint));
        layoutSearch.setEdtSearch(this);
        layoutSearch.setBackground(OtherUtils.bgSearch(this, Color.parseColor(s.cBgSearch),true));
        RecyclerView rvContact = findViewById(R.id.rv_contact);
        adapterContact = new AdapterContact(arr, this);
        rvContact.setAdapter(adapterContact);
        rvContact.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    /**
     * Repeats the window styling used by MainActivity: translucent status before Lollipop,
     * transparent status bar with the flag cleared after, dark icons when the theme's icons are
     * not light.
     */
    private void setTheme() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            setWindowFlag(this, true);
        int visible = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!MainActivity.themeMessage.IconTopLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            visible = visible | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (!MainActivity.themeMessage.IconBotLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            visible = visible | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor(MainActivity.themeMessage.BgBot));
        }
        getWindow().getDecorView().setSystemUiVisibility(visible);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void setWindowFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        win.setAttributes(winParams);
    }

    /**
     * arr starts empty so the adapter can be built in onCreate; the contacts are added once the
     * background query finishes.
     */
    private void initArr() {
        arr = new ArrayList<>();
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Runs on the UI thread, so arr is only changed here, never by the worker thread.
                arr.addAll((ArrayList<ItemContact>) msg.obj);
                if (adapterContact != null) {
                    // An empty query re-applies the filter so the adapter shows every loaded
                    // contact.
                    adapterContact.filter("");
                }
                return true;
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getAllContact runs on this worker thread, and its list travels to the handler as
                // msg.obj.
                handler.obtainMessage(1, GetMessage.getAllContact(SearchContactActivity.this)).sendToTarget();
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Cancel is the only view registered with this listener, so any click here leaves without
        // setting a result.
        onBackPressed();
    }

    @Override
    public void searchResult(String s) {
        adapterContact.filter(s);
    }

    @Override
    public void onItemContactClick(ItemContact itemContact) {
        Intent intent = new Intent();
        intent.putExtra("data", itemContact);
        setResult(RESULT_OK, intent);
        // setResult must come before leaving so the caller receives the chosen contact.
        onBackPressed();
    }
}
