/*
 * Formats a float with the given DecimalFormat, appends it and a suffix to the caller's builder,
 * and returns the builder's whole text.
 */
package text;

import java.text.DecimalFormat;

public final class StringHelper {
    private StringHelper() {
    }

    public static String appendFormatted(DecimalFormat format, float value, StringBuilder builder, String suffix) {
        return builder.append(format.format(value)).append(suffix).toString();
    }
}
