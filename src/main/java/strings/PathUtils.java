package strings;

// Builds the conditions of TrackDatabase's queries from a column prefix such as " _id=" and a number
public final class PathUtils {
    private PathUtils() {
    }

    public static String buildIdCondition(long value, String prefix) {
        return prefix + value;
    }

    public static String buildRouteTypeCondition(int routeType, String prefix) {
        return prefix + routeType;
    }

    // The caller appends the upper bound
    public static StringBuilder buildRangeCondition(String lowerPrefix, String upperPrefix, long lowerValue) {
        return new StringBuilder(lowerPrefix).append(lowerValue).append(upperPrefix);
    }

    // Logs a search's result count after its label (main.SharedRouteFilter)
    public static void logResults(int count, String tag, StringBuilder label) {
        android.util.Log.d(tag, label.append(count).toString());
    }
}
