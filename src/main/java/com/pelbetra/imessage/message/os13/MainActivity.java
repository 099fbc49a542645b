/*
 * Hosts the messaging screen: onCreate asks GetTheme to read theme.txt from pathTheme, and its
 * callback styles the window, adds FragmentThread as the root fragment, paints the background and
 * routes the launch intent. The public static theme, Realm and thread fields are shared with other
 * screens, which read MainActivity.themeMessage directly. The background colour is computed from
 * the theme, from a stored ItemBg gradient or from the average of an image's bottom rows, then
 * applied to the navigation bar. The class also handles image picking and cropping for
 * FragmentBackground, billing lifecycle calls, and a rating prompt on the last back press.
 */
package com.pelbetra.imessage.message.os13;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kha.crop.billing.BillingKha;
import com.kha.crop.dialog.RateDialog;
import com.pelbetra.imessage.message.os13.fragment.FragmentBackground;
import com.pelbetra.imessage.message.os13.fragment.FragmentThread;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;
import com.pelbetra.imessage.message.os13.service.ServiceMessage;
import com.pelbetra.imessage.message.os13.theme.GetTheme;
import com.pelbetra.imessage.message.os13.theme.ThemeMessage;
import com.pelbetra.imessage.message.os13.util.ImageAndSound;
import com.pelbetra.imessage.message.os13.util.OtherUtils;
import com.pelbetra.imessage.message.os13.util.ShareM;
import com.yalantis.ucrop.UCrop;

import io.realm.Realm;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;

public class MainActivity extends AppCompatActivity {
    /**
     * Navigation bar colour for the current background; a worker thread may overwrite it after
     * initBg returns, so readers can see a placeholder value first.
     */
    public int color;
    public FragmentBackground fragmentBackground;
    private FragmentThread threadFragment;
    private ImageView imBg;
    private Bitmap bm;
    private BillingKha billingKha;
    /**
     * Prepended directly to file names ("theme.txt", the theme's image), so it must already end
     * with whatever separator those paths need.
     */
    public static String pathTheme;
    public static ItemThreadMessage itemThreadMessage;
    public static Realm realm;
    public static ThemeMessage themeMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme callback later calls initBg, which queries realm, so realm must be assigned
        // below before that callback runs.
        getAllTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        realm = Realm.getDefaultInstance();
        startService(new Intent(this, ServiceMessage.class));
        imBg = findViewById(R.id.im_bg);
        // Marked false again in onDestroy, so the flag tracks whether this activity is alive.
        ShareM.putFlagActivityRun(this, true);
        threadFragment = new FragmentThread();
        billingKha = new BillingKha(this);
    }

    private void getAllTheme() {
        // The callback is the only path into setTheme and screen; until it fires, no fragment is
        // added and the background is unset.
        new GetTheme(this, new GetTheme.ThemeResult() {
            @Override
            public void onThemeResult(ThemeMessage themeMessage) {
                MainActivity.themeMessage = themeMessage;
                setTheme();
                screen();
            }
        }).execute(pathTheme + "theme.txt");
    }

    private void screen() {
        addFragment(threadFragment, null, false);
        initBg();
        // Reprocesses the launch intent only once the root fragment exists, since the SENDTO and
        // thread_id branches both hand data to threadFragment.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // For a SENDTO URI the text after the last colon is the recipient, URL-decoded:
            // "smsto:12%2034" gives "12 34".
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SENDTO)) {
                String number;
                String s = String.valueOf(intent.getData());
                try {
                    number = s.substring(s.lastIndexOf(":") + 1);
                    threadFragment.setNumberIntent(URLDecoder.decode(number, "UTF-8"));
                    // A recipient found here wins; the thread_id extra is read only when there is
                    // no SENDTO action or its parsing threw.
                    return;
                } catch (Exception ignored) {
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                }
            }
            // -1 is the "no thread" sentinel, so an intent without the extra changes nothing.
            long l = intent.getLongExtra("thread_id", -1);
            if (l != -1) threadFragment.setNumberIntent(l);
        }
    }

    /**
     * With to null, from is added as the base fragment; otherwise to is added over from, which is
     * hidden rather than removed so back restores it, and b picks which of two animation sets is
     * used.
     */
    public void addFragment(Fragment from, Fragment to, boolean b) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (to == null) {
            fragmentTransaction.add(R.id.frame, from, from.getClass().getSimpleName());
            // Even the base fragment goes on the back stack, which is why onBackPressed treats a
            // count of 1 as "only the root screen is showing".
            fragmentTransaction.addToBackStack(from.getClass().getSimpleName());
        } else {
            if (!b)
                fragmentTransaction.setCustomAnimations(R.anim.h_new_enter, R.anim.h_new_exit, R.anim.h_new_pop_enter, R.anim.h_new_pop_exit);
            else
                fragmentTransaction.setCustomAnimations(R.anim.h_fragment_enter, R.anim.h_fragment_exit, R.anim.h_fragment_pop_enter, R.anim.h_fragment_pop_exit);
            fragmentTransaction.add(R.id.frame, to, to.getClass().getSimpleName());
            fragmentTransaction.hide(from);
            fragmentTransaction.addToBackStack(to.getClass().getSimpleName());
        }
        fragmentTransaction.commit();
    }

    /**
     * Chooses among three sources: no stored ItemBg uses the theme (gradient or image file), a
     * stored ItemBg with bytes uses that image, and one without bytes uses its saved gradient.
     */
    private void initBg() {
        final ItemBg i = realm.where(ItemBg.class).findFirst();
        if (i == null) {
            if (themeMessage.imgBg.isEmpty()) {
                color = Color.parseColor(themeMessage.colorBgTop);
                imBg.setBackground(OtherUtils.initBg(Color.parseColor(themeMessage.colorBgTop), Color.parseColor(themeMessage.colorBgCenter), Color.parseColor(themeMessage.colorBgBot), themeMessage.angle));
            } else {
                OtherUtils.setImage(themeMessage.imgBg, imBg);
                // Created on the UI thread, so its callback runs there and can touch the window
                // after the worker finishes.
                final Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setNavigationBarColor(color);
                        }
                        return true;
                    }
                });
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Averages the pixels in the last four rows (heights minus 1 to 4): a
                            // 100-pixel-wide image yields c = 400 samples, and each channel sum is
                            // divided by 400.
                            Bitmap b = BitmapFactory.decodeFile(pathTheme + themeMessage.imgBg);
                            // average colour of the bottom rows of the image
                            int r = 0, g = 0, bb = 0, c = 0;
                            for (int i = 0; i < b.getWidth(); i++) {
                                for (int j = 1; j <5; j++) {
                                    int p = b.getPixel(i, b.getHeight()-j);
                                    c++;
                                    r += Color.red(p);
                                    g += Color.green(p);
                                    bb += Color.blue(p);
                                }
                            }
                            // Guards the division for a zero-width bitmap, where no pixel is
                            // sampled.
                            if (c == 0) c = 1;
                            r = r / c;
                            g = g / c;
                            bb = bb / c;
                            color = Color.rgb(r, g, bb);
                        } catch (Exception e) {
                            // A missing or unreadable file leaves b null, so getPixel throws and
                            // this fixed colour is used.
                            color = Color.parseColor("#50ffffff");
                        }
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        } else {
            if (i.data != null) {
                // Placeholder colour for the navigation bar until the average from the worker
                // replaces it.
                color = Color.parseColor("#50898989");
                final byte[] b = i.data;
                final Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        imBg.setImageBitmap(bm);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getWindow().setNavigationBarColor(color);
                        }
                        return true;
                    }
                });
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // bm is a field so the handler can show the decoded bitmap on the UI
                        // thread after this worker finishes.
                        bm = ImageAndSound.byteToBitmap(b);
                        try {
                            // average colour of the bottom rows of the image
                            int r = 0, g = 0, bb = 0, c = 0;
                            for (int i = 0; i < bm.getWidth(); i++) {
                                for (int j = 1; j <5; j++) {
                                    int p = bm.getPixel(i, bm.getHeight()-j);
                                    c++;
                                    r += Color.red(p);
                                    g += Color.green(p);
                                    bb += Color.blue(p);
                                }
                            }
                            if (c == 0) c = 1;
                            r = r / c;
                            g = g / c;
                            bb = bb / c;
                            color = Color.rgb(r, g, bb);
                        } catch (Exception e) {
                            // A failed decode (null bitmap) or an image shorter than 4 rows keeps
                            // the placeholder colour.
                        }
                        handler.sendEmptyMessage(1);
                    }
                }).start();
            } else {
                // Gradient saved in ItemBg: cS also serves as color, while the navigation bar
                // takes the end colour cE.
                color = i.cS;
                imBg.setBackground(OtherUtils.initBg(i.cS, i.cC, i.cE, i.angle));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setNavigationBarColor(i.cE);
                }
            }
        }
    }

    /**
     * On pre-Lollipop devices the status bar is made translucent; on Lollipop and later that flag
     * is cleared and the status bar is made transparent instead, so the fullscreen layout draws
     * under it either way. Dark icons are requested when the theme says the icons are not light.
     */
    private void setTheme() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            setWindowFlag(this, true);
        int visible = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!themeMessage.IconTopLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            visible = visible | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (!themeMessage.IconBotLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            visible = visible | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor(themeMessage.BgBot));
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

    @Override
    public void onBackPressed() {
        // Only the root fragment is left, so back would exit: users who have already rated leave
        // at once, others see the rating dialog, and its rate button finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            RateDialog rateDialog = new RateDialog(this, new RateDialog.RateResult() {
                @Override
                public void onRateClick() {
                    finish();
                }
            });
            if (rateDialog.isRate()) {
                finish();
            } else {
                rateDialog.show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingKha != null) {
            billingKha.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (billingKha != null) {
            billingKha.onDestroy();
        }
        if (realm != null) {
            realm.close();
        }
        ShareM.putFlagActivityRun(this, false);
        super.onDestroy();
    }

    public void goPremium() {
        billingKha.onStart();
    }

    public void restartActivity() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays the same during the loop and one pop is
        // queued per entry before recreate.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        recreate();
    }

    public void resetApp() {
        startActivity(new Intent(this, ActivitySplash.class));
        finish();
    }

    public void pickImage() {
        if (OtherUtils.checkPer(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The result arrives in onActivityResult with request code 1; the same code is used
            // for the permission request in the else branch.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String[] s = {"image/jpeg", "image/png"};
                i.putExtra(Intent.EXTRA_MIME_TYPES, s);
            }
            startActivityForResult(Intent.createChooser(i, getString(R.string.app_name)), 1);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data == null) {
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            if (requestCode == 1) {
                if (data.getData() == null) {
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A timestamp name gives each crop its own file in the cache directory.
                    String path = System.currentTimeMillis() + ".jpg";
                    // Cropped output is limited to 1500x1500 and held to the screen's
                    // width-to-height ratio, so it fills the background; the result comes back
                    // under UCrop.REQUEST_CROP.
                    UCrop.of(data.getData(), Uri.fromFile(new File(getCacheDir(), path))).withMaxResultSize(1500, 1500).withAspectRatio(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels).start(this);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // Any failure to decode or deliver the cropped image, including an exception
                // thrown on the way, falls through to the error toast below.
                Uri uri = UCrop.getOutput(data);
                if (uri != null) {
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(uri);
                        if (inputStream != null) {
                            Bitmap bm = BitmapFactory.decodeStream(inputStream, null, null);
                            inputStream.close();
                            fragmentBackground.setBitmap(bm);
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
