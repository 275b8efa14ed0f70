/*
 * Shows a snackbar when a map feature is clicked. Kind 0 reads the feature's "title" property and
 * any other kind reads "name". A missing property, or one that becomes empty after sanitizing,
 * shows nothing. The host's activity must be a MainActivity5 for the cast to succeed.
 */
package com.obvarex.android.mytracks.layer;

import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.obvarex.android.mytracks.TrackUtils;
import com.obvarex.android.mytracks.main.MainActivity5;

public final class LayerMessageHandler implements Layer.OnFeatureClickListener {
    public final LayerHelper host;
    public final int kind;

    public LayerMessageHandler(LayerHelper host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onFeatureClick(Feature resultMessage) {
        switch (kind) {
            case 0:
                String mainMessage = resultMessage.getProperty("title");
                if (mainMessage != null) {
                    // The sanitized copy is only used to test for emptiness; the snackbar receives
                    // the raw property value.
                    String cleanMsg = TrackUtils.sanitizeForExport(mainMessage);
                    if (!cleanMsg.isEmpty()) {
                        ((MainActivity5) host.activity).showMessageWithSnackBar(resultMessage.getProperty("title"));
                    }
                }
                break;
            default:
                String nameMessage = resultMessage.getProperty("name");
                if (nameMessage != null) {
                    String cleanMsg = TrackUtils.sanitizeForExport(nameMessage);
                    if (!cleanMsg.isEmpty()) {
                        ((MainActivity5) host.activity).showMessageWithSnackBar(resultMessage.getProperty("name"));
                    }
                }
                break;
        }
    }
}
