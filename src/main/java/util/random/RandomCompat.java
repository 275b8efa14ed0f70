/*
 * Chooses the shared RandomSource once, when the class loads: the legacy source when the known API
 * level is below 34, otherwise the modern one, including when the level is null.
 */
package util.random;

import util.random.modern.ModernRandomSource;
import util.sdk.SdkVersion;

public abstract class RandomCompat {

    public static final RandomSource IMPL;

    public RandomCompat() {
    }

    public RandomCompat(int unused) {
    }

    static {
        Integer apiLevel = SdkVersion.apiLevel;
        if (apiLevel != null && apiLevel < 34) {
            IMPL = new LegacyRandomSource();
        } else {
            IMPL = new ModernRandomSource();
        }
    }
}
