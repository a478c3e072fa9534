/*
 * Splash screen that loads the native library when the class loads, resets ad and rating
 * preferences, starts both ad SDKs, and after SPLASH_DELAY milliseconds opens Home_Activity and
 * finishes itself.
 */
package com.lorraria.slowmotionvideo.mainactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.util.AppConfig;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;

public class Activity_Base_Splash extends BaseActivity {

    /**
     * 2000 ms, the wait before the home screen opens.
     */
    private static int SPLASH_DELAY = 2000;
    private PrefsHelper prefs;
    public static Activity_Base_Splash current;

    static {
        System.loadLibrary("native-lib");
    }

    private void scheduleHome() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent mainIntent = new Intent(Activity_Base_Splash.this, Home_Activity.class);
                mainIntent.putExtra("getAdsData", "adsDialog");
                Activity_Base_Splash.this.startActivity(mainIntent);
                // Finishing the splash keeps it off the back stack, so pressing back from home
                // does not return here.
                Activity_Base_Splash.this.finish();
            }
        }, SPLASH_DELAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        preferences.putString(AppConfig.typeKey,AppConfig.googleValue);
        MobileAds.initialize(this, getResources().getString(R.string.google_app_id));

        AudienceNetworkAds.initialize(this);

        // Resetting this flag to 0 on every launch lets Activity_Base_Video show the rate dialog
        // again, once per launch.
        preferences.putInt(AppConfig.showRateDialogKey, 0);
        prefs = new PrefsHelper(this);
        current = this;
        scheduleHome();

    }
}
