package ro.galteria.fuzzy;

/**
 * The wording FuzzyDateFormatter uses for each unit, with a separate method for a count of one.
 */
public interface FuzzyDateMessages
{
    String oneSecondAgo();

    String someSecondsAgo(int numberOfSeconds);

    String oneMinuteAgo();

    String someMinutesAgo(int numberOfMinutes);

    String oneHourAgo();

    String someHoursAgo(int numberOfHours);

    String oneDayAgo();

    String someDaysAgo(int numberOfDays);

    String oneWeekAgo();

    String someWeeksAgo(int numberOfWeeks);

    String oneMonthAgo();

    String someMonthsAgo(int numberOfMonths);

    String oneYearAgo();

    String someYearsAgo(int numberOfYears);
}
