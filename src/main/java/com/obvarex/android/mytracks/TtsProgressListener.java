/*
 * Reacts to text-to-speech progress for the GPL service, and its behaviour depends on mode. In
 * mode 0, a finished utterance shuts the engine down and abandons audio focus. Other modes keep
 * the engine and release focus through GPL.runReleaseAudioFocus when an utterance finishes or
 * fails, and also when it is stopped in modes 1 and 2. The service must be a GPL whenever a branch
 * that casts it runs.
 */
package com.obvarex.android.mytracks;

import android.app.Service;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

public final class TtsProgressListener extends UtteranceProgressListener {

    // Selects which service variant this listener reports to.
    public final int mode;

    public final Service service;

    public TtsProgressListener(final Service service0, final int i) {
        super();
        this.mode = i;
        this.service = service0;

    }

    @Override
    public final void onDone(final String msg) {
        switch (this.mode) {
            case 0: {
                Log.d("MyTracks", "tts finished, shutdown.---");
                final GPL gpl = (GPL) this.service;
                // The engine is shut down before focus is abandoned with GPL's own focus-change
                // listener. A TextToSpeech object cannot speak again after shutdown.
                GPL.getTts(gpl)
                    .shutdown();
                GPL.getAudioManager(gpl)
                    .abandonAudioFocus(
                        GPL.getAudioFocusChangeListener(gpl));
                break;
            }
            case 1: {
                // Mode 1 and every mode other than 0 keep the engine alive and only give audio
                // focus back.
                Log.d("MyTracks", "语音播报完毕，连接保持中...");

                GPL.runReleaseAudioFocus((GPL) this.service);
                break;
            }
            default: {
                Log.d("MyTracks", "语音播报完毕，连接保持中...");

                GPL.runReleaseAudioFocus((GPL) this.service);
                break;
            }
        }
    }

    @Override
    public final void onError(final String utteranceId) {
        switch (this.mode) {
            // Mode 0 does nothing on error, so focus is not released on that path.
            case 0:
                break;
            case 1: {
                Log.e("MyTracks", "语音出错，释放焦点...");
                GPL.runReleaseAudioFocus((GPL) this.service);
                break;
            }

            default: {
                Log.e("MyTracks", "语音出错，释放焦点...");

                GPL.runReleaseAudioFocus((GPL) this.service);
                break;
            }
        }
    }

    @Override
    public final void onStart(final String utteranceId) {
        switch (this.mode) {
            case 0:
                break;
            case 1: {
                Log.d("MyTracks", "开始播报: " + utteranceId);
                break;
            }

            default: {
                Log.d("MyTracks", "开始播报: " + utteranceId);
                break;
            }
        }
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public void onStop(String str, boolean z) {
        // Any mode other than 1 or 2, mode 0 included, falls to the superclass default, so a
        // stopped utterance does not release focus in those modes.
        switch (this.mode) {
            case 1: {
                Log.e("MyTracks", "语音停止，释放焦点...");
                GPL.runReleaseAudioFocus((GPL) this.service);
                break;
            }

            case 2: {
                Log.e("MyTracks", "语音停止，释放焦点...");

                GPL.runReleaseAudioFocus((GPL) this.service);
                break;
            }

            default:
                super.onStop(str, z);
                break;
        }
    }


    private final void handleSpeechStatus(final String str) {
    }

    private final void handleSpeechText(final String str) {
    }
}
