/*
 * Turns a millisecond span into text with the hr/hrs and min/mins string resources. Spans under a
 * minute always read as one minute. Otherwise whole hours come first, and the remaining minutes
 * are rounded up.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.binder.R;

public class DurationFormatter {

    public static String formatDuration(Context context, long timeDiff) {
        String result = "";

        StringBuffer res = new StringBuffer();
        if (timeDiff < 60 * 1000) {
            res.append(context.getString(R.string._min, 1));
            result = res.toString();
        } else if (timeDiff >= 1000) {

            long hour = timeDiff / (60 * 60 * 1000);
            if (hour > 0) {
                // remove hour
                timeDiff -= hour * 60 * 60 * 1000;
                if (hour > 1) {
                    res.append(context.getString(R.string._hrs, hour));
                } else {
                    res.append(context.getString(R.string._hr, hour));
                }
                res.append(' ');
            }
            // Partial minutes round up: 3,660,001 ms leaves 60,001 ms after one hour, giving 2
            // mins. An exact 3,600,000 ms leaves 0 and appends the 0-minute string.
            long min = (timeDiff % (60 * 1000)) == 0l ? timeDiff / (60 * 1000)
                    : (timeDiff / (60 * 1000) + 1l);
            if (min > 0) {

                if (min > 1) {
                    res.append(context.getString(R.string._mins, min));
                } else {
                    res.append(context.getString(R.string._min, min));
                }
            } else {
                res.append(context.getString(R.string._min, 0));
            }
            result = res.toString();
        }

        return result;
    }
}
