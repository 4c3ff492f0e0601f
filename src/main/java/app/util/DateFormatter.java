package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates as shown to the user.
 */
public class DateFormatter {

    /**
     * Relative time ("5 min ago") for the last week, the date itself before that.
     */
    public static String format(long millis, Context context) {
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * A profile date answer (yyyy-MM-dd, as the API stores it) in the device's date format; a
     * value in any other form is shown as it is.
     */
    public static String formatDate(String value, Context context) {
        try {
            // Locale.US keeps the parse independent of the device locale; only the output follows
            // the device's format.
            return android.text.format.DateFormat.getDateFormat(context)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
