/*
 * Reports progress as text lines through onMessage and signals the end of the work through
 * onComplete.
 */
package com.obvarex.android.mytracks;

public interface StatusCallback {
    void onMessage(String text);

    void onComplete();
}
