/*
 * Represents one line of a parcel's trace: the time text, the description, whether it is the first
 * entry, and whether the parcel was checked when parsed. getDisplayDate replaces the date part
 * with a "today" or "yesterday" label from string resources when the date falls in the current
 * year and month.
 */
package com.dalvelix.express.common.company;

import com.dalvelix.express.App;
import com.dalvelix.express.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TraceEntry {

    private final String time;
    private final String context;
    private final boolean first;
    private final boolean checked;

    public TraceEntry(String time, String content, boolean first, boolean checked) {
        this.time = time;
        this.context = content;
        this.first = first;
        this.checked = checked;
    }

    public String getTime() {
        return time;
    }

    public String getContext() {
        return context;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isCompleted() {
        return checked;
    }

    public String getDisplayDate() {
        // Takes the text before the first space, or the whole string if it has no space.
        String date = time.split(" ")[0];

        try {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            final Date now = new Date(System.currentTimeMillis());
            final Date day = format.parse(date);

            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);

            final Calendar today = Calendar.getInstance();
            today.setTime(day);

            if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                // Compares day-of-month only within the same year and month. If today is the 15th
                // and the entry is on the 14th, the difference is 1 and the label is yesterday. An
                // entry on the last day of the previous month seen on the 1st keeps the raw date.
                final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - today.get(Calendar.DAY_OF_MONTH);
                if (dayOfMonth == 0) {
                    date = App.getInstance().getString(R.string.txt_today);
                } else if (dayOfMonth == 1) {
                    date = App.getInstance().getString(R.string.txt_yesterday);
                }
            }
        } catch (ParseException e) {
            // An unparseable date falls through and returns the raw date text.
            e.printStackTrace();
        }

        return date;
    }
}
