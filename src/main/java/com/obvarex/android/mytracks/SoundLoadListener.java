/*
 * Forwards each SoundPool load-complete event, with the sample id and status (0 on success), to
 * GPL.onSoundPoolLoaded. Every kind behaves the same way.
 */
package com.obvarex.android.mytracks;

import android.media.SoundPool;

public final class SoundLoadListener
implements SoundPool.OnLoadCompleteListener {
    public final int kind;

    public SoundLoadListener(int n) {
        this.kind = n;
    }

    public final void onLoadComplete(SoundPool soundPool, int n, int n2) {
        switch (this.kind) {
            default: {
                GPL.onSoundPoolLoaded(soundPool, n, n2);
                return;
            }
            case 0: 
        }
        GPL.onSoundPoolLoaded(soundPool, n, n2);
    }
}
