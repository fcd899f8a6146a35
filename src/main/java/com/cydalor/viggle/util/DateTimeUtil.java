package com.cydalor.viggle.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Class for date time util which is commonly used in the app.
 */
public class DateTimeUtil {

    private static int sTimeDiffFromNTP;
    private static long sLastTimeNTPChecked;

    /**
     * Method to format the {@code date} into the {@link DateFormat} given
     *
     * @param dateFormat    The date format in which the date needs to be formatted
     * @param date          The date object to format
     * @param useDefaultTZ  {@code true} if default timezone should be considered
     * @return              The formatted date string on success or null
     */
    public static String formatDate(DateFormat dateFormat, Date date, boolean useDefaultTZ) {

        if (date == null) {
            return null;
        }

        String dateString = null;
        try {
            // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
            // Locale.ENGLISH keeps digits and month names the same on every device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat.format, Locale.ENGLISH);
            // With useDefaultTZ false the text is in GMT. parseDate must be called with the same
            // flag to read the text back to the same instant.
            simpleDateFormat.setTimeZone(
                    useDefaultTZ ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
            dateString = simpleDateFormat.format(date);
        } catch (IllegalArgumentException e) {
            ViggleLog.logErrorWithCause(DateTimeUtil.class.getSimpleName(),
                    "Error while formatting date in format: "+ dateFormat.format, e);
        }
        return dateString;
    }

    /**
     * Each constant carries a SimpleDateFormat pattern shared by formatDate and parseDate.
     */
    public enum DateFormat {

        FULL_DATE_FULL_TIME("yyyy-MM-dd HH:mm:ss");

        public final String format;

        DateFormat(String format) {
            this.format = format;
        }
    }

    /**
     * Method to get the {@link Date} object from the day, month and year values
     *
     * @param day   The day value to construct the date object
     * @param month The month value to construct the date object
     * @param year  The year value to construct the date object
     * @return      The Date object for the above specified values
     * @throws IllegalArgumentException If any of the {@code day}, {@code month}
     *  or {@code year} is empty or not a number
     */
    public static Date getDate(String day, String month, String year) throws IllegalArgumentException {

        if (TextUtils.isEmpty(day)) {
            throw new IllegalArgumentException("Day for the date is empty");
        }
        if (TextUtils.isEmpty(month)) {
            throw new IllegalArgumentException("Month for the date is empty");
        }
        if (TextUtils.isEmpty(year)) {
            throw new IllegalArgumentException("Year for the date is empty");
        }

        try {
            // Gregorian calendar in the device's default time zone.
            Calendar calendar = Calendar.getInstance(Locale.US);
            // Calendar months are zero-based, so month "0" is January. The calendar is lenient, so
            // out-of-range values roll over: day "30", month "1", year "2015" gives March 2, 2015.
            // Hour, minute and second keep the current time of day from getInstance.
            calendar.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
            return calendar.getTime();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Illegal value for the date is passed", e);
        }
    }

    /**
     * Method to retrieve the string for the Date object given
     *
     * @param date  The date object
     * @return      The string value of that date object
     */
    public static String getDateString(Date date) {

        if (date == null) {
            return null;
        }

        // Uses the device's default time zone, e.g. "Mar 09, 2015".
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
        return sdf.format(date);
    }

    /**
     * Method to get Date object back from the Chinese formatted string value
     *
     * @param dateString    The Chinese formatted string value
     * @return              The Date object for the given Chinese string value
     */
    public static Date getChineseDate(String dateString) {

        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        try {
            // Parsed in the device's default time zone, as getChineseDateString formats, so
            // "2015-03-09" becomes local midnight on that day.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            return formatter.parse(dateString);
        } catch (IllegalArgumentException | ParseException e) {
            return null;
        }
    }

    /**
     * Method to get the Chinese formatted string value for the Date object given
     *
     * @param date  The date object
     * @return      The Chinese formatted string value
     */
    public static String getChineseDateString(Date date) {

        if (date == null) {
            return null;
        }

        try {
            // Formats in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Method to return the date object from the date string in the format - "yyyy-MM-dd'T'HH:mm:ss.S'Z'"
     *
     * @param rawDate   The date string in the format - "yyyy-MM-dd'T'HH:mm:ss.S'Z'"
     * @return          The date object or null on any failure
     */
    public static Date getDateFromRawDate(String rawDate) {

        if (TextUtils.isEmpty(rawDate)) {
            return null;
        }

        try {
            // First form: a literal 'Z' suffix read as GMT, e.g. "2015-03-09T16:30:00.5Z". The
            // digits after the dot are read as a millisecond count.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'S'Z'", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return formatter.parse(rawDate);
        } catch (Exception e) { // If parsing with the above format fails, try with another
            try {
                // Second form carries its own offset, e.g. "2015-03-09T16:30:00.000+0000". The
                // offset in the text fixes the instant, so no time zone is set.
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
                return formatter.parse(rawDate);
            } catch (ParseException ex) {
                return null;
            }
        }
    }

    /**
     * Method to retrieve a Date object from the string with only date and time digits - "yyyy-MM-dd'T'HH:mm'Z'"
     *
     * @param dateToParse   The date string from which Date object need to be constructed
     * @return              The Date object build from the passed String, null on any wrong format passed or null passed
     */
    public static Date getDateFromDateAndTimeWithoutTimezone(String dateToParse) {

        if (TextUtils.isEmpty(dateToParse)) {
            return null;
        }

        try {
            // The 'Z' is a literal, so the text must end in Z and is always read as GMT, e.g.
            // "2015-03-09T16:30Z".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat.parse(dateToParse);
        } catch (IllegalArgumentException | ParseException e) {
            ViggleLog.logErrorWithCause(DateTimeUtil.class.getSimpleName(), "Error while parsing date: "+
                    dateToParse, e);
            return null;
        }
    }

    /**
     * Method to get the string with date and time digits from the Date object passed - "yyyy-MM-dd'T'HH:mm'Z'"
     *
     * @param dateToStringify   The Date object to convert into string in the format indicated above
     * @return                  The String value for the Date object passed, null on any wrong format set or null Date object
     */
    public static String getStringFromDateAndTimeWithoutTimezone(Date dateToStringify) {

        if (dateToStringify == null) {
            return null;
        }

        try {
            // Output matches the pattern getDateFromDateAndTimeWithoutTimezone reads, e.g.
            // "2015-03-09T16:30Z".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return simpleDateFormat.format(dateToStringify);
        } catch (IllegalArgumentException e) {
            ViggleLog.logErrorWithCause(DateTimeUtil.class.getSimpleName(), "Error while parsing date: "+
                    dateToStringify, e);
            return null;
        }
    }

    /**
     * Method to retrieve a Date object from the string with date and time digits - "yyyy-MM-dd HH:mm:ss"
     *
     * @param dateTimeString    The date string from which Date object need to be constructed
     * @return                  The Date object build from the passed String, null on any wrong format passed or null passed
     */
    public static Date getDateFromDateTimeString(String dateTimeString) {

        if (TextUtils.isEmpty(dateTimeString)) {
            return null;
        }

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // parseObject returns Object; the cast is covered by the ClassCastException catch. The
            // text is read in the device's default time zone.
            return (Date) formatter.parseObject(dateTimeString);
        } catch (IllegalArgumentException | ParseException| ClassCastException e) {
            ViggleLog.logErrorWithCause(DateTimeUtil.class.getSimpleName(), "Unable to convert to date from the format: yyyy-MM-dd HH:mm:ss", e);
            return null;
        }
    }

    /**
     * Method to display date time formatted string
     *
     * @param mDate             The date to be formatted
     * @param daysOfWeek        The days of week
     * @param broadcastFormat   The broadcast format using which the formatting needs to be done
     * @return                  The formatted date string
     */
    public static String getDisplayDateTimeString(Date mDate, String daysOfWeek, GeneralUtils.BroadcastFormatEnum broadcastFormat) {

        if (mDate == null) {
            return "";
        }
        String dateFormat;

        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);
        // Changing the zone after setTime keeps the instant and recomputes the fields in the
        // default zone. The MINUTE checks below read the local minute.
        cal.setTimeZone(TimeZone.getDefault());

        // broadcastFormat must not be null: switching on a null enum throws NullPointerException.
        switch (broadcastFormat) {

            case DATE_AND_TIME:
                dateFormat = "MMM d, yyyy, h:mmaaa";
                break;

            case TIME_ONLY:
                if (cal.get(Calendar.MINUTE) > 0) {
                    dateFormat = "h:mmaaa"; //--- Shows minutes when not on the hour for ex: 4:30am
                } else {
                    dateFormat = "haaa"; //--- To remove minutes if it is on the hour for ex: 4am
                }
                break;

            case DATE_ONLY:
                dateFormat = "MMM dd, yyyy";
                break;

            case DATE_ONLY_SHORT:
                dateFormat = "MMM d, yyyy";
                break;

            case SHORT:
            case LONG:
                dateFormat = "EEE | h:mmaaa";
                break;

            case REMINDER:
            case HISTORY:
                // ONE_WEEK_MILLIS is 604,800,000. abs() makes past and future dates alike: more
                // than a week away shows month/day, within a week shows the weekday.
                if (ONE_WEEK_MILLIS < java.lang.Math.abs(System.currentTimeMillis() - mDate.getTime())) { //One week
                    if (cal.get(Calendar.MINUTE) > 0) {
                        // '|' is not a pattern letter, so it prints literally whether quoted or
                        // not.
                        dateFormat = "M/d '|' h:mmaa"; //--- Shows minutes when not on the hour for ex: 4:05am
                    } else {
                        dateFormat = "M/d | haaa"; //--- To remove minutes if it is on the hour for ex: 4am
                    }
                } else {
                    if (cal.get(Calendar.MINUTE) > 0) {
                        dateFormat = "EEE | h:mmaaa"; //--- Shows minutes when not on the hour for ex: 4:30am
                    } else {
                        dateFormat = "EEE | haaa"; //--- To remove minutes if it is on the hour for ex: 4am
                    }
                }
                break;

            // Reached by CHATROOM, which has no format of its own, so it returns an empty string.
            default:
                ViggleLog.logError(DateTimeUtil.class.getSimpleName(), "Time format "+
                        broadcastFormat +" is not supported");
                return "";
        }

        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

        // The text is rendered in the device's default zone, the same zone as the calendar used above.
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        final String displayTime = simpleDateFormat.format(new Date(mDate.getTime()));

        // A non-empty daysOfWeek is appended after a separator, e.g. "Mon | 4:30PM | Mon-Fri".
        return !TextUtils.isEmpty(daysOfWeek) ? displayTime + " | " + daysOfWeek : displayTime;
    }

    /**
     * Method to generate the readable time elapsed string given the time elapsed given
     *
     * @param timeElapsed   The elapsed time in milliseconds
     * @return              The elapsed time in readable format
     */
    public static String getReadableTimeElapsedString(long timeElapsed) {

        long sec;
        long minutes = 0;
        long hr;

        String timeString = "";
        // Sub-second remainders are dropped, and each unit carries into the next. For example,
        // 90,061,000 ms is 90,061 s, which becomes 1,501 min 1 s, then 25 h 1 min, then 1 d 1 h.
        // The result is "1d:01:01:01:". The day count is not padded, and the string always ends
        // with a colon.
        sec = timeElapsed / 1000;

        if (sec >= 60) {
            minutes = sec / 60;
            sec = sec % 60;
        }

        if (minutes >= 60) {
            hr = minutes / 60;
            minutes = minutes % 60;
        } else {
            hr = 0;
        }

        long days = 0;
        if (hr >= 24) {
            days = hr / 24;
            hr = hr % 24;
        }

        // Days are shown only when at least one full day has elapsed, e.g. 5,000 ms gives
        // "00:00:05:".
        if (days > 0)
            timeString += Long.toString(days) + "d:";

        timeString += appendZeroToTime(hr) + ":";
        timeString += appendZeroToTime(minutes) + ":";
        timeString += appendZeroToTime(sec) + ":";

        return timeString;
    }

    /**
     * 7 × 86,400,000 = 604,800,000 ms.
     */
    private static final long ONE_WEEK_MILLIS = 7 * TimeUnit.DAYS.toMillis(1);

    /**
     * Pads to two digits: 0 gives "00", 7 gives "07", 10 and above print as is.
     */
    private static String appendZeroToTime(long timeVal) {
        String timeStr;
        if (timeVal == 0) {
            timeStr = "00";
        } else if(timeVal >= 10) {
            timeStr = String.valueOf(timeVal);
        } else {
            timeStr = "0" + timeVal;
        }
        return timeStr;
    }

    /**
     * Method to retrieve the RFC2822 date string in the format - "EEE, dd MMM yyyy HH:mm:ss Z"
     *
     * @return  The RFC date string for the passed date object
     */
    public static String getRFC2822String(final Date dateToStringify) {

        // Formats in the device's default zone, e.g. "Mon, 09 Mar 2015 16:30:00 +0000".
        // Locale.ENGLISH keeps day and month names in English.
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(dateToStringify);
    }

    /**
     * Method to check if the date given is in future for the device current date
     *
     * @param calendar  The calendar instance of the date object which needs to be checked
     * @return          {@code true} if the date instance passed is future for the device date, false otherwise
     */
    public static boolean isInFuture(Calendar calendar) {
        // Strictly after now; a calendar equal to the current instant returns false.
        return Calendar.getInstance(Locale.ENGLISH).before(calendar);
    }

    /**
     * Method to check if the date given is older the number of years passed
     *
     * @param ageLimit  The maximum age number
     * @param dateOfBirth   The birtdate for which the condition is being checked
     * @return              {@code true} if the {@code dateOfBirth} is older than the {@code ageLimit} passed, false
     *  otherwise
     */
    public static boolean isOlderThan(int ageLimit, Date dateOfBirth) {
        // The Date is read in the device's default time zone.
        final Calendar birthdateCal = Calendar.getInstance();
        birthdateCal.setTime(dateOfBirth);

        return isOlderThan(ageLimit, birthdateCal);
    }

    /**
     * Method to check if the date given is older the number of years passed
     *
     * @param ageLimit  The maximum age number
     * @param dateOfBirth   The birtdate for which the condition is being checked
     * @return              {@code true} if the {@code dateOfBirth} is older than the {@code ageLimit} passed, false
     *  otherwise
     */
    public static boolean isOlderThan(int ageLimit, Calendar dateOfBirth) {

        final Calendar oldestLegalDate = Calendar.getInstance(Locale.ENGLISH);
        // Cutoff is today minus ageLimit years, with the time cleared below. For ageLimit 13 on
        // 2015-03-09 the cutoff is 2002-03-09 00:00, so a birth on 2002-03-08 returns true.
        oldestLegalDate.set(Calendar.YEAR, oldestLegalDate.get(Calendar.YEAR) - ageLimit);

        final Calendar dateOfBirthCopy = (Calendar) dateOfBirth.clone();

        setTimePartToZero(oldestLegalDate);
        setTimePartToZero(dateOfBirthCopy);

        return oldestLegalDate.after(dateOfBirth);
    }

    /**
     * HOUR_OF_DAY rather than HOUR is cleared, so afternoon times also drop to midnight instead of
     * noon.
     */
    public static void setTimePartToZero(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Method to check if the date passed is today
     *
     * @param date  The date object to be checked
     * @return      {@code true} if the date is today date, {@code false} otherwise
     */
    public static boolean isToday(Calendar date) {
        Calendar today = Calendar.getInstance(Locale.ENGLISH);

        // Each calendar's fields are read in its own time zone, so this compares calendar days,
        // not a 24-hour window.
        return today.get(Calendar.ERA) == date.get(Calendar.ERA)
                && today.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Method to parse string representation of a date to Date object using the {@code format} passed
     *
     * @param format        The {@link DateFormat} to be used for parsing the date passed
     * @param dateString    The date string to be parsed
     * @param useDefaultTZ  {@code true} if default timezone should be considered
     * @return              The date object for the parsed date or null on any error
     */
    public static Date parseDate(DateFormat format, String dateString, boolean useDefaultTZ) {
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        try {
            // Mirrors formatDate: the same format and useDefaultTZ flag read back the same
            // instant.
            final SimpleDateFormat formatter = new SimpleDateFormat(format.format, Locale.ENGLISH);
            formatter.setTimeZone(useDefaultTZ ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
            return formatter.parse(dateString);
        } catch (IllegalArgumentException | ParseException e) {
            ViggleLog.logErrorWithCause(DateTimeUtil.class.getSimpleName(),
                    "Error while parsing date in format: "+ format.format, e);
            return null;
        }
    }

}
