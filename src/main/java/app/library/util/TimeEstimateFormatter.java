/*
 * Formats an estimate in minutes as hour and minute text from the context's resources.
 */
package app.library.util;

import android.content.Context;

import com.dalnotix.android.R;

public final class TimeEstimateFormatter {

    public final Context context;

    public TimeEstimateFormatter(Context context) {
        this.context = context;
    }

    public final String formatEstimate(float estimate) {
        String quantityString;
        int totalMinutes = (int) estimate;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        // The fraction of the estimate is dropped. The minute text is appended only when hours and
        // minutes are both positive. So 150 gives the hour string for 2 followed by the minute
        // string for 30, while 120 and 45 each give the hour string alone, for 2 and for 0.
        if (hours <= 0 || minutes <= 0) {
            quantityString = this.context.getResources().getQuantityString(R.plurals.course_time_estimate_hour, hours, Integer.valueOf(hours));
        } else {
            quantityString = this.context.getResources().getQuantityString(R.plurals.course_time_estimate_hour, hours, Integer.valueOf(hours)) + ' ' + this.context.getResources().getString(R.string.course_time_estimate_min, String.valueOf(minutes));
        }
        return quantityString;
    }
}
