/*
 * Reports whether the device has a connected network right now, asking ConnectivityManager through
 * the application context held by App.
 */
package com.lorraria.slowmotionvideo.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorraria.slowmotionvideo.App;

public class ConnectionUtil {

    /**
     * Whether the active network is connected, asked through the application context.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, and that counts as not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
