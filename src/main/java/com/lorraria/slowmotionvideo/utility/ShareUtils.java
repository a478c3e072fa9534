/*
 * Holds shared settings and store helpers: preference keys copied from AppConfig, fixed ad ids,
 * the selected filter position, and intents that open a store page or share the app's store link.
 */
package com.lorraria.slowmotionvideo.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorraria.slowmotionvideo.util.AppConfig;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;

/**
 * The preference keys here are AppConfig's own keys, so every screen reads and writes the same
 * values. The ad ids are placeholders.
 */
public class ShareUtils {

    /**
     * These values are copied from AppConfig when this class is initialised; a later reassignment
     * on either side is not seen by the other.
     */
    public static String IS_RATED_KEY = AppConfig.isRatedKey;
    public static String PRIORITY_KEY = AppConfig.priorityKey;
    public static String CHECK_NATIVE_PRIORITY_KEY = AppConfig.checkNativePriorityKey;
    public static String TYPE_KEY = AppConfig.typeKey;
    public static String FACEBOOK_NAME = AppConfig.facebookValue;

    public static final String ADMOB_BANNER_ID = "admob-ad-unit-id";
    public static final String FACEBOOK_BANNER_ID = "facebook-placement-id";
    public static final String TEST_DEVICE_HASH = "test-device-hash";
    public static final String APP_UUID = "app-uuid";

    // The selected filter's position; -1 while none is selected.
    public static int selectedFilterPosition = -1;

    /**
     * Opens the web store URL with ACTION_VIEW, and the system picks the store app or a browser.
     */
    public static void openPlayStore(String packageName, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    public static void shareApp(Activity activity) {
        try {
            String prefixShareText = activity.getResources().getString(R.string.share_text);
            // The shared link is the store page of this app's own package.
            String str = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, prefixShareText + " " + str);
            intent.setType("text/plain");
            // A chooser lets the user pick the target app each time.
            activity.startActivity(Intent.createChooser(intent, "Share this via"));
        } catch (Exception e) {
            // Any failure, such as no app to handle the share, is only logged.
            e.printStackTrace();
        }
    }
}
