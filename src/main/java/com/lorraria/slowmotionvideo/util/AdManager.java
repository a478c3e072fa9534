/*
 * Serves ads from two networks, the Facebook Audience Network SDK and Google Mobile Ads, to any
 * activity of the app. Interstitials are loaded ahead of time into static fields by
 * loadAdmobInterstitial and loadFacebookInterstitial, which reload themselves after an ad closes.
 * showInterstitialAd later reads those fields and shows an ad only if it is already loaded,
 * picking the network from values kept in preferences through PrefsHelper. Native and native
 * banner ads are requested into static fields, and their load callbacks inflate a layout into the
 * caller's container through populateNativeAd or populateNativeBannerAd. Every loader except the
 * two interstitial ones first checks isNetworkConnected.
 */
package com.lorraria.slowmotionvideo.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ocean.slowmotionvideomaker.slowmotioncamera.R;
import com.lorraria.slowmotionvideo.utility.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdManager {
    /**
     * Shared by all activities and set by loadAdmobInterstitial, which runs again each time a
     * shown ad closes. Null until the first load, so showInterstitialAd skips AdMob until then.
     */
    public static com.google.android.gms.ads.InterstitialAd admobInterstitial;
    /**
     * Latest native ad requested by loadNativeAd; its listener compares the loaded ad against this
     * field, so a newer request makes callbacks from older ones do nothing.
     */
    public static NativeAd facebookNativeAd;
    /**
     * Latest native banner ad requested by loadNativeBannerAd, guarded the same way as
     * facebookNativeAd.
     */
    public static NativeBannerAd facebookNativeBannerAd;
    /**
     * Set by loadFacebookInterstitial and recreated after each dismissal; null until the first
     * load.
     */
    public static InterstitialAd facebookInterstitial;


    /**
     * Uses a fresh Random on each call, so max 3 gives 0, 1 or 2 with equal chance. A max of 0 or
     * less makes nextInt throw IllegalArgumentException.
     */
    public static int getRandomNumber(int max) {
        //max is exclusive and min is inclusive
        Log.e("MobileAdsclass", "getRandomNumber:max " + max);
        Random random = new Random();
        int no = random.nextInt(max);
        Log.e("MobileAdsclass", "getRandomNumber:no " + no);
        return no;
    }

    /**
     * Shows at most one interstitial, and only on a random share of calls. With stored priority p
     * (3 when unset), an ad is tried when getRandomNumber(p) returns 0, which is about one call in
     * p. The stored extra parameter then picks the network: 0 alternates, 1 uses AdMob only and 2
     * uses Facebook only. Any other value, including the unset default of -1, shows nothing.
     */
    public static void showInterstitialAd(Activity activity) {
        PrefsHelper prefsHelper = new PrefsHelper(activity);
        // Short-circuit order means no random draw is made while offline. With p = 1, nextInt(1)
        // is always 0, so every connected call passes.
        if (isNetworkConnected(activity) && getRandomNumber(prefsHelper.getInt(AppConfig.priorityKey, 3))
                == 0) {
            if (prefsHelper.getInt(AppConfig.extraParameterKey, -1) == 0) {
                // The stored type names the network to show now, and it is flipped before showing:
                // google shows AdMob and stores facebook for the next turn. The flip happens even
                // when that network's ad is not loaded, so that turn passes with no ad. A missing
                // type returns PrefsHelper's default, which matches neither value, so nothing is
                // shown and nothing is stored.
                if (prefsHelper.getString(AppConfig.typeKey).equals(AppConfig.googleValue)) {
                    prefsHelper.putString(AppConfig.typeKey,
                            AppConfig.facebookValue);
                    if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                        // The keyboard is hidden before the full-screen ad covers the activity.
                        AdManager.hideKeyboard(activity);
                        admobInterstitial.show();
                    }
                } else if (prefsHelper.getString(AppConfig.typeKey).equals(AppConfig.facebookValue)) {
                    prefsHelper.putString(AppConfig.typeKey,
                            AppConfig.googleValue);
                    if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                        AdManager.hideKeyboard(activity);
                        facebookInterstitial.show();
                    }

                }

            } else if (prefsHelper.getInt(AppConfig.extraParameterKey, -1) == 1) {
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    AdManager.hideKeyboard(activity);
                    admobInterstitial.show();
                }
            } else if (prefsHelper.getInt(AppConfig.extraParameterKey, -1) == 2) {
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    AdManager.hideKeyboard(activity);
                    facebookInterstitial.show();
                }
            }

        }

    }

    /**
     * Requests a new native banner ad into facebookNativeBannerAd, replacing any earlier one;
     * offline, nothing happens. The container is shown and filled only when this request's ad
     * loads, and an error leaves it as it was.
     */
    public static void loadNativeBannerAd(Activity activity, final LinearLayout nativeBannerAdContainer) {
        if (isNetworkConnected(activity)) {
            facebookNativeBannerAd = new NativeBannerAd(activity, activity.getResources().getString(R.string.fb_native_banner_id));
            facebookNativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                    // Ad error callback
                    Log.e("MobileAdsclass", "Native ad failed to load: " + error.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.d("MobileAdsclass", "Native ad is loaded and ready to be displayed!");
                    // Skip if a newer ad has replaced this one
                    if (facebookNativeBannerAd == null || facebookNativeBannerAd != ad) {
                        return;
                    }
                    nativeBannerAdContainer.setVisibility(View.VISIBLE);
                    // The field is passed here, and at this point it is the same object as ad.
                    populateNativeBannerAd(facebookNativeBannerAd, activity, nativeBannerAdContainer);
                }


                @Override
                public void onAdClicked(Ad ad) {
                    // Native ad clicked
                    Log.d("MobileAdsclass", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                    Log.d("MobileAdsclass", "Native ad impression logged!");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                    Log.e("MobileAdsclass", "Native ad finished downloading all assets.");
                }
            });
            // Loading runs asynchronously, and its results arrive through the listener set above.
            facebookNativeBannerAd.loadAd();
        }

    }

    /**
     * Adds a new AdMob banner of the given size to adsTemplate and starts loading it. Each call
     * appends another AdView, and offline nothing is added. The view is attached before loading,
     * so it is in the layout whether or not the request succeeds.
     */
    public static void loadBannerAd(Activity activity, LinearLayout adsTemplate,
                                    AdSize adSize) {
        if (isNetworkConnected(activity)) {
            AdView adview = new AdView(activity);
            adview.setAdSize(adSize);
            adview.setAdUnitId(activity.getResources().getString(R.string.google_banner_ads_id));

            adsTemplate.addView(adview);
            AdRequest adRequest = new AdRequest.Builder().build();
            adview.loadAd(adRequest);
        }
    }

    /**
     * Same flow as loadNativeBannerAd for a full native ad. A new request replaces
     * facebookNativeAd, and nativeAdLayout is shown and filled by populateNativeAd only when this
     * request's ad loads.
     */
    public static void loadNativeAd(Activity activity, NativeAdLayout nativeAdLayout) {
        if (isNetworkConnected(activity)) {
            facebookNativeAd = new NativeAd(activity, activity.getResources().getString(R.string.fb_native_id));
            facebookNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("MobileAdsclass", "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                    Log.d("MobileAdsclass", "Native ad impression logged!");
                }

                @Override
                public void onMediaDownloaded(Ad ad) {

                    Log.e("MobileAdsclass", "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("MobileAdsclass", "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("MobileAdsclass",
                            "Native ad is loaded and ready to be displayed!");
                    // Skip if a newer ad has replaced this one
                    if (facebookNativeAd == null || facebookNativeAd != ad) {
                        return;
                    }
                    nativeAdLayout.setVisibility(View.VISIBLE);
                    populateNativeAd(facebookNativeAd, activity, nativeAdLayout);

                }


            });

            facebookNativeAd.loadAd();
        }

    }


    /**
     * Fills nativeAdLayout with views for a loaded native ad. The ad is first unregistered from
     * any views it was bound to. The facebook_native layout is then inflated without attaching and
     * added by hand, so each call appends another copy to nativeAdLayout. Only the title and the
     * call-to-action button react to clicks; the media and icon views are handed to the SDK
     * separately.
     */
    public static void populateNativeAd(
            NativeAd ad, Activity activity, NativeAdLayout nativeAdLayout
    ) {
        ad.unregisterView();


        LayoutInflater inflater = LayoutInflater.from(activity);

        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.facebook_native, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        // Add the AdChoices icon
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The container is cleared before the options view goes in at index 0, so repeated
        // population never stacks more than one.
        AdOptionsView adOptionsView = new AdOptionsView(activity, ad, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);


    }

    /**
     * Banner counterpart of populateNativeAd. It inflates facebook_native_banner into adContainer,
     * adds the AdChoices icon, fills the text fields and registers the container with the icon
     * view, making the title and button clickable. Each call appends another inflated view to
     * adContainer.
     */
    public static void populateNativeBannerAd(
            NativeBannerAd ad, Activity activity, LinearLayout adContainer
    ) {
        ad.unregisterView();
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout nativeBannerAdContainer = (LinearLayout) inflater.inflate(R.layout.facebook_native_banner, adContainer, false);
        adContainer.addView(nativeBannerAdContainer);

        // Add the AdChoices icon
        RelativeLayout adChoicesContainer = nativeBannerAdContainer.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(activity, ad, true);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = nativeBannerAdContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = nativeBannerAdContainer.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = nativeBannerAdContainer.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = nativeBannerAdContainer.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = nativeBannerAdContainer.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        ad.registerViewForInteraction(
                nativeBannerAdContainer, nativeAdIconView, clickableViews);


    }

    /**
     * Creates a new AdMob interstitial in admobInterstitial and starts loading it, with the
     * configured test device added to the request; no connectivity check is made here. When a
     * shown ad closes, the listener calls this method again with the same activity, which starts a
     * fresh request for the next showInterstitialAd call.
     */
    public static void loadAdmobInterstitial(Activity activity) {
        admobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
        admobInterstitial.setAdUnitId(activity.getResources().getString(R.string.admob_fullscreen_id));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(activity.getResources().getString(R.string.google_test_id))
                .build();
        admobInterstitial.loadAd(adRequest);
        admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("MobileAdsclass", "onAdLoaded: ");
            }

            @Override
            public void onAdFailedToLoad(int error) {
                Log.e("MobileAdsclass", "onAdFailedToLoad: " + error);
            }

            @Override
            public void onAdOpened() {
                Log.e("MobileAdsclass", "onAdOpened: ");
            }

            @Override
            public void onAdClosed() {
                Log.e("MobileAdsclass", "onAdClosed: ");
                loadAdmobInterstitial(activity);
            }

            @Override
            public void onAdLeftApplication() {
                Log.e("MobileAdsclass", "onAdLeftApplication: ");
            }

            @Override
            public void onAdClicked() {
                Log.e("MobileAdsclass", "onAdClicked: ");
            }
        });
    }

    /**
     * Facebook counterpart of loadAdmobInterstitial. It replaces facebookInterstitial with a new
     * ad, registers the test device and starts loading. Each dismissal triggers another call, so
     * every shown ad is followed by a new request.
     */
    public static void loadFacebookInterstitial(Activity activity) {
        facebookInterstitial =
                new InterstitialAd(activity, activity.getResources().getString(R.string.fb_fullscreen_id));
        // AdSettings is static, so this test device stays registered for later Facebook requests
        // as well.
        AdSettings.addTestDevice(activity.getResources().getString(R.string.fb_test_id));
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback


                Log.e("MobileAdsclass", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback


                Log.e("MobileAdsclass", "Interstitial ad dismissed.");
                loadFacebookInterstitial(activity);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback


                Log.e("MobileAdsclass",
                        "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

                Log.d("MobileAdsclass",
                        "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback


                Log.d("MobileAdsclass", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback


                Log.d("MobileAdsclass", "Interstitial ad impression logged!");
            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * Hides the soft keyboard for the activity's window, found through the root of the content
     * view. The window token check skips the call when that view is not yet attached to a window.
     */
    public static void hideKeyboard(Activity activity) {
        View v = activity.findViewById(android.R.id.content).getRootView();

        if (v.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getRootView().getWindowToken(), 0);
        }
    }


    /**
     * True only when an active network is fully connected. A network that is still connecting
     * counts as offline here, unlike AppConfig.isNetworkAvailable.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
