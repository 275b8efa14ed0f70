/*
 * Keeps at most one loaded interstitial ad. The loading flag and the ad field are shared with
 * InterstitialLoadCallback and InterstitialFullScreenCallback, which reset them when a load
 * finishes or a shown ad closes. The constructor starts the first load. showAd randomly skips some
 * calls and, when no ad is ready, asks for another one.
 */
package com.obvarex.android.mytracks;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialAdManager {
    public final Activity activity;

    public boolean loading;
    public InterstitialAd ad;
    /**
     * One callback instance is reused for every ad; InterstitialLoadCallback attaches it to each
     * ad it loads.
     */
    public final InterstitialFullScreenCallback callback = new InterstitialFullScreenCallback(this);
    public InterstitialAdManager(Activity context) {
        this.activity = context;
        this.loading = false;
        this.ad = null;
        // Loading begins as soon as the manager is built, so an ad may be ready by the first
        // showAd.
        loadAd();
    }

    // 加载广告的方法
    public void loadAd() {
        if (loading || ad != null) return;// 防止重复加载

        loading = true;
        String adUnitId = activity.getString(R.string.id_ad_unit_interstitial);
        InterstitialAd.load(activity, adUnitId, new AdRequest.Builder().build(), new InterstitialLoadCallback(this));
    }

    public void showAd(double loadingRate) {
        // Math.random() lies in [0, 1), so a loadingRate of 0.3 lets about 30% of calls through,
        // and a rate of 1.0 or more lets every call through.
        if( Math.random() > loadingRate ) {
            Log.d("MyTracks", "InterstitialAd is not shown.---");
            return;
        }
        if (ad != null) {
            Log.d("MyTracks", "showing InterstitialAd---");
            MyApplication.logEvent("InterstitialShow_admob");
            // ad stays set after showing; the full-screen callback clears it when the ad is
            // dismissed or fails to show.
            ad.show(activity);
        } else {
            Log.d("MyTracks", "No InterstitialAd to show---");
            MyApplication.logEvent("InterstitialShow_notLoaded");
            loadAd(); // 当前广告未加载完毕,准备下一个
        }
    }
}
