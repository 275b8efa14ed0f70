// Working replacement of the date-time picker library's listener (the library is not served): told the chosen date and time.
package datetimepicker;

import java.util.Date;

public interface DateTimeListener {
    void onDateTimeSet(Date date);

    default void onDateTimeCancel() {
    }
}
