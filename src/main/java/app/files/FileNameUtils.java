package app.files;

/** File names made from route names (export files). */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /** The name with the characters that file systems refuse replaced by '_'; "MyTrack" when nothing is left. */
    public static String toFileName(String name) {
        String s = name == null ? "" : name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        return s.isEmpty() ? "MyTrack" : s;
    }
}
