// Stand-in for Google Mobile Ads' InterstitialAd: never loads. A load is answered with
// onAdFailedToLoad(3), no fill, one second later on the main thread, to the listener set by then.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(3);
            }
        }, 1000);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing here; Google's show displays a loaded interstitial.
     */
    public void show() {
    }
}
