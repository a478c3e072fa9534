/*
 * Holds app-wide settings as static fields: addresses for the trending-apps catalog and the
 * developer store page, a shared list of trending apps, and the preference keys and values that
 * AdManager reads to pace interstitials and pick their network. It also opens store pages through
 * view intents and reports whether a network is connected or connecting.
 */
package com.lorraria.slowmotionvideo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lorraria.slowmotionvideo.trandingapp.TrendingApp;

import java.util.ArrayList;

public class AppConfig {


    public static String trendingJsonUrl = "http://apps-catalog.example/App/Trending_Apps/json/com.example.slowmotioncamera.json";

    public static String thumbnailBaseUrl = "http://apps-catalog.example/App/Trending_Apps/thumbnail/";

    public static String storeUrl = "https://play.google.com/store/apps/developer?id=Example+Studio";

    /**
     * One list shared across the whole process, starting empty.
     */
    public static ArrayList<TrendingApp> trendingApps = new ArrayList<>();


    // Preference keys and values
    public static String typeKey = "type";
    /**
     * typeKey holds one of these two values, recording which network the next alternating
     * interstitial uses.
     */
    public static String facebookValue = "facebook";
    public static String googleValue = "google";
    public static String showPopupKey = "showpopup";
    /**
     * AdManager reads this as p, the divisor in its one-in-p chance of trying an interstitial.
     */
    public static String priorityKey = "Priority";
    public static String checkNativePriorityKey = "CheckNativePriority";
    public static String forceToTapKey = "forcetotap";
    public static String extraParameterKey = "extraparameter";
    public static String isRatedKey = "isRated";
    public static String shareTextKey = "share_text";
    public static String showRateDialogKey = "showratedialog";


    /**
     * Opens the developer store page with flags that put it in its own task and keep it out of
     * history. If no activity handles the flagged intent, it retries with a plain intent for the
     * same address; an exception from that second attempt is not caught.
     */
    public static void openDeveloperPage(Activity activity) {
        Uri storeUri = Uri.parse(storeUrl);


        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, storeUri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        try {
            activity.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
        }

    }


    /**
     * Restricted to the Play Store app package; if that app is missing, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void openAppInPlayStore(String packageName, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.setPackage("com.android.vending");
        activity.startActivity(intent);
    }

    /**
     * Unlike AdManager.isNetworkConnected, this also counts a network that is still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


}
