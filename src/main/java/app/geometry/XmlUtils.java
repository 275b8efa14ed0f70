/*
 * Provides static helpers for XML text: wrapping text in CDATA, formatting epoch milliseconds as a
 * UTC timestamp, building a track name from a title, and parsing dateTime strings into epoch
 * milliseconds. Parsing reads the date and seconds with secondsFormat, then matches the rest of
 * the string against timezonePattern to get an optional fraction and offset. Both shared formats
 * are set to UTC once, in the static initializer.
 */
package app.geometry;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class XmlUtils {

    public static final SimpleDateFormat millisFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US
    );

    public static final SimpleDateFormat secondsFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss", Locale.US
    );

    /**
     * Group 1 is the fractional seconds with their leading dot, group 2 is the sign, and groups 3
     * and 4 are the two-digit hours and minutes. An empty remainder also matches and is taken as
     * UTC.
     */
    public static final Pattern timezonePattern = Pattern.compile(
            "^(\\.\\d+)?(?:Z|([+-])(\\d{2}):(\\d{2}))?$"
    );

    static {
        // Both formats must use UTC: formatUtc appends a literal Z, and parseDateTime reads the
        // clock time as UTC before applying the offset itself.
        millisFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static String wrapCdata(String body) {
        if (body == null || body.isEmpty()) {
            return "<![CDATA[]]>";
        }
        // Split any "]]>" inside the text across two CDATA sections
        body = body.replace("]]>", "]]]]><![CDATA[>");
        // For example, a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back as
        // a]]>b.
        return "<![CDATA[" + body + "]]>";
    }

    public static String formatUtc(long timeUtc) {
        return millisFormat.format(timeUtc);
    }

    public static String toTrackName(String title) {
        // A null or empty title gives plain MyTrack. For example, " my/trip.1 " gives
        // MyTrack_my_trip_1.
        String trackName = "MyTrack";
        if (title != null && !title.isEmpty()) {
            trackName += "_" + title.trim()
                    .replace("/", "_")
                    .replace(".", "_")
                    .replace("\"", "'")
                    .replace(" ", "_");
        }
        return trackName;
    }

    public static long parseDateTime(String value) {
        // The ParsePosition lets parsing stop after the seconds and not fail on trailing text. Its
        // index then marks where the remainder starts.
        ParsePosition position = new ParsePosition(0);
        Date date = secondsFormat.parse(value, position);
        if (date == null) {
            throw new IllegalArgumentException(
                    "Invalid XML dateTime value: " + value
                            + " (at position " + position.getErrorIndex() + ")"
            );
        }
        String rest = value.substring(position.getIndex());
        Matcher matcher = timezonePattern.matcher(rest);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid XML dateTime value: " + value);
        }
        long time = date.getTime();
        String fraction = matcher.group(1);
        if (fraction != null) {
            // The fraction becomes whole milliseconds with the rest cut off: .25 adds 250, and
            // .1234 adds 123.
            time += new BigDecimal(fraction).movePointRight(3).longValue();
        }
        String sign = matcher.group(2);
        String hour = matcher.group(3);
        String minute = matcher.group(4);
        if (sign != null && hour != null && minute != null) {
            boolean plus = sign.equals("+");
            int hours = Integer.parseInt(hour);
            int minutes = Integer.parseInt(minute);
            // Offsets larger than 14 hours, or with more than 59 minutes, are rejected.
            if (hours > 14 || minutes > 59) {
                throw new IllegalArgumentException("Bad timezone: " + value);
            }
            // The inversion is intentional, to have UTC - offset
            long offset = (hours * 60L + minutes) * 60000L;
            // For example, 10:00:00+02:00 gives an offset of 7,200,000 ms, which is subtracted to
            // reach 08:00:00 UTC.
            time += plus ? -offset : offset;
        }
        return time;
    }

}
