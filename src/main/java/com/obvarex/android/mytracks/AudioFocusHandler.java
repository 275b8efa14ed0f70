/*
 * Forwards every audio focus change to GPL.onAudioFocusChanged, casting the stored service to GPL.
 */
package com.obvarex.android.mytracks;

import android.app.Service;
import android.media.AudioManager;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;
    /**
     * Must be a GPL instance, because onAudioFocusChange casts it before forwarding.
     */
    public final Service service;
    public AudioFocusHandler(Service service, int kind) {
        this.kind = kind;
        this.service = service;
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (kind == 0) GPL.onAudioFocusChanged((GPL) service, focusChange); else GPL.onAudioFocusChanged((GPL) service, focusChange);
    }
}
