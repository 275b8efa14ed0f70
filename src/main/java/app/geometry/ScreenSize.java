/*
 * Holds an immutable value of pixel width, pixel height and display density, built directly or
 * read from an Android context's display metrics. Equality and hashing use all three fields.
 * equals compares density with ==, while hashCode uses its bit pattern. toString lists the values
 * under placeholder labels.
 */
package app.geometry;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenSize {

    public final int width;
    public final int height;
    public final float density;

    public ScreenSize(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /**
     * The values come from the context's resources: widthPixels and heightPixels are pixel counts,
     * and density is the scale factor.
     */
    public static ScreenSize fromContext(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels, metrics.density);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ScreenSize) {
            ScreenSize that = (ScreenSize) obj;
            return width == that.width
                    && height == that.height
                    && density == that.density;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier chain; for example, width 1080 and height 1920 give
        // 31*1080+1920 = 35400 before the density bits are mixed in.
        int result = width;
        result = 31 * result + height;
        result = 31 * result + Float.floatToIntBits(density);
        return result;
    }

    @Override
    public final String toString() {
        Object[] fieldValues = new Object[] { width, height, density };
        // Splitting on semicolons gives three labels, matched by index to fieldValues. For
        // example, 1080, 1920 and 2.0 print as ScreenSize[a=1080, b=1920, c=2.0].
        String fieldsList = "a;b;c";
        String[] fieldsNames;
        if (fieldsList.length() == 0) {
            fieldsNames = new String[0];
        } else {
            fieldsNames = fieldsList.split(";");
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ScreenSize.class.getSimpleName());
        stringBuilder.append("[");
        for (int i = 0; i < fieldsNames.length; ++i) {
            stringBuilder.append(fieldsNames[i]);
            stringBuilder.append("=");
            stringBuilder.append(fieldValues[i]);
            // The separator goes only between entries, so there is no trailing comma before the
            // closing bracket.
            if (i != fieldsNames.length - 1) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
