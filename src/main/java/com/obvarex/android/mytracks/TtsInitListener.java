/*
 * Forwards the TextToSpeech initialization status (SUCCESS or ERROR) to GPL.onTtsInit, together
 * with the service cast to GPL. Every kind behaves the same, and a service that is not a GPL makes
 * the cast throw ClassCastException.
 */
package com.obvarex.android.mytracks;

import android.app.Service;
import android.speech.tts.TextToSpeech;

public final class TtsInitListener
implements TextToSpeech.OnInitListener {
    public final int kind;
    public final Service service;

    public TtsInitListener(Service service, int n) {
        this.kind = n;
        this.service = service;
    }

    public final void onInit(int n) {
        switch (this.kind) {
            default: {
                GPL.onTtsInit((GPL)this.service, n);
                return;
            }
            case 0: 
        }
        GPL.onTtsInit((GPL)this.service, n);
    }
}
