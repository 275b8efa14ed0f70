/*
 * Keeps one AttributionSource in a final field so it travels as a single value.
 */
package app.platform;

import android.content.AttributionSource;

public final class AttributionHolder {
    public final AttributionSource source;

    public AttributionHolder(AttributionSource attributionSource) {
        this.source = attributionSource;
    }
}
