/*
 * Receives the result of a load started by InterstitialAdManager.loadAd and writes it into the
 * manager's shared loading and ad fields.
 */
package com.obvarex.android.mytracks;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

// Interstitial Ad Callbacks
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialAdManager manager;

    public InterstitialLoadCallback(InterstitialAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        Log.d("MyTracks", "Admob Interstitial: onAdLoaded---");
        // Clearing loading lets later loadAd calls go ahead again.
        manager.loading = false;
        manager.ad = interstitialAd;
        // Attaching the manager's callback means dismissal or a failure to show clears ad and
        // starts the next load.
        interstitialAd.setFullScreenContentCallback(manager.callback);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        Log.d("MyTracks", "Admob Interstitial: onAdFailedToLoad---");
        manager.loading = false;
        // No retry happens here; the next attempt comes when showAd finds no ad and calls loadAd.
        manager.ad = null;
    }
}
