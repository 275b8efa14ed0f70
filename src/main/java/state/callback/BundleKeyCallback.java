/*
 * Callback that receives a saved-state Bundle together with a String key.
 */
package state.callback;

import android.os.Bundle;

public interface BundleKeyCallback {
    void onBundleKey(Bundle savedState, String key);
}
