/*
 * Loads and shows ads from two networks for the app's activities, and applies what a rewarded ad
 * unlocks. Facebook native ads are requested by loadNativeAd or loadNativeAdAndShow and, once
 * loaded, inflated from the facebook_native layout either into a given container or into the
 * activity's native_ad_container. AdMob interstitial and rewarded ads live in static fields and
 * are reloaded after each close. A rewarded video calls applyUnlock, which either reveals the
 * editor's sticker button or marks one filter unlocked in a boolean array saved by
 * saveFilterUnlocks and read back by loadFilterUnlocks. Native and interstitial requests first
 * check isNetworkAvailable.
 */
package com.lorraria.slowmotionvideo.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.mainactivity.Activity_Base_Video_Editor;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;
import com.lorraria.slowmotionvideo.utility.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    /**
     * Shared across activities and replaced by a new instance on each loadInterstitialAd call that
     * passes the network check.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Null until loadRewardedAd first runs; showRewardedAd uses that null to decide whether to
     * start a load.
     */
    public static RewardedVideoAd rewardedAd;


    /**
     * Requests a native ad and, when it arrives, makes nativeAdLayout visible and fills it through
     * inflateNativeAd. Errors are only logged, so on failure the container keeps its earlier
     * visibility.
     */
    public static void loadNativeAd(final Activity activity, final NativeAdLayout nativeAdLayout) {
        if (isNetworkAvailable(activity)) {
            final NativeAd nativeAd = new NativeAd(activity, ShareUtils.FACEBOOK_BANNER_ID);
            AdSettings.addTestDevice(ShareUtils.APP_UUID);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.e("AdsManagement_Java", "onMediaDownloaded: ");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    String error = adError.getErrorMessage();
                    Log.e("AdsManagement_Java", "onError: " + error);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("AdsManagement_Java", "onAdLoaded: ");
                    // Ignores callbacks for any ad other than the one this call created.
                    if (nativeAd == null || nativeAd != ad)
                        return;
                    // Inflate Native Ad into Container
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    inflateNativeAd(nativeAd, activity, nativeAdLayout);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("AdsManagement_Java", "onAdClicked: ");

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("AdsManagement_Java", "onLoggingImpression: ");
                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * Renders like inflateNativeAd, but looks up native_ad_container in the activity and makes it
     * visible itself.
     */
    public static void showNativeAd(final NativeAd nativeAd, final Activity activity) {
        if (isNetworkAvailable(activity)) {
            // Detaches the ad from views it was registered to earlier before it is bound to the
            // new layout.
            nativeAd.unregisterView();

            NativeAdLayout nativeAdLayout = (NativeAdLayout) activity.findViewById(R.id.native_ad_container);
            nativeAdLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native, nativeAdLayout, false);
            nativeAdLayout.addView(adView);

            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            // The AdChoices view replaces whatever the choices container held and goes in at index
            // 0.
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            // INVISIBLE keeps the button's space in the layout when the ad has no call to action,
            // where GONE would collapse it.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            // Only the title and the call-to-action button are clickable; the media and icon views
            // are passed to registerViewForInteraction separately.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        }
    }

    /**
     * Renders into the caller's container and leaves its visibility to the caller; loadNativeAd
     * sets it visible before calling.
     */
    public static void inflateNativeAd(final NativeAd nativeAd, final Activity activity, final NativeAdLayout nativeAdLayout) {
        if (isNetworkAvailable(activity)) {
            nativeAd.unregisterView();

            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native, nativeAdLayout, false);
            nativeAdLayout.addView(adView);

            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            nativeAdBody.setText(nativeAd.getAdBodyText());
            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);

            nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        }
    }

    /**
     * Creates and requests a new interstitial into the shared field. Both a load failure and
     * onAdClosed call this method again immediately, with no delay or retry limit. The chain
     * stops once the network check fails.
     */
    public static void loadInterstitialAd(final Activity activity) {
        if (isNetworkAvailable(activity)) {
            // Each call discards the previous instance, so the field always holds the one from the
            // latest call that passed the network check.
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(ShareUtils.ADMOB_BANNER_ID);

            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addTestDevice(ShareUtils.TEST_DEVICE_HASH)
                            .build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("AdsManagement_Java", "google onAdFailedToLoad: " + errorCode);
                    loadInterstitialAd(activity);
                }

                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd(activity);
                }
            });
        }
    }

    /**
     * Same request as loadNativeAd, but a loaded ad is rendered through showNativeAd into the
     * activity's own native_ad_container.
     */
    public static void loadNativeAdAndShow(final Activity activity) {
        if (isNetworkAvailable(activity)) {
            final NativeAd nativeAd = new NativeAd(activity, ShareUtils.FACEBOOK_BANNER_ID);
            AdSettings.addTestDevice(ShareUtils.APP_UUID);
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    Log.e("AdsManagement_Java", "onMediaDownloaded: ");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    String error = adError.getErrorMessage();
                    Log.e("AdsManagement_Java", "onError: " + error);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("AdsManagement_Java", "onAdLoaded: ");
                    if (nativeAd == null || nativeAd != ad)
                        return;
                    // Inflate Native Ad into Container
                    showNativeAd(nativeAd, activity);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("AdsManagement_Java", "onAdClicked: ");

                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("AdsManagement_Java", "onLoggingImpression: ");
                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * False when there is no active network, or when the active one does not report connected.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * When ONE_TIME_START is 2, the sticker buttons are unlocked. Otherwise, the filter stored at
     * UnlockFilterPosition is marked unlocked. Both paths broadcast the action
     * "<package>.USER_ACTION" that the editor and the filter screen listen for.
     */
    public static void applyUnlock(Activity activity) {
        PrefsHelper prefs = new PrefsHelper(activity);
        Intent broadcastIntent;
        String broadcastValue = "", VALUE = "";

        if (prefs.getInt("ONE_TIME_START", 0) == 2) {
            // The sticker unlock runs only while both static editor buttons exist. If either is
            // null, nothing changes and ONE_TIME_START stays 2, so a later reward can still apply
            // it.
            if (Activity_Base_Video_Editor.lockedStickerButton != null && Activity_Base_Video_Editor.stickerButton != null) {
                // Resetting the flag sends the next reward down the filter path.
                prefs.putInt("ONE_TIME_START", 0);
                Activity_Base_Video_Editor.lockedStickerButton.setVisibility(View.GONE);
                Activity_Base_Video_Editor.stickerButton.setVisibility(View.VISIBLE);
                // UnlockEmoji = 1 keeps the sticker unlock across launches.
                prefs.putInt("UnlockEmoji", 1);
                broadcastIntent = new Intent(activity.getPackageName() + ".USER_ACTION");
                VALUE = "UnlockEmojiBrodcast";
                broadcastValue = "UnlockEmojiBrodcast";
                broadcastIntent.putExtra(broadcastValue, VALUE);
                activity.sendBroadcast(broadcastIntent);
            }

        } else {
            // With a saved size of 10 and UnlockFilterPosition 3, index 3 becomes true and all 10
            // entries are written back. The position must be below the saved size, which is 0 when
            // nothing has been saved.
            boolean[] videoUnlocked = AdsManager.loadFilterUnlocks(activity);
            int filterPosition = prefs.getInt("UnlockFilterPosition", 0);
            videoUnlocked[filterPosition] = true;
            AdsManager.saveFilterUnlocks(videoUnlocked, activity);

            broadcastIntent = new Intent(activity.getPackageName() + ".USER_ACTION");
            VALUE = "FilterActivity";
            broadcastValue = "FilterActivity_Key";
            broadcastIntent.putExtra(broadcastValue, VALUE);
            activity.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Reads the length from key "unlockFilter" and each entry from "unlockFilter_<i>" in the
     * "unlockFilter" preferences file. It returns an empty array when nothing was saved, and any
     * missing entry reads as false.
     */
    public static boolean[] loadFilterUnlocks(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("unlockFilter", 0);
        int size = prefs.getInt("unlockFilter", 0);
        boolean[] array = new boolean[size];
        for (int i = 0; i < size; i++) {
            array[i] = prefs.getBoolean("unlockFilter_" + i, false);
        }
        return array;
    }

    /**
     * Writes the length plus one boolean per index. If a shorter array is saved later, the higher
     * keys remain but loadFilterUnlocks stops at the saved length. commit writes synchronously and
     * returns whether the write succeeded.
     */
    public static boolean saveFilterUnlocks(boolean[] array, Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("unlockFilter", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("unlockFilter", array.length);
        for (int i = 0; i < array.length; i++) {
            editor.putBoolean("unlockFilter_" + i, array[i]);
        }
        return editor.commit();
    }

    /**
     * If an instance exists but has not finished loading, the call does nothing. Only when no
     * instance exists does it show a toast and start a load, and that load does not show the ad by
     * itself.
     */
    public static void showRewardedAd(Activity context) {
        if (rewardedAd != null) {
            if (rewardedAd.isLoaded()) {
                rewardedAd.show();
            }
        } else {
            Toast.makeText(context, "Please wait...", Toast.LENGTH_SHORT).show();
            loadRewardedAd(context);
        }
    }

    public static void loadRewardedAd(final Activity activity) {
        // Stores the rewarded instance from MobileAds, then requests an ad using the unit id and
        // test device id from string resources.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);
        rewardedAd.loadAd(activity.getResources().getString(R.string.google_video_ads_id),
                new AdRequest.Builder().addTestDevice(activity.getResources().getString(R.string.google_test_id)).build());

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                // A granted reward applies the unlock chosen by applyUnlock's stored flags.
                applyUnlock(activity);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.e("AdsManagement_Java", "onRewardedVideoAdOpened: ");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.e("AdsManagement_Java", "onRewardedVideoStarted: ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e("AdsManagement_Java", "onRewardedVideoAdClosed: ");
                // Starts loading the next ad as soon as one closes, so a later showRewardedAd can
                // find it loaded.
                loadRewardedAd(activity);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.e("AdsManagement_Java", "onRewardedVideoAdLoaded: ");

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.e("AdsManagement_Java", "onRewardedVideoAdLeftApplication: ");
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // A failed load is only logged; rewardedAd stays non-null but unloaded, so
                // showRewardedAd does nothing until another load runs.
                Log.e("AdsManagement_Java", "onRewardedVideoAdFailedToLoad: ");
            }
        });
    }

}
