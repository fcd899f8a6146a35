/*
 * Picks a unit by testing the elapsed milliseconds against thresholds in rising order and hands
 * the truncated count to the matching FuzzyDateMessages method, taking the singular method when
 * the count is one. The reference moment is fixed at construction, so one formatter words every
 * date against the same now.
 */
package ro.galteria.fuzzy;

import java.util.Calendar;

/**
 * Words the time between a past moment and a reference "now" in the largest whole unit that fits,
 * e.g. "3 hours ago". Moments at or after now count as one second ago.
 */
public class FuzzyDateFormatter
{
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    /**
     * Months and years are fixed spans of 30 and 365 days, so real calendar lengths and leap years
     * are ignored.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    private final Calendar now;
    private final FuzzyDateMessages messages;

    public FuzzyDateFormatter(Calendar now, FuzzyDateMessages messages)
    {
        this.now = now;
        this.messages = messages;
    }

    public String timeAgo(Calendar date)
    {
        // Negative when the date is after now; that lands in the first branch, where the division
        // gives zero or less.
        long elapsed = now.getTimeInMillis() - date.getTimeInMillis();

        if (elapsed < MINUTE)
        {
            int seconds = (int) (elapsed / SECOND);
            // A count of zero or below, such as 400 ms elapsed or a future date, is worded as one
            // second.
            return seconds <= 1 ? messages.oneSecondAgo() : messages.someSecondsAgo(seconds);
        }
        if (elapsed < HOUR)
        {
            int minutes = (int) (elapsed / MINUTE);
            return minutes == 1 ? messages.oneMinuteAgo() : messages.someMinutesAgo(minutes);
        }
        if (elapsed < DAY)
        {
            int hours = (int) (elapsed / HOUR);
            return hours == 1 ? messages.oneHourAgo() : messages.someHoursAgo(hours);
        }
        if (elapsed < WEEK)
        {
            int days = (int) (elapsed / DAY);
            return days == 1 ? messages.oneDayAgo() : messages.someDaysAgo(days);
        }
        if (elapsed < MONTH)
        {
            // Only 7 to 29 days reach here, so the count runs from 1 to 4: 20 days gives 20 / 7 =
            // 2 weeks.
            int weeks = (int) (elapsed / WEEK);
            return weeks == 1 ? messages.oneWeekAgo() : messages.someWeeksAgo(weeks);
        }
        if (elapsed < YEAR)
        {
            // Counts run from 1 to 12: 364 days gives 364 / 30 = 12 months.
            int months = (int) (elapsed / MONTH);
            return months == 1 ? messages.oneMonthAgo() : messages.someMonthsAgo(months);
        }
        // Truncates as well: 729 days gives 729 / 365 = 1 year.
        int years = (int) (elapsed / YEAR);
        return years == 1 ? messages.oneYearAgo() : messages.someYearsAgo(years);
    }
}
