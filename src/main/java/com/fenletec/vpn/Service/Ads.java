/*
 * Shows a full-screen MoPub interstitial ad behind a progress overlay, and fills a given layout
 * with a MoPub banner. Each method first initializes the MoPub SDK with an ad unit id read from
 * string resources, and builds its ad only inside the initialization callback. In the interstitial
 * flow, both the failure path and the dismissal path close the overlay and call the registered
 * listener's onAdsfinish. A listener should therefore be set with setadsListener before showinters
 * runs.
 */
package com.fenletec.vpn.Service;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.fenletec.vpn.R;

public class Ads {
    Activity activity;
    /**
     * Replaced with a new instance in every showinters call, once the SDK reports initialization
     * finished.
     */
    private MoPubInterstitial mInterstitial;
    /**
     * Overlay created by showinters; only the interstitial's failure or dismissal callbacks close
     * it.
     */
    KProgressHUD hud;
    /**
     * Called directly from the interstitial callbacks, so it must be set before those callbacks
     * fire.
     */
    private adsListener listener;

    public void setadsListener(adsListener eventListener) {
        this.listener = eventListener;
    }

    public Ads(Activity activity) {
        this.activity = activity;
    }

    public void showinters() {
        // The overlay is cancellable, so the user can close it early, yet the ad callbacks still
        // dismiss it and notify the listener afterwards.
        hud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading")
                .setCancellable(true)
                .setDetailsLabel("Please Wait")
                .setMaxProgress(100)
                .show();

        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(activity.getString(R.string.mopubinter));
        configBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        // Creating the ad only after initialization finishes keeps the load from starting against
        // an uninitialized SDK.
        MoPub.initializeSdk(activity, configBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                mInterstitial = new MoPubInterstitial(activity, activity.getString(R.string.mopubinter));
                /**
                 * Start loading ad from MoPub
                 */
                mInterstitial.load();
                mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

                    // The ad is shown as soon as it arrives; the overlay stays up underneath until
                    // the ad is dismissed.
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        /* If interstitial ad has loaded successfully, you can now show the interstitial. */

                        mInterstitial.show();
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        /**
                         * Called when interstitial ad is failed to load.
                         */

                        Log.e("mopuberr", errorCode.toString());
                        // Failure ends the flow just like dismissal, so the caller carries on even
                        // when no ad was shown.
                        hud.dismiss();
                        listener.onAdsfinish();

                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        /* Do not load or show an interstitial in callback to avoid infinite
                         * load-show loop.
                         * Called when interstitial ad is dismissed.
                         */
                        hud.dismiss();
                        listener.onAdsfinish();
                    }
                });


            }
        });

    }

    /**
     * Builds a fresh banner on every call and places it in the given layout.
     */
    public void showBannerAds(LinearLayout mAdViewLayout) {

        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(activity.getString(R.string.mopubbanner));
        configBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        MoPub.initializeSdk(activity, configBuilder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Clearing the layout first leaves a single banner in it after each call, instead
                // of stacking one per call.
                mAdViewLayout
                        .removeAllViews();
                final MoPubView mAdView = new MoPubView(activity);
                mAdView.setAdUnitId(activity.getString(R.string.mopubbanner));
                // MATCH_VIEW sizes the ad to the view that holds it rather than to a fixed banner
                // size.
                mAdView.setAdSize(MoPubView.MoPubAdSize.MATCH_VIEW);
                mAdView.loadAd();
                mAdView.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                        // Failures are only logged, and the empty banner view is still added to
                        // the layout below.
                        Log.e("moPubErrorCode", moPubErrorCode.toString());
                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerExpanded(MoPubView moPubView) {

                    }

                    @Override
                    public void onBannerCollapsed(MoPubView moPubView) {

                    }
                });
                mAdViewLayout.addView(mAdView);

            }
        });
    }

    public static String appid = "", appupdate = "", urlconfig = "https://config.example/json/", statusapp = "";

    /**
     * Notifies the caller once the interstitial flow has ended, whether or not an ad was shown.
     */
    public interface adsListener {
        void onAdsfinish();
    }
}
