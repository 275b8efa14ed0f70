/*
 * Single-method callback that receives a saved-state Bundle.
 */
package state.callback;

import android.os.Bundle;

public interface BundleCallback {

    void onBundle(Bundle savedState);
}
