/*
 * Receives Google Mobile Ads callbacks for one ad placement, chosen by the int given to the
 * constructor, and writes them to the log under the MyTracks tag. Only load failures and load
 * successes produce log output. Click, close and open callbacks do nothing for any kind, and
 * impressions are passed to the AdListener default only for kinds outside 0 to 4.
 */
package com.obvarex.android.mytracks;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class AdLoadListener extends AdListener {
    // Identifies which ad placement this listener belongs to.
    public final int kind;

    public AdLoadListener(final int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void onAdClicked() {
    }

    @Override
    public final void onAdClosed() {
    }

    @Override
    public final void onAdFailedToLoad(final LoadAdError loadAdError) {
        // Kinds 0 to 3 log only the error message. Kind 4 also puts the response info in front of
        // it, separated by a dot. Any other kind reads the error code and does nothing with it, so
        // its failures leave no trace in the log.
        switch (this.kind) {
            case 0:
                Log.e("MyTracks", "onAdFailedToLoad:" + loadAdError.getMessage());
                break;
            case 1:
                Log.e("MyTracks", "onAdFailedToLoad:" + loadAdError.getMessage());
                break;
            case 2:
                Log.e("MyTracks", "onAdFailedToLoad:" + loadAdError.getMessage());
                break;
            case 3:
                Log.e("MyTracks", "onAdFailedToLoad:" + loadAdError.getMessage());
                break;
            case 4:
                Log.e("MyTracks", "onAdFailedToLoad:" + loadAdError.getResponseInfo() + "." + loadAdError.getMessage());
                break;
            default:
                loadAdError.getCode();
                break;
        }
    }

    @Override
    public void onAdImpression() {
        // Kinds 0 to 4 drop the impression here. Every other value falls through to the AdListener
        // default.
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;

            default:
                super.onAdImpression();
                break;
        }
    }

    @Override
    public final void onAdLoaded() {
        // Every known kind writes the same debug line, so the log does not show which placement
        // loaded. Unknown kinds log nothing.
        switch (this.kind) {
            case 0:
                Log.d("MyTracks", "onAdLoaded()---");
                break;
            case 1:
                Log.d("MyTracks", "onAdLoaded()---");
                break;
            case 2:
                Log.d("MyTracks", "onAdLoaded()---");
                break;
            case 3:
                Log.d("MyTracks", "onAdLoaded()---");
                break;
            case 4:
                Log.d("MyTracks", "onAdLoaded()---");
                break;

            default:
                break;
        }
    }

    @Override
    public final void onAdOpened() {
    }

}
