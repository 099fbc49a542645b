/*
 * Static helpers for an SMS app's interface. They check SMS permissions and default-app status,
 * and load themed images, fonts and chat bubbles. They build gradient and shape drawables, format
 * dates and run view animations. They also post per-thread notifications, launch camera, gallery,
 * share, call and contact screens, and save bitmaps to disk. The themed loaders share one lookup
 * order: a file under MainActivity.pathTheme, then the bundled "default/" asset of the same name,
 * then the app icon when the asset cannot be opened. Several launchers use request codes 1 and 2,
 * so the calling fragment or activity must handle those codes in its result callbacks.
 */
package com.pelbetra.imessage.message.os13.util;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelbetra.imessage.message.os13.MainActivity;
import com.pelbetra.imessage.message.os13.R;
import com.pelbetra.imessage.message.os13.item.ItemBg;
import com.pelbetra.imessage.message.os13.item.ItemMessage;
import com.pelbetra.imessage.message.os13.item.ItemThreadMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Holds no fields and keeps no state of its own; the only shared state read is the static
 * MainActivity.pathTheme prefix used by the theme loaders.
 */
public class OtherUtils {

    /**
     * Returns true only when this package is the system's default SMS app. If the platform reports
     * no default, equals(null) gives false.
     */
    public static boolean checkDefault(Context context) {
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    public static boolean checkPer(Context context) {
        // Before Android 6.0 permissions are granted at install time, so there is nothing to check
        // at run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        // All five SMS and contact permissions must be granted; the && chain stops at the first
        // one that is missing.
        return checkPer(context, Manifest.permission.SEND_SMS) && checkPer(context, Manifest.permission.READ_SMS) && checkPer(context, Manifest.permission.RECEIVE_SMS) && checkPer(context, Manifest.permission.RECEIVE_MMS) && checkPer(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean checkPer(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The name is appended directly to MainActivity.pathTheme with no separator added, so that
     * prefix must already end with one. A themed file wins over the bundled asset of the same
     * name.
     */
    public static void setImage(String file, ImageView imageView){
        File f = new File(MainActivity.pathTheme + file);
        if(f.exists()){
            imageView.setImageURI(Uri.fromFile(f));
        }else{
            imageView.setImageDrawable(getDrawableInAssets(imageView.getContext(), file));
        }
    }

    public static void setFonts(String font, TextView textView){
        // A null font name leaves the view's current typeface untouched.
        if (font == null)
            return;

        File f = new File(MainActivity.pathTheme + font);
        if(f.exists()){
            textView.setTypeface(Typeface.createFromFile(f));
        }else{
            // Falls back to the font of the same name under the "default/" asset folder when the
            // theme has no such file.
            textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "default/" + font));
        }
    }

    /**
     * Decodes an image from the "default/" asset folder. If the asset cannot be opened, it returns
     * the app icon drawable, so callers get a drawable rather than null in that case.
     */
    public static Drawable getDrawableInAssets(Context context, String file){
        Drawable d;
        // try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream ims = context.getAssets().open("default/" + file)) {
            d = Drawable.createFromStream(ims, null);
        } catch (IOException ex) {
            d = context.getResources().getDrawable(R.drawable.icon144_round);
        }
        return d;
    }

    /**
     * Same theme-then-asset order as setImage, but the drawable becomes the view's background
     * instead of its image.
     */
    public static void setBgImage(String file, final View view){
        File f = new File(MainActivity.pathTheme + file);
        if(f.exists()){
            view.setBackground(Drawable.createFromPath(MainActivity.pathTheme + file));
        }else{
            view.setBackground(getDrawableInAssets(view.getContext(), file));
        }
    }

    /**
     * Pads to two digits for clock display, e.g. 7 gives "07" while 12 stays "12".
     */
    public static String setNum(int num){
        if(num < 10){
            return "0"+num;
        }
        return num+"";
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK value, where 1 is Sunday and 2 to 7 are Monday to Saturday.
     */
    public static String dayToString(Context context, int day){
        String result;
        switch (day) {
            case 2:
                result = context.getResources().getString(R.string.monday);
                break;
            case 3:
                result = context.getResources().getString(R.string.tuesday);
                break;
            case 4:
                result = context.getResources().getString(R.string.wednesday);
                break;
            case 5:
                result = context.getResources().getString(R.string.thursday);
                break;
            case 6:
                result = context.getResources().getString(R.string.friday);
                break;
            case 7:
                result = context.getResources().getString(R.string.saturday);
                break;
            // Value 1 and any value outside 2 to 7 both fall through to Sunday.
            default:
                result = context.getResources().getString(R.string.sunday);
                break;
        }

        return result;
    }

    /**
     * Expects the zero-based Calendar.MONTH value, so 0 is January and 10 is November.
     */
    public static String monthToString(Context context, int month) {
        String result;
        switch (month) {
            case 0:
                result = context.getResources().getString(R.string.january);
                break;
            case 1:
                result = context.getResources().getString(R.string.february);
                break;
            case 2:
                result = context.getResources().getString(R.string.march);
                break;
            case 3:
                result = context.getResources().getString(R.string.april);
                break;
            case 4:
                result = context.getResources().getString(R.string.may);
                break;
            case 5:
                result = context.getResources().getString(R.string.june);
                break;
            case 6:
                result = context.getResources().getString(R.string.july);
                break;
            case 7:
                result = context.getResources().getString(R.string.august);
                break;
            case 8:
                result = context.getResources().getString(R.string.september);
                break;
            case 9:
                result = context.getResources().getString(R.string.october);
                break;
            case 10:
                result = context.getResources().getString(R.string.november);
                break;
            // Value 11, and any value outside 0 to 10, gives December.
            default:
                result = context.getResources().getString(R.string.december);
                break;
        }

        return result;
    }

    /**
     * Maps an angle to a gradient direction. Only 0, 45 and 90 are recognised; any other angle
     * runs top-right to bottom-left.
     */
    public static GradientDrawable initBg(int color1, int color2, int color3, int angle){
        GradientDrawable.Orientation orientation;
        switch (angle){
            case 0:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
            case 45:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
            case 90:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            default:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
        }

        // A middle color of -1 means a two-color gradient
        GradientDrawable gradientDrawable;
        // As an int, -1 is the same value as opaque Color.WHITE, so a white middle color also
        // produces the two-stop form. For example, initBg(c1, -1, c3, 45) returns a two-color
        // top-left-to-bottom-right gradient.
        if (color2 != -1) {
            gradientDrawable = new GradientDrawable(orientation, new int[]{color1, color2, color3});
        } else {
            gradientDrawable = new GradientDrawable(orientation, new int[]{color1, color3});
        }

        return gradientDrawable;
    }

    /**
     * Builds a top-to-bottom gradient rectangle for list items.
     */
    public static GradientDrawable initItemBg(int color1, int color2, int color3){
        GradientDrawable gradientDrawable = initBg(color1, color2, color3, 90);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The 12 is a raw pixel radius, not converted from dp, so corners look smaller on denser
        // screens.
        gradientDrawable.setCornerRadius(12);
        return gradientDrawable;
    }

    /**
     * The 256x256 size only sets the intrinsic size used when the view wraps its content. With
     * stroke true the oval is an unfilled outline 1dp wide; otherwise it is a solid fill with no
     * outline.
     */
    public static GradientDrawable oval(Context context, int color, boolean stroke){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(256, 256);
        if(!stroke) {
            gradientDrawable.setColor(color);
        }else{
            gradientDrawable.setStroke((int) convertDpToPixel(context, 1), color);
        }
        return gradientDrawable;
    }


    /**
     * Always both filled with the given color and ringed by a 1dp gray outline.
     */
    public static GradientDrawable oval(Context context, int color){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setSize(256, 256);
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke((int) convertDpToPixel(context, 1), Color.GRAY);
        return gradientDrawable;
    }

    /**
     * act true gives a filled rectangle with 11dp corners. act false gives an unfilled outline
     * with 17dp corners in the same color.
     */
    public static GradientDrawable bgSearch(Context context, int color, boolean act){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        if(act) {
            gradientDrawable.setCornerRadius(convertDpToPixel(context, 11));
            gradientDrawable.setColor(color);
        }else{
            gradientDrawable.setCornerRadius(convertDpToPixel(context, 17));
            gradientDrawable.setStroke((int) convertDpToPixel(context, 1), color);
        }
        return gradientDrawable;
    }

    /**
     * Reads the nine-patch chunk and padding from the bundled resource, then applies them as-is to
     * the themed or asset bitmap. The stretch regions and content padding therefore come from the
     * resource, not from the replacement image.
     */
    public static Drawable getBubble(String file, Context context, int bubble){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bubble);
        byte[] chunk = bitmap.getNinePatchChunk();
        Drawable d = ContextCompat.getDrawable(context, bubble);
        Rect padding = new Rect();
        if(d != null)
            d.getPadding(padding);

        Bitmap bitmap1;
        File f = new File(MainActivity.pathTheme + file);
        if(f.exists())
            bitmap1 = BitmapFactory.decodeFile(MainActivity.pathTheme + file);
        else
            bitmap1 = getBitmapFromAsset(context, file);

        Drawable drawable;
        // With no nine-patch chunk in the resource, the bubble is loaded as a plain asset drawable
        // and bitmap1 is not used.
        if (chunk != null) {
            drawable = new NinePatchDrawable(context.getResources(), bitmap1, chunk, padding, null);
        } else {
            drawable = getDrawableInAssets(context, file);
        }
        return drawable;
    }

    /**
     * Bitmap counterpart of getDrawableInAssets: reads "default/" + strName and falls back to the
     * decoded app icon if the asset cannot be opened.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName)
    {
        Bitmap bitmap;
        AssetManager assetManager = context.getAssets();
        try (InputStream istr = assetManager.open("default/" + strName)) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon144_round);
        }
        return bitmap;
    }

    /**
     * Recolors a bundled nine-patch bubble while keeping the resource's original chunk and
     * padding. The resulting NinePatchDrawable still stretches like the original.
     */
    public static Drawable changeColorBubble(int bubble, int color1, int color2, Context context){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), bubble);
        byte[] chunk = bitmap.getNinePatchChunk();
        Drawable d = ContextCompat.getDrawable(context, bubble);
        Rect padding = new Rect();
        if(d != null)
            d.getPadding(padding);


        // color2 chooses the recolor mode inside changeBitmapColor: -1 or -2 gives a flat tint of
        // color1, any other value gives a color1-to-color2 gradient.
        bitmap = changeBitmapColor(bitmap, color1, color2);
        Drawable drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);

        return drawable;
    }

    /**
     * Called only from changeColorBubble.
     */
    private static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color1, int color2){
        Bitmap resultBitmap;
        // Because -1 equals Color.WHITE, a white second color also takes this flat-tint path.
        if (color2 == -1 || color2 == -2) {
            // The tinted output is one pixel narrower and one pixel shorter than the source. The
            // source is drawn at the origin, so its last column and row are clipped.
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() - 1,
                    sourceBitmap.getHeight() - 1, Bitmap.Config.ARGB_8888);
            Paint p = new Paint();
            // LightingColorFilter multiplies each RGB channel by color1's channel over 255 and
            // then adds 1 to blue. For example, a white pixel with color1 red gives red 255, green
            // 0 and blue 1. Alpha is untouched, so the bubble's shape survives.
            ColorFilter filter = new LightingColorFilter(color1, 1);
            p.setColorFilter(filter);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(sourceBitmap, 0, 0, p);
        } else {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();

            resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);

            // The source is drawn first so its alpha mask exists for the SRC_IN step below.
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            Paint paint = new Paint();
            // The diagonal gradient runs from color1 at the top-left corner to color2 at the
            // bottom-right; CLAMP holds the end colors beyond those points.
            Shader shader = new LinearGradient(0, 0, w, h, color1, color2, Shader.TileMode.CLAMP);

            paint.setShader(shader);
            // SRC_IN keeps the gradient only where the source already has alpha. The bubble's own
            // colors are replaced while its outline and transparency stay.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawRect(0, 0, w, h, paint);

        }
        return resultBitmap;
    }

    public static float convertDpToPixel(Context context, float dp) {
        // Scales by densityDpi over the 160 dpi baseline. For example, at 480 dpi the factor is 3,
        // so 11dp becomes 33 pixels. Callers that need whole pixels cast the float, which
        // truncates.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Loads the animation resource with the view's own context, then delegates to the overload
     * below.
     */
    public static void anim(final View view, int anim, final boolean gone) {
        anim(view, AnimationUtils.loadAnimation(view.getContext(), anim), gone);
    }

    public static void anim(final View view, Animation ani, final boolean gone){
        // Setting the listener replaces any listener already on this Animation object. The
        // visibility change therefore happens only when the animation ends, not when it starts.
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (gone) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(ani);
    }

    /**
     * Same as anim(View, int, boolean) except that the caller supplies the context used to load
     * the resource.
     */
    public static void startAnim(Context context, View view, int anim, boolean gone){
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        anim(view, animation, gone);
    }

    /**
     * Only plays the animation; unlike the other overloads it never changes the view's visibility
     * afterwards.
     */
    public static void startAnim(Context context, View view, int anim){
        Animation animation = AnimationUtils.loadAnimation(context, anim);
        view.startAnimation(animation);
    }

    /**
     * Formats a millisecond timestamp as a 24-hour clock in the device's default time zone. For
     * example, 9:05 PM gives "21:05".
     */
    public static String longToHour(long date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);

        return setNum(h) + ":" + setNum(m);
    }

    // Returns true when the two timestamps fall on different days
    public static boolean equalsDate(long d1, long d2){
        // Formatting both stamps to day, month and year in the default time zone compares calendar
        // days, not 24-hour spans. For example, 23:59 and 00:01 the next day count as different
        // days.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String d = formatter.format(d1);
        String dt = formatter.format(d2);
        return !d.equals(dt);
    }

    /**
     * Returns quietly when the fragment is not attached to an activity.
     */
    public static void takePic(Fragment fragment){
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The photo result arrives in the fragment's onActivityResult with request code 2.
            fragment.startActivityForResult(cameraIntent, 2);
        } else {
            // When the camera permission is missing, no capture starts in this call. The
            // permission result goes to the activity with request code 1, and the caller must call
            // takePic again once permission is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    /**
     * Offers a chooser built from a GET_CONTENT image request, with a gallery PICK intent added as
     * an extra initial option. The chosen image returns to the fragment with request code 1.
     */
    public static void getPic(Fragment fragment){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");

        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent chooserIntent = Intent.createChooser(i, "Select Image");

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });

        fragment.startActivityForResult(chooserIntent, 1);
    }

    /**
     * The view only supplies the window token that identifies which window's keyboard to hide.
     */
    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void turnOnScreen(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on, not just the
            // CPU.
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
            // The 60-second timeout releases the lock by itself, so nothing has to release it
            // later. Each call creates and acquires a new lock.
            wakeLock.acquire(60 * 1000L);
        }
    }

    /**
     * Posts a notification for an incoming message, titled with the contact name or, failing that,
     * the number. Tapping it opens MainActivity with the thread id as an extra.
     */
    public static void initNotification(Context context, ItemMessage itemMessage, ItemThreadMessage threadMessage){
        Bitmap icon = null;
        // The large icon is loaded only when the thread has a photo URI. It falls back to the
        // no-contact image if decoding fails, and stays null when there is no URI, in which case
        // no large icon is shown.
        if (threadMessage.uriPhoto != null && !threadMessage.uriPhoto.isEmpty()) {
            try {
                icon = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(threadMessage.uriPhoto));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (icon == null)
                icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_no_contact);
        }

        String name = threadMessage.name;
        if (name == null || name.isEmpty()) {
            name = threadMessage.number;
        }

        String content;
        // Only typeMMS 0 or 3 shows the message body; every other type shows a fixed placeholder
        // text.
        if(itemMessage.typeMMS == 0|| itemMessage.typeMMS == 3) {
            content = itemMessage.body;
        } else {
            content = "this is mms messenger";
        }

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("thread_id", itemMessage.threadId);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The thread id doubles as the PendingIntent request code, so each thread gets its own
        // intent. FLAG_UPDATE_CURRENT refreshes the extras when the same thread notifies again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) itemMessage.threadId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0, so older versions use the plain
        // builder and set contentIntent directly on the built notification.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(context).setContentTitle(name).setContentText(content).setSmallIcon(R.drawable.message).setLargeIcon(icon).build();
            notification.contentIntent = pendingIntent;
            if (notificationManager != null) {
                // The notification id is the thread id, so a new message in the same thread
                // replaces the previous notification. removeNotification must be given this same
                // id to clear it.
                notificationManager.notify((int) threadMessage.threadId, notification);
            }
        }else{
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "my channel").setSmallIcon(R.drawable.message).setContentTitle(name).setContentText(content).setLargeIcon(icon).setContentIntent(pendingIntent);
            if (notificationManager != null) {
                // Creating a channel that already exists does not reset it, so repeating this on
                // every message is harmless. IMPORTANCE_LOW posts without sound.
                NotificationChannel notificationChannel = new NotificationChannel("my channel", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationManager.notify((int) threadMessage.threadId, notificationBuilder.build());
            }
        }
    }

    /**
     * The id must match the thread id passed to notify in initNotification.
     */
    public static void removeNotification(Context context, int id){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.cancel(id);
    }

    /**
     * Maps "@&1" to "@&9" to 1 to 9 and "@&a" to "@&d" to 10 to 13; any other string gives 0. A
     * null value throws, because a switch on a String dereferences it.
     */
    public static int getTypeMode(String value){
        switch (value) {
            case "@&1":
                return 1;
            case "@&2":
                return 2;
            case "@&3":
                return 3;
            case "@&4":
                return 4;
            case "@&5":
                return 5;
            case "@&6":
                return 6;
            case "@&7":
                return 7;
            case "@&8":
                return 8;
            case "@&9":
                return 9;
            case "@&a":
                return 10;
            case "@&b":
                return 11;
            case "@&c":
                return 12;
            case "@&d":
                return 13;
            default:
                return 0;
        }
    }

    /**
     * Fires a one-off burst of 300 particles from the point (x, y) in every direction. They fade
     * out within 3 seconds.
     */
    public static void phaoHoa(KonfettiView konfettiView, float x, float y){
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.BLUE)
                .setDirection(0.0, 359.0)
                .setSpeed(3f, 10f)
                .setFadeOutEnabled(true)
                .setTimeToLive(3000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(9, 9f))
                .setPosition(x, y)
                .burst(300);
    }

    public static void hoaRoi(KonfettiView konfettiView){
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.BLUE)
                .setDirection(0.0, 359.0)
                .setSpeed(2f, 7f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(9, 9f))
                .setPosition(-50f, konfettiView.getWidth() + 50f, -50f, -50f)
                .stream(300, 5000L);
    }

    /**
     * Bursts 200 particles from (x, y) within a 100-degree cone centred on 270 degrees. Speeds
     * range from 0 to 15 and particles live up to 10 seconds.
     */
    public static void hinhNon(KonfettiView konfettiView, float x, float y){
        konfettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.RED, Color.WHITE, Color.BLUE)
                .setDirection(220.0, 320.0)
                .setSpeed(0f, 15f)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(9, 9f))
                .setPosition(x, y)
                .setTimeToLive(10000L)
                .setFadeOutEnabled(true)
                .burst(200);
    }

    /**
     * Creates any missing parent directories and the file itself, then overwrites its whole
     * contents with data. Write errors propagate to the caller.
     */
    public static void copy(byte[] data, File path) throws IOException {
        if(!path.getParentFile().exists())
            path.getParentFile().mkdirs();
        if(!path.exists())
            path.createNewFile();
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(data);
        }
    }

    /**
     * Writes the bitmap as PNG into pathName/imageName and shows a toast for success or for any
     * failure. Toasts need a thread with a Looper, so this belongs on the main thread.
     */
    public static void saveImage(Context context, String pathName, String imageName, Bitmap finalBitmap) {

        String root = pathName;
        File myDir = new File(root, imageName);
        if (myDir.getParentFile() != null && !myDir.getParentFile().exists())
            myDir.getParentFile().mkdirs();
        try {
            if (!myDir.exists())
                myDir.createNewFile();

            try (FileOutputStream out = new FileOutputStream(root + "/"+ imageName)) {
                // PNG is lossless, so the quality value of 100 has no effect here.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Toast.makeText(context, "Save complete.", Toast.LENGTH_SHORT).show();

            // Tell the media scanner about the new file so that it is immediately available to the user.
            MediaScannerConnection.scanFile(context, new String[] { root + "/"+ imageName }, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

        } catch (Exception e) {
            // Every exception, from directory creation through compression and scanning, ends in
            // this generic toast rather than reaching the caller.
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * JPEG counterpart of saveImage, but it shows no success toast and does not ask the media
     * scanner to index the file.
     */
    public static void saveImageJpg(Context context, String pathName, String imageName, Bitmap finalBitmap) {

        String root = pathName;
        File myDir = new File(root, imageName);
        if (myDir.getParentFile() != null && !myDir.getParentFile().exists())
            myDir.getParentFile().mkdirs();
        try {
            if (!myDir.exists())
                myDir.createNewFile();

            try (FileOutputStream out = new FileOutputStream(root + "/"+ imageName)) {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

        } catch (Exception e) {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The uri argument is a file path, wrapped below as a file URI. isImage false shares it as
     * audio; the subject line is the same in both cases.
     */
    public static void shareImageFunction(Context context, String uri, boolean isImage) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        if (isImage) {
            intent.setType("image/*");
        } else {
            intent.setType("audio/*");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, "Picture by "+context.getString(R.string.app_name));

        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri)));

        context.startActivity(Intent.createChooser(intent, "ShareMessage to..."));

    }

    /**
     * An empty number does nothing. A null number throws inside the try and ends in the "Call
     * fail..." toast.
     */
    public static void callNumber(Activity activity, String number){
        try {
            if (!number.isEmpty()){
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number))));
                } else {
                    // Without the call permission no call is placed in this call. The permission
                    // result goes to the activity with request code 1.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Call fail...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With no known name, it opens the contacts app to create a contact for the number. With a
     * name, it looks the number up and opens the first matching contact for editing.
     */
    public static void contactEdit(Activity activity, String name, String number){
        if (name == null || name.isEmpty()) {
            Intent intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel:" + number));
            intent.putExtra("com.android.contacts.action.FORCE_CREATE", true);
            intent.putExtra("finishActivityOnSaveCompleted", true);
            activity.startActivity(intent);
        } else {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor mCursor = activity.getContentResolver().query(lookupUri, null, null, null, null);
            // A number that matches no contact opens nothing.
            if (mCursor != null && mCursor.moveToFirst()) {
                // Only the first matching row is used when several contacts share the number.
                long id = mCursor.getLong(mCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                String lookupKey = mCursor.getString(mCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
                mCursor.close();
                Intent intent = new Intent(Intent.ACTION_EDIT);
                Uri uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                intent.setDataAndType(uri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                activity.startActivity(intent);
            } else if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Returns a new list of 26 three-color gradient presets on every call. In the entries whose
     * middle color is Color.WHITE, that value equals -1.
     */
    public static ArrayList<ItemBg> getArrBg(){
        ArrayList<ItemBg> itemBgs = new ArrayList<>();
        itemBgs.add(new ItemBg(Color.parseColor("#6CC6F3"), Color.WHITE, Color.parseColor("#F29BF5")));
        itemBgs.add(new ItemBg(Color.parseColor("#fcfa67"), Color.parseColor("#8cfc6b"), Color.parseColor("#54d169")));
        itemBgs.add(new ItemBg(Color.parseColor("#feb16d"), Color.parseColor("#e33981"), Color.parseColor("#ba3a69")));
        itemBgs.add(new ItemBg(Color.parseColor("#ffa3d5"),Color.parseColor("#d76aff") , Color.parseColor("#7d17a2")));
        itemBgs.add(new ItemBg(Color.parseColor("#5ff9ff"),Color.parseColor("#34e3af") , Color.parseColor("#29b58b")));
        itemBgs.add(new ItemBg(Color.parseColor("#b9c3ff"),Color.parseColor("#14c1e0") , Color.parseColor("#009fd5")));
        itemBgs.add(new ItemBg(Color.parseColor("#e1ff7e"),Color.parseColor("#ff9d00") , Color.parseColor("#e58f52")));
        itemBgs.add(new ItemBg(Color.parseColor("#74276c"),Color.parseColor("#c53364") , Color.parseColor("#fd8263")));
        itemBgs.add(new ItemBg(Color.parseColor("#274b74"),Color.parseColor("#8233c5") , Color.parseColor("#e863fd")));
        itemBgs.add(new ItemBg(Color.parseColor("#574bcd"),Color.parseColor("#2999ad") , Color.parseColor("#41e975")));
        itemBgs.add(new ItemBg(Color.parseColor("#363553"),Color.parseColor("#903775") , Color.parseColor("#e8458b")));
        itemBgs.add(new ItemBg(Color.parseColor("#5c2774"),Color.parseColor("#335cc5") , Color.parseColor("#637ffd")));
        itemBgs.add(new ItemBg(Color.parseColor("#ea5a6f"),Color.parseColor("#de791e") , Color.parseColor("#fccf3a")));
        itemBgs.add(new ItemBg(Color.parseColor("#f17b41"),Color.parseColor("#e05ba2") , Color.parseColor("#cd4bc9")));
        itemBgs.add(new ItemBg(Color.parseColor("#8929ad"),Color.parseColor("#436aac") , Color.parseColor("#43b7b8")));
        itemBgs.add(new ItemBg(Color.parseColor("#276174"),Color.parseColor("#33c58e") , Color.parseColor("#63fd88")));
        itemBgs.add(new ItemBg(Color.parseColor("#274b74"),Color.parseColor("#8233c5") , Color.parseColor("#e963fd")));
        itemBgs.add(new ItemBg(Color.parseColor("#879af2"),Color.parseColor("#d3208b") , Color.parseColor("#fda000")));
        itemBgs.add(new ItemBg(Color.parseColor("#07a3b2"),Color.WHITE , Color.parseColor("#d9ecc7")));
        itemBgs.add(new ItemBg(Color.parseColor("#849b5c"),Color.WHITE , Color.parseColor("#bfffc7")));
        itemBgs.add(new ItemBg(Color.parseColor("#eae5c9"),Color.WHITE , Color.parseColor("#6cc6cb")));
        itemBgs.add(new ItemBg(Color.parseColor("#eef3d2"),Color.WHITE , Color.parseColor("#fc8884")));
        itemBgs.add(new ItemBg(Color.parseColor("#50d5b7"),Color.WHITE , Color.parseColor("#067d68")));
        itemBgs.add(new ItemBg(Color.parseColor("#b51f1a"),Color.WHITE , Color.parseColor("#f98ef6")));
        itemBgs.add(new ItemBg(Color.parseColor("#9fa5d5"),Color.WHITE , Color.parseColor("#e8f5c8")));
        itemBgs.add(new ItemBg(Color.parseColor("#014871"),Color.WHITE , Color.parseColor("#a0ebcf")));
        return itemBgs;
    }

}
