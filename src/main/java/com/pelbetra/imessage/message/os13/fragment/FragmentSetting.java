/*
 * Builds the settings screen and handles its taps. onViewCreated colors labels and dividers from
 * the current theme's ScreenSetting, sends taps on the rows to the single onClick handler, and
 * sets the vibration and popup switch icons from values stored through ShareM. onClick first
 * decides whether to show a full-screen ad. It then pushes a sub-screen through
 * MainActivity.addFragment, flips a stored flag and redraws its switch, opens another activity, or
 * wipes stored preferences and Realm background items. The AdFull created in onViewCreated is
 * shared with onClick and released in onDestroy.
 */
package com.pelbetra.imessage.message.os13.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kha.crop.ActivityAds;
import com.kha.crop.AdFull;
import com.kha.crop.until.RateUntil;
import com.kha.crop.until.ShareSave;
import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.dialog.DialogDelete;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.theme.ScreenSetting;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;

import io.realm.RealmResults;

/**
 * One listener serves every clickable view registered in onViewCreated, so each new row needs both
 * a setOnClickListener call and a case in onClick.
 */
public class FragmentSetting extends Fragment implements View.OnClickListener {
    /**
     * Switch icons kept as fields so updateVibration and updatePopup can redraw them after a
     * toggle; they are null until onViewCreated assigns them.
     */
    private ImageView imPopup;
    private ImageView imVibration;
    /**
     * Created in onViewCreated, used by onClick for the interstitial and destroyed in onDestroy.
     */
    private AdFull adFull;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    /**
     * Every theme color comes from the static MainActivity.themeMessage, so it must be set before
     * this view is built; Color.parseColor throws IllegalArgumentException on a string it cannot
     * parse.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ScreenSetting screenSetting = MainActivity.themeMessage.screenSetting;
        OtherUtils.setImage("ic_back.png", view.findViewById(R.id.im_back));
        OtherUtils.setImage("ic_next_thread.png", view.findViewById(R.id.im_next_theme));
        OtherUtils.setImage("ic_next_thread.png", view.findViewById(R.id.im_next_bubble));
        OtherUtils.setImage("ic_next_thread.png", view.findViewById(R.id.im_next_background));
        OtherUtils.setImage("ic_next_thread.png", view.findViewById(R.id.im_next_font));
        OtherUtils.setImage("ic_next_thread.png", view.findViewById(R.id.im_next_sound));
        OtherUtils.setImage("ic_next_thread.png", view.findViewById(R.id.im_next_lock));
        ((TextView) view.findViewById(R.id.tv_back)).setTextColor(Color.parseColor(screenSetting.colorTvBack));
        ((TextView) view.findViewById(R.id.tv_setting)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        // The back row goes through onClick's ll_back case, which calls the activity's
        // onBackPressed.
        view.findViewById(R.id.ll_back).setOnClickListener(this);
        // All fourteen dividers share the single colorDivider value.
        view.findViewById(R.id.v_divider).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider1).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider2).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider3).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider4).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider5).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider6).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider7).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider8).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider9).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider10).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider11).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider12).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        view.findViewById(R.id.v_divider13).setBackgroundColor(Color.parseColor(screenSetting.colorDivider));
        ((TextView) view.findViewById(R.id.tv_theme)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_bubble_chat)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_background)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_font)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_vibration)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_popup)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_sound)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_lock)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_policy)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_rate)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_reset)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_pro)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        ((TextView) view.findViewById(R.id.tv_app)).setTextColor(Color.parseColor(screenSetting.colorTvSetting));
        // The vibration and popup rows are registered here but have no case in onClick; their
        // settings are flipped through the im_next_vibration and im_next_popup icons below.
        view.findViewById(R.id.ll_theme).setOnClickListener(this);
        view.findViewById(R.id.ll_bubble).setOnClickListener(this);
        view.findViewById(R.id.ll_background).setOnClickListener(this);
        view.findViewById(R.id.ll_font).setOnClickListener(this);
        view.findViewById(R.id.ll_vibration).setOnClickListener(this);
        view.findViewById(R.id.ll_popup).setOnClickListener(this);
        view.findViewById(R.id.ll_sound).setOnClickListener(this);
        view.findViewById(R.id.ll_policy).setOnClickListener(this);
        view.findViewById(R.id.ll_rate).setOnClickListener(this);
        view.findViewById(R.id.ll_reset).setOnClickListener(this);
        view.findViewById(R.id.ll_pro).setOnClickListener(this);
        view.findViewById(R.id.ll_app).setOnClickListener(this);
        // Once a purchase is recorded, the upgrade row is hidden for good on this screen.
        if (new ShareSave(view.getContext()).getPay()) {
            view.findViewById(R.id.ll_pro).setVisibility(View.GONE);
        }
        // Both switches must be assigned before updateVibration and updatePopup run, since those
        // methods dereference the fields.
        imVibration = view.findViewById(R.id.im_next_vibration);
        imVibration.setOnClickListener(this);
        imPopup = view.findViewById(R.id.im_next_popup);
        imPopup.setOnClickListener(this);
        // Draws the initial switch state from the stored flags.
        updateVibration();
        updatePopup();
        // Both callbacks are empty, so closing the ad triggers nothing; onClick navigates right
        // after showAd without waiting for it.
        adFull = new AdFull(view.getContext(), new AdFull.AdClose() {
            @Override
            public void onAdClose() {

            }

            @Override
            public void onLoad() {

            }
        });
    }

    /**
     * Runs the ad check first, then dispatches on the view id; ids without a case do nothing
     * beyond the ad check.
     */
    @Override
    public void onClick(View v) {
        // May be null if the fragment is detached; most cases check it before use.
        MainActivity activity = (MainActivity) getActivity();
        // Only navigation into sub screens shows a full-screen ad
        if (v.getId() != R.id.ll_back && v.getId() != R.id.ll_pro && v.getId() != R.id.ll_policy && v.getId() != R.id.ll_rate && v.getId() != R.id.ll_reset && v.getId() != R.id.im_next_vibration && v.getId() != R.id.im_next_popup && v.getId() != R.id.ll_app) {
            // For example, tapping ll_theme or ll_sound shows the ad, while ll_reset or the switch
            // icons do not.
            adFull.showAd();
        }
        switch (v.getId()) {
            case R.id.ll_theme:
                if (activity == null) {
                    return;
                }
                activity.addFragment(FragmentSetting.this, new FragmentTheme(), true);
                break;

            case R.id.ll_bubble:
                if (activity == null) {
                    return;
                }
                activity.addFragment(FragmentSetting.this, new FragmentBubble(), true);
                break;

            // Unlike the other sub-screens, the background screen is created once and cached on
            // the activity, so later visits reuse the same instance and its state.
            case R.id.ll_background:
                if (activity != null) {
                    if (activity.fragmentBackground == null) {
                        activity.fragmentBackground = new FragmentBackground();
                    }
                    activity.addFragment(FragmentSetting.this, activity.fragmentBackground, true);
                }

                break;

            case R.id.ll_font:
                if (activity == null) {
                    return;
                }
                activity.addFragment(FragmentSetting.this, new FragmentFont(), true);
                break;

            // On Android M and later the popup cannot be enabled without overlay permission, so
            // the tap opens the system permission screen for this package and leaves the stored
            // flag unchanged.
            case R.id.im_next_popup:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(v.getContext())) {
                        Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + v.getContext().getPackageName()));
                        startActivity(myIntent);
                        break;
                    }
                }
                // Writes the inverse of the stored value, then redraws the icon so it matches what
                // was saved.
                ShareM.putEnablePopup(getContext(), !ShareM.getEnablePopup(activity));
                updatePopup();
                break;

            case R.id.im_next_vibration:
                if (activity == null) {
                    return;
                }
                // Same read-invert-write pattern as the popup switch, followed by a redraw.
                ShareM.putEnableVibrate(activity, !ShareM.getEnableVibrate(activity));
                updateVibration();
                break;

            case R.id.ll_sound:
                if (activity == null) {
                    return;
                }
                activity.addFragment(FragmentSetting.this, new FragmentSound(), true);
                break;

            // A device with no app to handle the view intent raises ActivityNotFoundException,
            // which is caught and shown as a toast.
            case R.id.ll_policy:
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://policy.example/privacy"));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), getString(R.string.no_browser), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_rate:
                if (activity != null) {
                    RateUntil.ratePkg(activity, activity.getPackageName());
                }
                break;

            // Nothing changes until the user confirms in the dialog; cancelling does nothing.
            case R.id.ll_reset:
                DialogDelete dialogDelete = new DialogDelete(v.getContext(), new DialogDelete.DialogDelResult() {
                    @Override
                    public void onDel() {
                        // Restores stored defaults; the sound value -1 is the default-sound entry
                        // listed by FragmentSound.
                        ShareM.putTextSize(getContext(), 14);
                        ShareM.putEnableSound(getContext(), -1);
                        ShareM.putEnablePopup(getContext(), true);
                        ShareM.putEnableVibrate(getContext(), true);
                        ShareM.putTheme(getContext(), "");
                        ShareM.putBubbleMe(getContext(), -1);
                        ShareM.putBubbleYou(getContext(), -2);
                        ShareM.putBubbleMe1(getContext(), -1);
                        ShareM.putBubbleYou1(getContext(), -2);
                        ShareM.putColorTextMe(getContext(), 0);
                        ShareM.putColorTextYou(getContext(), 0);
                        // Deletes every saved ItemBg row inside one Realm transaction on the
                        // shared MainActivity.realm.
                        RealmResults<ItemBg> realmResults = MainActivity.realm.where(ItemBg.class).findAll();
                        if (realmResults != null) {
                            MainActivity.realm.beginTransaction();
                            realmResults.deleteAllFromRealm();
                            MainActivity.realm.commitTransaction();
                        }
                        // The activity is looked up again here because this runs when the dialog
                        // is confirmed, after the outer lookup.
                        MainActivity activity = (MainActivity) getActivity();
                        if (activity != null) {
                            activity.resetApp();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialogDelete.show();
                break;

            // Opens the upgrade flow through the activity; the row is hidden once the purchase
            // flag is set.
            case R.id.ll_pro:
                if (activity != null) {
                    activity.goPremium();
                }
                break;

            // Starts ActivityAds directly, with no ad shown first.
            case R.id.ll_app:
                startActivity(new Intent(getContext(), ActivityAds.class));
                break;

            case R.id.ll_back:
                if (activity != null) {
                    activity.onBackPressed();
                }

                break;
        }
    }

    /**
     * Picks the on or off drawable from the stored vibration flag; it relies on imVibration having
     * been assigned in onViewCreated.
     */
    private void updateVibration() {
        if (ShareM.getEnableVibrate(getContext())) {
            imVibration.setImageResource(R.drawable.switch_on);
        } else {
            imVibration.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Same as updateVibration but for the popup flag and its icon.
     */
    private void updatePopup() {
        if (ShareM.getEnablePopup(getContext())) {
            imPopup.setImageResource(R.drawable.switch_on);
        } else {
            imPopup.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * The null check covers a fragment destroyed before onViewCreated ever created the ad.
     */
    @Override
    public void onDestroy() {
        if (adFull != null) {
            adFull.destroy();
        }
        super.onDestroy();
    }
}
