package com.taldavia.core.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTools {

    /**
     * Fixed-length units that ignore daylight-saving changes.
     */
    public static final long SECOND_IN_MILLIS = 1000;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60;
    public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24;

    /**
     * This method convert the date timestamps into String
     * @param timestamp
     * @return String
     */
    public static String formatTimestampDatetime(final long timestamp) {
        // A new format per call, since SimpleDateFormat is not thread-safe; it uses the default
        // time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date(timestamp);
        return df.format(currentDate);
    }

    /**
     * This method convert the date timestamps into String
     * @param timestamp
     * @return String
     */
    public static String formatTimestampDate(final long timestamp) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date(timestamp);
        return df.format(currentDate);
    }

	/**
	 * This method converts the number of days into milliseconds
	 * 
	 * @param number
	 *            , the number of days to convert
	 * @return Long, the number days converted in milliseconds
	 */
	public static long convertDaysToMilliseconds(int number) {
		// The int is widened to long before multiplying, so large day counts do not overflow int;
		// 3 days gives 259200000.
		return number * DAY_IN_MILLIS;
	}

    /**
     * This method returns the difference between dates in hours
     * @param date1, the date to compare in milliseconds
     * @param date2, the date to compare in milliseconds
     * @return the difference between dates in hours.
     */
    public static int hoursDifference(final long date1, final long date2) {
        // Integer division truncates toward zero, so 90 minutes gives 1 and -90 minutes gives -1.
        return (int) ((date1 - date2) / HOUR_IN_MILLIS);
    }

    /**
     * This method returns the difference between dates in secondes
     * @param date1, the date to compare in milliseconds
     * @param date2, the date to compare in milliseconds
     * @return the difference between dates in secondes.
     */
    public static int secondsDifference(final long date1, final long date2) {
        // Unlike the hour and day versions, this subtracts date1 from date2; the int result covers
        // about 24.8 days either way.
        return (int) ((date2 - date1) / SECOND_IN_MILLIS);
    }

    /**
	 * This method returns the difference between dates in days
	 * 
	 * @param date1
	 *            , the date to compare in milliseconds
     * @param date2
     *            , the date to compare in milliseconds
	 * @return the difference between dates in days.
	 */
	public static int daysDifference(final long date1, final long date2) {
		// Truncates toward zero, so any gap under 24 hours in either direction gives 0.
		return (int) ((date1 - date2) / DAY_IN_MILLIS);
	}

    /**
     * This method returns if dates are the same.
     * @param currentDateMillis
     * @param previousDateMillis
     * @return true if dates are the same, false otherwise.
     */
    public static boolean isSameDay(final long currentDateMillis, final long previousDateMillis) {
        // Both calendars use the default time zone, so the same instant can fall on different days
        // elsewhere.
        Calendar calendarCurrent = Calendar.getInstance();
        Calendar calendarPrevious = Calendar.getInstance();
        calendarCurrent.setTimeInMillis(currentDateMillis);
        calendarPrevious.setTimeInMillis(previousDateMillis);
        return calendarCurrent.get(Calendar.YEAR) == calendarPrevious.get(Calendar.YEAR)
                && calendarCurrent.get(Calendar.DAY_OF_YEAR) == calendarPrevious.get(Calendar.DAY_OF_YEAR);
    }

    /**
	 * This method determines if the time can be considered as relatively
	 * recent, compared to the time offered in parameter
	 * 
	 * @param numberOfDays
	 *            , The number of days to consider to determine whether the date
	 *            is recent or not
	 * @param date1
	 *            , the date to compare in milliseconds
     * @param date2
     *            , the date to compare in milliseconds
	 * @return Boolean, true if the date is relatively recent.
	 */
	public static boolean isStillYoungerDays(final long date1, final long date2, final int numberOfDays) {
		long numberOfDaysInMillis;
		numberOfDaysInMillis = convertDaysToMilliseconds(numberOfDays);
		// True when date2 is after date1 minus N days; with date1 as now and N = 7, any date2 from
		// the last week or later.
		return ((date1 - numberOfDaysInMillis) < date2);
	}

	/**
	 * This method determines if the time can be considered as relatively
	 * recent, compared to the time offered in parameter
	 *
	 * @param numberOfHours
	 *            , The number of hours to consider to determine whether the date
	 *            is recent or not
	 * @param date1
	 *            , the date to compare in milliseconds
	 * @param date2
	 *            , the date to compare in milliseconds
	 *
	 * @return Boolean, true if the date is relatively recent.
	 */
	public static boolean isStillYoungerHours(final long date1, final long date2, final int numberOfHours) {
		long numberOfHoursMillis;
		// The multiplication is done in long, so the int hour count cannot overflow.
		numberOfHoursMillis = numberOfHours * HOUR_IN_MILLIS;
		return ((date1 - numberOfHoursMillis) < date2);
	}

	/**
	 * This method adds a number of days to a timestamp.
	 * 
	 * @param timestamp
	 *            to which you want to add a certain number of days
	 * @param numberOfDays
	 *            to add to the timestamp
	 *
	 * @return Long, the timestamp having added the number of days
	 */
	public static long addDaysToTimestamp(final long timestamp, final int numberOfDays) {
		return timestamp + (numberOfDays * DAY_IN_MILLIS);
	}

    /**
     * This method return the midnight time of the current day
     * @param timestamp for select the current day
     * @return long -> currentMidnight
     */
    public static long getMidnight(final long timestamp) {

        // Clears the time fields in the default time zone, giving local midnight of that day.
        GregorianCalendar midnight = new GregorianCalendar();
        midnight.setTimeInMillis(timestamp);
        midnight.set(GregorianCalendar.HOUR_OF_DAY, 0);
        midnight.set(GregorianCalendar.MINUTE, 0);
        midnight.set(GregorianCalendar.SECOND, 0);
        midnight.set(GregorianCalendar.MILLISECOND, 0);
        return midnight.getTime().getTime();
    }

}
