// Stand-in for Facebook Audience Network's InterstitialAd: never loads. A load is answered with
// onError(ad, no fill) one second later on the main thread, to the listener set by then.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        }, 1000);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Shows nothing here; Audience Network's show displays a loaded ad.
     */
    public void show() {
    }
}
