package text;

// Joins two parts of a name or a query condition (an export file's title and its extension, " _id = " and an id)
public final class PathUtils {
    private PathUtils() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
