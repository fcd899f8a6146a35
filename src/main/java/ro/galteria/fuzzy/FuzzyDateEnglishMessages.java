/*
 * Supplies English relative-time phrases for the FuzzyDateMessages interface, with a pair of
 * methods per unit from seconds to years. The one-unit form returns a fixed singular phrase, and
 * the counted form puts the number before a plural unit. The class holds no state.
 */
package ro.galteria.fuzzy;

public class FuzzyDateEnglishMessages implements FuzzyDateMessages
{
    @Override
    public String oneSecondAgo()
    {
        return "1 second ago";
    }

    @Override
    public String someSecondsAgo(int numberOfSeconds)
    {
        // The plural is always added, so choosing oneSecondAgo for a count of 1 is up to the
        // caller; 0 gives "0 seconds ago" and -5 gives "-5 seconds ago".
        return numberOfSeconds + " seconds ago";
    }

    @Override
    public String oneMinuteAgo()
    {
        return "1 minute ago";
    }

    @Override
    public String someMinutesAgo(int numberOfMinutes)
    {
        return numberOfMinutes + " minutes ago";
    }

    @Override
    public String oneHourAgo()
    {
        return "1 hour ago";
    }

    @Override
    public String someHoursAgo(int numberOfHours)
    {
        return numberOfHours + " hours ago";
    }

    @Override
    public String oneDayAgo()
    {
        return "1 day ago";
    }

    @Override
    public String someDaysAgo(int numberOfDays)
    {
        // For example, someDaysAgo(3) gives "3 days ago".
        return numberOfDays + " days ago";
    }

    @Override
    public String oneWeekAgo()
    {
        return "1 week ago";
    }

    @Override
    public String someWeeksAgo(int numberOfWeeks)
    {
        return numberOfWeeks + " weeks ago";
    }

    @Override
    public String oneMonthAgo()
    {
        return "1 month ago";
    }

    @Override
    public String someMonthsAgo(int numberOfMonths)
    {
        return numberOfMonths + " months ago";
    }

    @Override
    public String oneYearAgo()
    {
        return "1 year ago";
    }

    @Override
    public String someYearsAgo(int numberOfYears)
    {
        // A count of 250 still reads "250 years ago", with no bounds checked.
        return numberOfYears + " years ago";
    }
}
