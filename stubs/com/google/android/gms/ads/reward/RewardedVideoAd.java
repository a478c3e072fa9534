// Stand-in for Google Mobile Ads' RewardedVideoAd: never loads and never rewards by itself. A
// load is answered with onRewardedVideoAdFailedToLoad(3), no fill, one second later on the main
// thread, to the listener set by then.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * adUnitId and adRequest go unused here.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(3);
            }
        }, 1000);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Plays nothing here; Google's show plays a loaded video.
     */
    public void show() {
    }

    /**
     * For tests only, and the only way a reward is ever given: passes rewardItem to the
     * listener's onRewarded. Nothing in the app calls it.
     */
    public void rewardForTest(RewardItem rewardItem) {
        listener.onRewarded(rewardItem);
    }
}
