package com.norsarel.retail.util;

import java.util.Calendar;
import java.util.Date;

/**
 * This class is a data object for storing date and time information. The
 * information can be set and retrieved using getXXX and setXXX methods.
 */
public class NCRDateTime {
	/**
	 * Minimum and maximum values to set into the year field.
	 */
	public static final int YEAR_MIN = 0, YEAR_MAX = 4095;

	/**
	 * Minimum and maximum values to set into the month field.
	 */
	public static final int MONTH_MIN = 1, MONTH_MAX = 12;

	/**
	 * Month field values.
	 */
	public static final int JANUARY = 1, FEBRUARY = 2, MARCH = 3, APRIL = 4,
			MAY = 5, JUNE = 6, JULY = 7, AUGUST = 8, SEPTEMBER = 9,
			OCTOBER = 10, NOVEMBER = 11, DECEMBER = 12;

	/**
	 * Day of week field values.
	 */
	public static final int SUNDAY = 0, MONDAY = 1, TUESDAY = 2, WEDNESDAY = 3,
			THURSDAY = 4, FRIDAY = 5, SATURDAY = 6;

	/**
	 * Minimum and maximum values to set into the day field.
	 */
	public static final int DAY_MIN = 1, DAY_MAX = 31;

	/**
	 * Minimum and maximum values to set into the day of week field.
	 */
	public static final int DAYOFWEEK_MIN = 0, DAYOFWEEK_MAX = 6;

	/**
	 * Minimum and maximum values to set into the hour field.
	 */
	public static final int HOUR_MIN = 0, HOUR_MAX = 23;

	/**
	 * Minimum and maximum values to set into the minute field.
	 */
	public static final int MINUTE_MIN = 0, MINUTE_MAX = 59;

	/**
	 * Minimum and maximum values to set into the second field.
	 */
	public static final int SECOND_MIN = 0, SECOND_MAX = 59;

	/**
	 * Minimum and maximum values to set into the milliecond field.
	 */
	public static final int MILLI_MIN = 0, MILLI_MAX = 0xfffff;

	// Maximum days for corresponding month. Used for validation of date.
	private final static int g_anMaxDays[] = { 31, 28, 31, 30, 31, 30, 31, 31,
			30, 31, 30, 31 };

	// Bit layout:
	// Value 1: [ 5 bits of hour][ 3 bits of dayOfWeek][ 5 bits of day][ 4 bits
	// of month][12 bits of year]
	// Value 2: [ 20 bits of millisecond][ 6 bits of seconds][ 6 bits of minute]
	private int nData1, nData2; // = 0...0 initially

	/**
	 * Creates a NCRDateTime object initialized with current system date and
	 * time.
	 */
	public NCRDateTime() {
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance uses the default time zone and locale, so the fields hold local
		// time.
		cal.setTime(new Date(System.currentTimeMillis()));
		extractFromCalendar(cal);
	}

	/**
	 * Creates a NCRDateTime object positioned at a given date and time value.
	 * 
	 * @param year
	 *            The year field value. Accepts values within [YEAR_MIN,
	 *            YEAR_MAX].
	 * 
	 * @param month
	 *            The month field value. Accepts values within [MONTH_MIN,
	 *            MONTH_MAX].
	 * 
	 * @param day
	 *            The day field value. Accepts values within [DAY_MIN, DAY_MAX].
	 * 
	 * @param hour
	 *            The hour field value. Accepts values within [HOUR_MIN,
	 *            HOUR_MAX].
	 * 
	 * @param minute
	 *            The minute field value. Accepts values within [MINUTE_MIN,
	 *            MINUTE_MAX].
	 * 
	 * @param second
	 *            The second field value. Accepts values within [SECOND_MIN,
	 *            SECOND_MAX].
	 * 
	 * @param millisecond
	 *            The millisecond field value. Accepts values within [MILLI_MIN,
	 *            MILLI_MAX].
	 */
	public NCRDateTime(int year, int month, int day, int hour, int minute,
			int second, int millisecond) {
		// The day of week is not derived from the date. This constructor always stores 0 (SUNDAY).
		this(year, month, day, hour, minute, second, millisecond, 0);
	}

	/**
	 * Creates a NCRDateTime object positioned at a given date and time value.
	 * 
	 * @param year
	 *            The year field value. Accepts values within [YEAR_MIN,
	 *            YEAR_MAX].
	 * 
	 * @param month
	 *            The month field value. Accepts values within [MONTH_MIN,
	 *            MONTH_MAX].
	 * 
	 * @param day
	 *            The day field value. Accepts values within [DAY_MIN, DAY_MAX].
	 * 
	 * @param hour
	 *            The hour field value. Accepts values within [HOUR_MIN,
	 *            HOUR_MAX].
	 * 
	 * @param minute
	 *            The minute field value. Accepts values within [MINUTE_MIN,
	 *            MINUTE_MAX].
	 * 
	 * @param second
	 *            The second field value. Accepts values within [SECOND_MIN,
	 *            SECOND_MAX].
	 * 
	 * @param millisecond
	 *            The millisecond field value. Accepts values within [MILLI_MIN,
	 *            MILLI_MAX].
	 * 
	 * @param dayOfWeek
	 *            The day of week field value. Accepts values within
	 *            [DAYOFWEEK_MIN, DAYOFWEEK_MAX].
	 */
	public NCRDateTime(int year, int month, int day, int hour, int minute,
			int second, int millisecond, int dayOfWeek) {
		try {
			// The date must be set before the day of week, since setDate clears that field.
			setDate(year, month, day);
			setTime(hour, minute, second, millisecond);
			setDayOfWeek(dayOfWeek);
		} catch (IllegalArgumentException iae) {
			// If one of the arguments did not pass validation (invalid date or
			// time), set datetime to 1/1/0000 00:00:00.
			setDate(0, 1, 1);
			setTime(0, 0, 0, 0);
			setDayOfWeek(0);
		}
	}

	/**
	 * Creates a NCRDateTime object positioned at a given date and time value.
	 * 
	 * @param dateTime
	 *            NCRDateTime object to copy settings from.
	 */
	public NCRDateTime(NCRDateTime dateTime) {
		// Copies the packed words directly, without validation. A null argument throws
		// NullPointerException.
		nData1 = dateTime.nData1;
		nData2 = dateTime.nData2;
	}

	/**
	 * This method checks whether dateTime object's encapsulated date and time
	 * settings are equal to this object's settings.
	 * 
	 * @return True if all date and time related settings (year, month, day, day
	 *         of week, hour, minute, second, millisecond) are equal; otherwise
	 *         returns false.
	 */
	public boolean equals(Object value) {
		boolean isEqual = false;
		if (value instanceof NCRDateTime) {
			// Compares both packed words, so the day of week counts here as well.
			isEqual = nData1 == ((NCRDateTime) value).nData1
					&& nData2 == ((NCRDateTime) value).nData2;
		}
		return isEqual;
	}

	/**
	 * Returns a hash code consistent with equals, built from both packed words.
	 * 
	 * @return The hash code value.
	 */
	public int hashCode() {
		return 31 * nData1 + nData2;
	}

	/**
	 * This method compares this NCRDateTime object with another NCRDateTime
	 * object.
	 * 
	 * @param dateTime
	 *            NCRDateTime object to compare with this object.
	 * 
	 * @return Negative value, indicating that this object is earlier than the
	 *         parameter object, positive value if the opposite is true and 0 if
	 *         equal.
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if the dateTime parameter is null.
	 */
	public int compareTo(NCRDateTime dateTime) throws IllegalArgumentException {
		if (dateTime == null) {
			throw new IllegalArgumentException("dateTime parameter is null");
		}
		// Fields are compared from year down to millisecond. Day of week is skipped, so this can
		// return 0 where equals returns false. Each difference is small, so the subtraction cannot
		// overflow.
		int result = getYear() - dateTime.getYear();
		if (result == 0) {
			result = getMonth() - dateTime.getMonth();
			if (result == 0) {
				result = getDay() - dateTime.getDay();
				if (result == 0) {
					result = getHour() - dateTime.getHour();
					if (result == 0) {
						result = getMinute() - dateTime.getMinute();
						if (result == 0) {
							result = getSecond() - dateTime.getSecond();
							if (result == 0) {
								result = getMillisecond()
										- dateTime.getMillisecond();
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gets the current year setting.
	 * 
	 * @return The year field value.
	 */
	public int getYear() {
		// The year occupies bits 0-11 of nData1, so only 0-4095 can be stored.
		return nData1 & 0x0fff;
	}

	/**
	 * Gets the current month setting.
	 * 
	 * @return The month field value.
	 */
	public int getMonth() {
		return (nData1 >>> 12) & 0x000f;
	}

	/**
	 * Gets the current day setting.
	 * 
	 * @return The day field value.
	 */
	public int getDay() {
		return (nData1 >>> 16) & 0x001f;
	}

	/**
	 * Gets the current day of week setting.
	 * 
	 * @return The day of week field value.
	 */
	public int getDayOfWeek() {
		return (nData1 >>> 21) & 0x0007;
	}

	/**
	 * Gets the current hour setting.
	 * 
	 * @return The hour field value.
	 */
	public int getHour() {
		return (nData1 >>> 24) & 0x001f;
	}

	/**
	 * Gets the current minute setting.
	 * 
	 * @return The minute field value.
	 */
	public int getMinute() {
		return nData2 & 0x003f;
	}

	/**
	 * Gets the current second setting.
	 * 
	 * @return The second field value.
	 */
	public int getSecond() {
		return (nData2 >>> 6) & 0x003f;
	}

	/**
	 * Gets the current millisecond setting.
	 * 
	 * @return The millisecond field value.
	 */
	public int getMillisecond() {
		return (nData2 >>> 12) & 0x000fffff;
	}

	/**
	 * Sets the date fields of NCRDateTime object.
	 * 
	 * @param year
	 *            The year field value. Accepts values within [YEAR_MIN,
	 *            YEAR_MAX].
	 * 
	 * @param month
	 *            The month field value. Accepts values within [MONTH_MIN,
	 *            MONTH_MAX].
	 * 
	 * @param day
	 *            The day field value. Accepts values within [DAY_MIN, DAY_MAX].
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if an invalid date is specified for setting.
	 */
	public void setDate(int year, int month, int day)
			throws IllegalArgumentException {
		if (year < YEAR_MIN || year > YEAR_MAX) {
			throw new IllegalArgumentException("Invalid year.");
		} else if (month < MONTH_MIN || month > MONTH_MAX) {
			throw new IllegalArgumentException("Invalid month.");
		} else if (day < DAY_MIN || day > g_anMaxDays[month - 1]) {
			// February 29 reaches this block because the table allows 28 days. It is rejected for
			// a year divisible by 100 but not by 400, such as 1900, and accepted for 2000.
			if (month != 2 || day != 29 || year % 4 != 0) {
				throw new IllegalArgumentException("Invalid day.");
			} else if (year % 100 == 0 && year % 400 != 0) {
				throw new IllegalArgumentException("Invalid day.");
			}
		}
		// The mask 0xff000000 keeps only bits 24-31, so this also clears the day of week in bits
		// 21-23. Set the day of week after the date. Example: 15 March 2024 packs as 2024 | 3<<12
		// | 15<<16 = 997352.
		nData1 = (nData1 & 0xff000000) | year | (month << 12) | (day << 16);
	}

	/**
	 * Sets the day of week field of NCRDateTime object.
	 * 
	 * @param dayOfWeek
	 *            The day of week field value. Accepts values within
	 *            [DAYOFWEEK_MIN, DAYOFWEEK_MAX]. Following day of week values
	 *            are defined:
	 *            <ul>
	 *            <li>SUNDAY - 0</li>
	 *            <li>MONDAY - 1</li>
	 *            <li>TUESDAY - 2</li>
	 *            <li>WEDNESDAY - 3</li>
	 *            <li>THURSDAY - 4</li>
	 *            <li>FRIDAY - 5</li>
	 *            <li>SATURDAY - 6</li>
	 *            </ul>
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if an invalid date is specified for setting.
	 */
	public void setDayOfWeek(int dayOfWeek) throws IllegalArgumentException {
		if (dayOfWeek < DAYOFWEEK_MIN || dayOfWeek > DAYOFWEEK_MAX) {
			throw new IllegalArgumentException("Invalid day of week.");
		}
		// The mask 0x1f1fffff clears bits 21-23 for the new value and keeps the date bits and the
		// 5 hour bits at 24-28.
		nData1 = (nData1 & 0x1f1fffff) | (dayOfWeek << 21);
	}

	/**
	 * Sets the time fields of NCRDataTime object.
	 * 
	 * @param hour
	 *            The hour field value. Accepts values within [HOUR_MIN,
	 *            HOUR_MAX].
	 * 
	 * @param minute
	 *            The minute field value. Accepts values within [MINUTE_MIN,
	 *            MINUTE_MAX].
	 * 
	 * @param second
	 *            The second field value. Accepts values within [SECOND_MIN,
	 *            SECOND_MAX].
	 * 
	 * @param millisecond
	 *            The millisecond field value. Accepts values within [MILLI_MIN,
	 *            MILLI_MAX].
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if an invalid time is specified for setting.
	 */
	public void setTime(int hour, int minute, int second, int millisecond)
			throws IllegalArgumentException {
		if (hour < HOUR_MIN || hour > HOUR_MAX) {
			throw new IllegalArgumentException("Invalid hour.");
		} else if (minute < MINUTE_MIN || minute > MINUTE_MAX) {
			throw new IllegalArgumentException("Invalid minute.");
		} else if (second < SECOND_MIN || second > SECOND_MAX) {
			throw new IllegalArgumentException("Invalid second.");
		} else if (millisecond < MILLI_MIN || millisecond > MILLI_MAX) {
			throw new IllegalArgumentException("Invalid millisecond.");
		}
		// Only bits 24-31 of nData1 are replaced, while nData2 is rebuilt from scratch. Example:
		// minute 30, second 15 and millisecond 500 give 30 | 15<<6 | 500<<12 = 2048990.
		nData1 = (nData1 & 0x00ffffff) | ((hour & 0x1f) << 24);
		nData2 = minute & 0x3f;
		nData2 |= (second & 0x3f) << 6;
		// Millisecond values above 0x7ffff set the sign bit of nData2. getMillisecond shifts with
		// >>>, so they still read back unchanged.
		nData2 |= (millisecond & 0xfffffff) << 12;
	}

	/**
	 * Sets the NCRDateTime object to the current system date and time.
	 */
	public void setToCurrentTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		extractFromCalendar(cal);
	}

	/**
	 * This method can be used to write NCRDateTime's data to byte buffer.
	 * 
	 * @param byteBuffer
	 *            NCRByteBuffer object to store the serialization data.
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if byteBuffer is null
	 */
	public void serialize(NCRByteBuffer byteBuffer)
			throws IllegalArgumentException {
		if (byteBuffer == null) {
			throw new IllegalArgumentException("Byte buffer is null");
		}
		// The two ints are written in this order, and deserialize must read them back in the same
		// order.
		byteBuffer.addInteger(nData1);
		byteBuffer.addInteger(nData2);
	}

	/**
	 * This method can be used to read NCRDateTime's data from byte buffer.
	 * 
	 * @param byteBuffer
	 *            NCRByteBuffer object to read the serialization data from.
	 * 
	 * @param nOffset
	 *            A single dimension integer array of at least one element,
	 *            containing the integer read offset value.
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if byteBuffer is null
	 */
	public void deserialize(NCRByteBuffer byteBuffer, int[] nOffset)
			throws IllegalArgumentException, Exception {
		if (byteBuffer == null || nOffset == null || nOffset.length < 1) {
			throw new IllegalArgumentException("Invalid parameter");
		}
		// Reading through a temporary offset and temporaries means that if either read throws,
		// neither this object nor nOffset[0] has changed.
		int[] nTempOffset = { nOffset[0] };
		int nTempData1, nTempData2;
		nTempData1 = byteBuffer.getInteger(nTempOffset);
		nTempData2 = byteBuffer.getInteger(nTempOffset);
		// The words are stored as read, without range checks, so getters return whatever bits the
		// buffer held.
		nData1 = nTempData1;
		nData2 = nTempData2;
		nOffset[0] = nTempOffset[0];
	}

	/*
	 * Extracts date and time settings from a Calendar object.
	 */
	private void extractFromCalendar(Calendar cal) {
		// Calendar months run 0-11, hence the +1. DAY_OF_WEEK runs from 1 (Sunday) to 7, so
		// subtracting 1 matches SUNDAY = 0. The date is set before the day of week because setDate
		// clears it.
		setDate(cal.get(Calendar.YEAR) & 0x0fff,
				(cal.get(Calendar.MONTH) & 0x000f) + 1, cal
						.get(Calendar.DAY_OF_MONTH) & 0x001f);
		setDayOfWeek((cal.get(Calendar.DAY_OF_WEEK) & 0x0007) - 1);
		setTime(cal.get(Calendar.HOUR_OF_DAY) & 0x001f,
				cal.get(Calendar.MINUTE) & 0x003f,
				cal.get(Calendar.SECOND) & 0x003f,
				cal.get(Calendar.MILLISECOND) & 0xfffffff);
	}
}
