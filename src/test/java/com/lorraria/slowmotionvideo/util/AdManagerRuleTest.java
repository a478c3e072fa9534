/*
 * Checks which interstitial AdManager.showInterstitialAd shows over three calls in a row for each
 * stored mode and ad type, using stub AdMob and Facebook ads that record G or F instead of
 * showing. The priority stays 1 throughout, the last case drops the network, and the static ads
 * are cleared after the test.
 */
package com.lorraria.slowmotionvideo.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.net.ConnectivityManager;
import com.facebook.ads.InterstitialAd;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdManagerRuleTest {
    private final StringBuilder shown = new StringBuilder();
    private Activity activity;
    private PrefsHelper prefs;

    /**
     * Stores the mode and ad type, clears the record and shows three times, so each result reads
     * as the order of ads shown.
     */
    private String turns(int mode, String type) {
        prefs.putInt(AppConfig.extraParameterKey, mode);
        prefs.putString(AppConfig.typeKey, type);
        shown.setLength(0);
        for (int i = 0; i < 3; i++) AdManager.showInterstitialAd(activity);
        return shown.toString();
    }

    @Test
    public void interstitialTurnsByModeAndNetwork() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = new PrefsHelper(activity);
        prefs.putInt(AppConfig.priorityKey, 1);
        AdManager.admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity) {
            @Override public boolean isLoaded() { return true; }
            @Override public void show() { shown.append("G"); }
        };
        AdManager.facebookInterstitial = new InterstitialAd(activity, "") {
            @Override public boolean isAdLoaded() { return true; }
            @Override public void show() { shown.append("F"); }
        };
        // Mode 0 alternates starting with Google; an empty type shows nothing; mode 1 shows Google
        // every time even with the Facebook type; mode 2 shows Facebook every time; mode -1 shows
        // nothing.
        assertEquals("GFG", turns(0, AppConfig.googleValue));
        assertEquals("", turns(0, ""));
        assertEquals("GGG", turns(1, AppConfig.facebookValue));
        assertEquals("FFF", turns(2, AppConfig.googleValue));
        assertEquals("", turns(-1, AppConfig.googleValue));
        // With no active network nothing is shown, even in mode 1.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("", turns(1, AppConfig.googleValue));
    }

    @After
    public void forgetAds() {
        AdManager.admobInterstitial = null;
        AdManager.facebookInterstitial = null;
    }
}
