package dates;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public final class DateFormatter {
    private DateFormatter() {
    }

    // The date in the user's locale and date setting
    public static String formatDate(Context context, long millis) {
        return DateFormat.getDateFormat(context).format(new Date(millis));
    }
}
