/*
 * Reacts to a shown interstitial closing or failing to show by clearing the manager's ad and
 * starting the next load.
 */
package com.obvarex.android.mytracks;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class InterstitialFullScreenCallback extends FullScreenContentCallback {
    public final InterstitialAdManager manager;

    public InterstitialFullScreenCallback(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // 当广告显示完毕后，加载下一个广告
        Log.d("MyTracks", "onAdDismissedFullScreenContent---");
        // ad must be cleared first, because loadAd returns early while an ad is still held.
        manager.ad = null;
        manager.loadAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        Log.d("MyTracks", "onAdFailedToShowFullScreenContent---");
        // A failed ad is dropped the same way, so loadAd can fetch a replacement.
        manager.ad = null;
        manager.loadAd();
    }
}
