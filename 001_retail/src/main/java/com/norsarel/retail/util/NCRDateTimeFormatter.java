package com.norsarel.retail.util;

/**
 * Formats/parses NCRDateTime objects to/from strings.
 */
public class NCRDateTimeFormatter {
	/**
	 * These are the element types used in the switch statements, so their values must stay
	 * distinct.
	 */
	private static final byte TYPE_LITERAL = 0;
	private static final byte TYPE_MONTH = 1;
	private static final byte TYPE_MONTH_ABBR = 2;
	private static final byte TYPE_MONTH_NAME = 3;
	private static final byte TYPE_DAY = 4;
	private static final byte TYPE_YEAR = 5;
	private static final byte TYPE_YEAR_FULL = 6;
	private static final byte TYPE_HOUR_24 = 7;
	private static final byte TYPE_HOUR_12 = 8;
	private static final byte TYPE_MINUTE = 9;
	private static final byte TYPE_SECOND = 10;
	private static final byte TYPE_MILLI_3 = 11;
	private static final byte TYPE_MILLI_4 = 12;
	private static final byte TYPE_MILLI_5 = 13;
	private static final byte TYPE_MERIDIAN = 14;
	private static final byte TYPE_DAY_OF_WEEK_ABBR = 15;
	private static final byte TYPE_DAY_OF_WEEK = 16;

	/**
	 * The longest month and day names, "September" and "Wednesday", have nine letters.
	 */
	private static final int MAX_STRING_FIELD_LEN = 9;

	// Array of abbriviated month names.
	private static final String g_MonthAbbrs[] = { "Jan", "Feb", "Mar", "Apr",
			"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	// Array of month names.
	private static final String g_Months[] = { "January", "February", "March",
			"April", "May", "June", "July", "August", "September", "October",
			"November", "December" };

	// Array of abbriviated day of week names.
	private static final String g_DayOfWeekAbbrs[] = { "Sun", "Mon", "Tue",
			"Wed", "Thu", "Fri", "Sat" };

	// Array of day of week names.
	private static final String g_DaysOfWeek[] = { "Sunday", "Monday",
			"Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	// Default long date-time formatter.
	private static final NCRDateTimeFormatter g_LongFormatter = new NCRDateTimeFormatter(
			"WWWW MMMM DD, YYYY hh:mm:SS AA");

	// Default short date-time formatter.
	private static final NCRDateTimeFormatter g_ShortFormatter = new NCRDateTimeFormatter(
			"MM/DD/YY HH:mm:SS");

	// Default date-time formatter that gives sortable string result.
	private static final NCRDateTimeFormatter g_SortingFormatter = new NCRDateTimeFormatter(
			"YYYYMMDDHHmmSSsss");

	// Default date-time formatter that gives retail-like timestamp string.
	private static final NCRDateTimeFormatter g_TimestampFormatter = new NCRDateTimeFormatter(
			"MM/DD HH:mm:SS.sss");

	/**
	 * chLiteral is the output character for TYPE_LITERAL. For other types it only holds the
	 * pattern letter.
	 */
	private class DTElement {
		private byte nType;

		private char chLiteral;

		public DTElement(byte nType, char chLiteral) {
			this.nType = nType;
			this.chLiteral = chLiteral;
		}

		public char getLiteral() {
			return chLiteral;
		}

		public byte getType() {
			return nType;
		}
	}

	/**
	 * count is the run length an entry consumes, and a non-zero spaceAfter requests a space
	 * literal after the element. maxTextLen is the element's widest output.
	 */
	private class ParseTableElement {
		private char chLetter;

		private byte nCount;

		private byte nType;

		private byte bSpaceAfter;

		private int nMaxTextLen;

		public ParseTableElement(char chLetter, byte nCount, byte nType,
				byte bSpaceAfter, int nMaxTextLen) {
			this.chLetter = chLetter;
			this.nCount = nCount;
			this.nType = nType;
			this.bSpaceAfter = bSpaceAfter;
			this.nMaxTextLen = nMaxTextLen;
		}

		public char getLetter() {
			return chLetter;
		}

		public byte getCount() {
			return nCount;
		}

		public byte getType() {
			return nType;
		}

		public byte getSpaceAfter() {
			return bSpaceAfter;
		}

		public int getMaxTextLen() {
			return nMaxTextLen;
		}
	}

	private static ParseTableElement[] g_ParsingTable;

	private String sFormat;

	private NCRDateTimeFormatter.DTElement[] aFormat;

	private int nMaxTextLen;

	/**
	 * Gets the default long formatter (format string
	 * "WWWW MMMM DD, YYYY hh:mm:SS AA").
	 * 
	 * @return Formatter object.
	 */
	public static NCRDateTimeFormatter getDefaultLongFormatter() {
		// The four default formatters are shared instances. Calling setFormatString on one changes
		// it for every caller.
		return g_LongFormatter;
	}

	/**
	 * Gets the default short formatter (format string "MM/DD/YY HH:mm:SS").
	 * 
	 * @return Formatter object.
	 */
	public static NCRDateTimeFormatter getDefaultShortFormatter() {
		return g_ShortFormatter;
	}

	/**
	 * Gets the default sortable formatter (format string
	 * "YYYYMMDDHHmmSSsss").
	 * 
	 * @return Formatter object.
	 */
	public static NCRDateTimeFormatter getDefaultSortingFormatter() {
		return g_SortingFormatter;
	}

	/**
	 * Gets the default timestamp formatter (format string "MM/DD HH:mm:SS.sss").
	 * 
	 * @return Formatter object.
	 */
	public static NCRDateTimeFormatter getDefaultTimestampFormatter() {
		return g_TimestampFormatter;
	}

	/**
	 * Creates a NCRDateTimeFormatter object to parse/format date-time strings
	 * according to the specified format.
	 * 
	 * To set the format, you must use <B>setFormatString</B> method because the
	 * empty NCRDateTimeFormatter object is created using this constructor.
	 */
	public NCRDateTimeFormatter() {
		// ParseTableElement is an inner class, so its instances need an enclosing object, and the
		// table is therefore built in the constructor. Order matters: for each letter, longer
		// counts come first so a run takes its longest form. The final space entry is the fallback
		// for any other character.
		g_ParsingTable = new ParseTableElement[] {
				new ParseTableElement('A', (byte) 2, TYPE_MERIDIAN,
						(byte) 0, 2),
				new ParseTableElement('D', (byte) 2, TYPE_DAY,
						(byte) 0, 2),
				new ParseTableElement('H', (byte) 2, TYPE_HOUR_24,
						(byte) 0, 2),
				new ParseTableElement('M', (byte) 4, TYPE_MONTH_NAME,
						(byte) 1, 9),
				new ParseTableElement('M', (byte) 3, TYPE_MONTH_ABBR,
						(byte) 0, 3),
				new ParseTableElement('M', (byte) 2, TYPE_MONTH,
						(byte) 0, 2),
				new ParseTableElement('S', (byte) 2, TYPE_SECOND,
						(byte) 0, 2),
				new ParseTableElement('W', (byte) 4, TYPE_DAY_OF_WEEK,
						(byte) 1, 9),
				new ParseTableElement('W', (byte) 3, TYPE_DAY_OF_WEEK_ABBR,
						(byte) 0, 3),
				new ParseTableElement('Y', (byte) 4, TYPE_YEAR_FULL,
						(byte) 0, 4),
				new ParseTableElement('Y', (byte) 2, TYPE_YEAR,
						(byte) 0, 2),
				new ParseTableElement('h', (byte) 2, TYPE_HOUR_12,
						(byte) 0, 2),
				new ParseTableElement('m', (byte) 2, TYPE_MINUTE,
						(byte) 0, 2),
				new ParseTableElement('s', (byte) 5, TYPE_MILLI_5,
						(byte) 0, 5),
				new ParseTableElement('s', (byte) 4, TYPE_MILLI_4,
						(byte) 0, 4),
				new ParseTableElement('s', (byte) 3, TYPE_MILLI_3,
						(byte) 0, 3),
				new ParseTableElement(' ', (byte) 1, TYPE_LITERAL, (byte) 0, 1) };
		sFormat = "";
	}

	/**
	 * Creates a NCRDateTimeFormatter object to parse/format date-time strings
	 * according to the specified format.
	 * 
	 * Letters used in the format string patterns are defined as follows:
	 * <ul>
	 * <li>A: Morning/Evening marker.</li>
	 * <li>D: Day in month.</li>
	 * <li>H: Hour of day (0 - 23).</li>
	 * <li>M: Month.</li>
	 * <li>S: Second of minute.</li>
	 * <li>W: Day of week.</li>
	 * <li>Y: Year.</li>
	 * <li>h: Hour in morning/evening (1 - 12).</li>
	 * <li>m: Minute of hour.</li>
	 * <li>s: Millisecond of second.</li>
	 * </ul>
	 * Formatting is performed based on the number of times each pattern letter
	 * is repeated.
	 * 
	 * For formatting numbers, the number of times the letter is repeated
	 * indicates the length of the number, for example 'DD' is interpreted as '07'
	 * for 7th day of month.
	 * 
	 * For formatting month (M) and day of week (W) patterns, 4-letter form
	 * refers to full name, 3-letter form refers to abbriviation and 2-letter
	 * form of month refers to number.
	 * 
	 * For parsing, the pattern letters are used in the same interpretation.
	 * 
	 * @param sFormat
	 *            The specified format string. If passed parameter is null, the
	 *            format string will be initialized to an empty string.
	 */
	public NCRDateTimeFormatter(String sFormat) {
		// This is the same table as in the no-argument constructor. Each new formatter replaces
		// the shared static array with an equal one, so both copies must be kept identical.
		g_ParsingTable = new ParseTableElement[] {
				new ParseTableElement('A', (byte) 2, TYPE_MERIDIAN,
						(byte) 0, 2),
				new ParseTableElement('D', (byte) 2, TYPE_DAY,
						(byte) 0, 2),
				new ParseTableElement('H', (byte) 2, TYPE_HOUR_24,
						(byte) 0, 2),
				new ParseTableElement('M', (byte) 4, TYPE_MONTH_NAME,
						(byte) 1, 9),
				new ParseTableElement('M', (byte) 3, TYPE_MONTH_ABBR,
						(byte) 0, 3),
				new ParseTableElement('M', (byte) 2, TYPE_MONTH,
						(byte) 0, 2),
				new ParseTableElement('S', (byte) 2, TYPE_SECOND,
						(byte) 0, 2),
				new ParseTableElement('W', (byte) 4, TYPE_DAY_OF_WEEK,
						(byte) 1, 9),
				new ParseTableElement('W', (byte) 3, TYPE_DAY_OF_WEEK_ABBR,
						(byte) 0, 3),
				new ParseTableElement('Y', (byte) 4, TYPE_YEAR_FULL,
						(byte) 0, 4),
				new ParseTableElement('Y', (byte) 2, TYPE_YEAR,
						(byte) 0, 2),
				new ParseTableElement('h', (byte) 2, TYPE_HOUR_12,
						(byte) 0, 2),
				new ParseTableElement('m', (byte) 2, TYPE_MINUTE,
						(byte) 0, 2),
				new ParseTableElement('s', (byte) 5, TYPE_MILLI_5,
						(byte) 0, 5),
				new ParseTableElement('s', (byte) 4, TYPE_MILLI_4,
						(byte) 0, 4),
				new ParseTableElement('s', (byte) 3, TYPE_MILLI_3,
						(byte) 0, 3),
				new ParseTableElement(' ', (byte) 1, TYPE_LITERAL, (byte) 0, 1) };
		// A null format is stored as an empty string.
		this.sFormat = (sFormat != null) ? sFormat : "";
		parseFormatString();
	}

	/**
	 * Gets the format string of the formatter.
	 * 
	 * @return Format string.
	 */
	public String getFormatString() {
		return sFormat;
	}

	/**
	 * Sets the specified format string to be used by the formatter.
	 * 
	 * @param sFormat
	 *            Format string.
	 */
	public void setFormatString(String sFormat) {
		this.sFormat = sFormat;
		parseFormatString();
	}

	/**
	 * Formats a NCRDateTime object to its string representation.
	 * 
	 * @param dateTime
	 *            NCRDateTime object to format.
	 * 
	 * @return The string representation of the date-time object.
	 * 
	 * @exception IllegalStateException
	 *                Thrown if no format string has been set (string constructor
	 *                was not used and setFormatString was not called afterwards).
	 */
	public String formatDateTime(NCRDateTime dateTime)
			throws IllegalStateException {
		if (aFormat == null) {
			throw new IllegalStateException("No format string set.");
		}
		StringBuffer sb = new StringBuffer(nMaxTextLen);
		int i, nHour;
		for (i = 0; i < aFormat.length; i++) {
			switch (aFormat[i].getType()) {
			case TYPE_LITERAL:
				sb.append(aFormat[i].getLiteral());
				break;
			case TYPE_MONTH:
				injectNumber(sb, 2, dateTime.getMonth());
				break;
			case TYPE_MONTH_ABBR:
				// Month and day of week index the name arrays directly, so they must lie within
				// 1-12 and 0-6.
				sb.append(g_MonthAbbrs[dateTime.getMonth() - 1]);
				break;
			case TYPE_MONTH_NAME:
				sb.append(g_Months[dateTime.getMonth() - 1]);
				break;
			case TYPE_DAY:
				injectNumber(sb, 2, dateTime.getDay());
				break;
			case TYPE_YEAR:
				// Only the last two digits of the year are printed, so 2024 gives "24".
				injectNumber(sb, 2, dateTime.getYear() % 100);
				break;
			case TYPE_YEAR_FULL:
				injectNumber(sb, 4, dateTime.getYear());
				break;
			case TYPE_HOUR_24:
				injectNumber(sb, 2, dateTime.getHour());
				break;
			case TYPE_HOUR_12:
				nHour = dateTime.getHour();
				// Maps 0 to 12 and 13-23 to 1-11, while 12 stays 12. So 00:30 prints hour 12 and
				// 13:00 prints 01.
				if (nHour > 12) {
					nHour -= 12;
				}
				if (nHour == 0) {
					nHour = 12;
				}
				injectNumber(sb, 2, nHour);
				break;
			case TYPE_MINUTE:
				injectNumber(sb, 2, dateTime.getMinute());
				break;
			case TYPE_SECOND:
				injectNumber(sb, 2, dateTime.getSecond());
				break;
			case TYPE_MILLI_3:
				// A millisecond value above 999 keeps only its last three digits here, so 1234
				// prints as 234.
				injectNumber(sb, 3, dateTime.getMillisecond() % 1000);
				break;
			case TYPE_MILLI_4:
				injectNumber(sb, 4, dateTime.getMillisecond() % 10000);
				break;
			case TYPE_MILLI_5:
				injectNumber(sb, 5, dateTime.getMillisecond() % 100000);
				break;
			case TYPE_MERIDIAN:
				// Hours 0-11 are AM, and 12-23 are PM.
				sb.append((dateTime.getHour() < 12) ? "AM" : "PM");
				break;
			case TYPE_DAY_OF_WEEK_ABBR:
				sb.append(g_DayOfWeekAbbrs[dateTime.getDayOfWeek()]);
				break;
			case TYPE_DAY_OF_WEEK:
				sb.append(g_DaysOfWeek[dateTime.getDayOfWeek()]);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Parses a string representation of the date-time value.
	 * 
	 * @param sDateTime
	 *            String representation of the date-time value.
	 * 
	 * @return NCRDateTime object.
	 * 
	 * @exception IllegalStateException
	 *                Thrown if no format string has been set (string constructor
	 *                was not used and setFormatString was not called afterwards).
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if given string is null or empty.
	 */
	public NCRDateTime parseDateTime(String sDateTime)
			throws IllegalStateException, IllegalArgumentException {
		if (aFormat == null) {
			throw new IllegalStateException("No format string set.");
		}
		// check for NULL argument
		if (sDateTime == null || sDateTime.length() == 0) {
			throw new IllegalArgumentException("String to parse is null or empty.");
		}
		// Initialize all date-time components with default values (1/1 00:00:00.000)
		int nYear = 0;
		int nMonth = 1;
		int nDay = 1;
		int nDayOfWeek = 0;
		int nHour = 0;
		int nMinute = 0;
		int nSecond = 0;
		int nMillisecond = 0;
		int i;
		String sString;
		int[] anPosition = { 0 };

		// Step through aFormat array, analizing current format element at each
		// step
		for (i = 0; i < aFormat.length; i++) {
			switch (aFormat[i].getType()) {
			case TYPE_LITERAL:
				// For literal format element just step over current
				// non-letter character
				anPosition[0]++;
				break;
			case TYPE_MONTH:
				// For format element 'MM' extract next two characters and use
				// their numeric value (01...12)
				nMonth = extractNumber(sDateTime, 2, anPosition);
				break;
			case TYPE_MONTH_ABBR:
				// For format element 'MMM' extract next three characters,
				// search for corresponding month abbreviation name in the list,
				// and use it as month number (1...12)
				sString = extractString(sDateTime, 3, anPosition);
				// Unknown names get index 0 from findInArray, so they parse as January; the same
				// holds for Sunday below.
				nMonth = findInArray(sString, g_MonthAbbrs) + 1;
				break;
			case TYPE_MONTH_NAME:
				// For format element 'MMMM' extract next token from the string,
				// search for corresponding full month name in the list, and use
				// it as month number (1...12)
				sString = extractString(sDateTime, MAX_STRING_FIELD_LEN,
						anPosition);
				nMonth = findInArray(sString, g_Months) + 1;
				break;
			case TYPE_DAY:
				// For format element 'DD' extract next two characters and use
				// their numeric value (01...31)
				nDay = extractNumber(sDateTime, 2, anPosition);
				break;
			case TYPE_YEAR:
				// For format element 'YY' extract next two characters and use
				// their numeric value as year number (00...99)
				nYear = extractNumber(sDateTime, 2, anPosition);
				break;
			case TYPE_YEAR_FULL:
				// For format element 'YYYY' extract next four characters and
				// use their numeric value as year number (0000...9999)
				nYear = extractNumber(sDateTime, 4, anPosition);
				break;
			case TYPE_HOUR_24:
				// For format element 'HH' extract next two characters and use
				// their numeric value as hour number (00...23)
				nHour = extractNumber(sDateTime, 2, anPosition);
				break;
			case TYPE_HOUR_12:
				// For format element 'hh' extract next two characters, get
				// their
				// numeric value and map it to a 24-hour value (12-->0;
				// 1..11-->1..11)
				nHour = extractNumber(sDateTime, 2, anPosition);
				// Works together with the AA marker: "12 AM" gives 0 and "12 PM" gives 0 + 12 =
				// 12. The marker adjusts only an hour already read, so AA must follow hh in the
				// format.
				if (nHour == 12) {
					nHour = 0;
				}
				break;
			case TYPE_MINUTE:
				// For format element 'mm' extract next two characters and use
				// their numeric value as minute number (00...59)
				nMinute = extractNumber(sDateTime, 2, anPosition);
				break;
			case TYPE_SECOND:
				// For format element 'SS' extract next two characters and use
				// their numeric value as second number (00...59)
				nSecond = extractNumber(sDateTime, 2, anPosition);
				break;
			case TYPE_MILLI_3:
				// For format element 'sss' extract next three characters and
				// use their numeric value as millisecond number (000...999)
				nMillisecond = extractNumber(sDateTime, 3, anPosition);
				break;
			case TYPE_MILLI_4:
				// For format element 'ssss' extract next four characters and
				// use their numeric value as millisecond number (0000...9999)
				nMillisecond = extractNumber(sDateTime, 4, anPosition);
				break;
			case TYPE_MILLI_5:
				// For format element 'sssss' extract next five characters and
				// use their numeric value as millisecond number (00000...99999)
				nMillisecond = extractNumber(sDateTime, 5, anPosition);
				break;
			case TYPE_MERIDIAN:
				// For format element 'AA' extract next two characters and check
				// if it starts with 'P' or 'p'; if it does, then add 12 to an
				// hour below 12
				sString = extractString(sDateTime, 2, anPosition);
				if (sString.length() > 0
						&& (sString.charAt(0) == 'P' || sString.charAt(0) == 'p')
						&& nHour < 12) {
					nHour += 12;
				}
				break;
			case TYPE_DAY_OF_WEEK_ABBR:
				// For format element 'WWW' extract next three characters,
				// search for corresponding day of week abbreviation name in the
				// list, and use it as day of week number (0...6)
				sString = extractString(sDateTime, 3, anPosition);
				nDayOfWeek = findInArray(sString, g_DayOfWeekAbbrs);
				break;
			case TYPE_DAY_OF_WEEK:
				// For format element 'WWWW' extract next token from the string,
				// search for corresponding full day of week name in the list,
				// and use it as day of week number (0...6)
				sString = extractString(sDateTime, MAX_STRING_FIELD_LEN,
						anPosition);
				nDayOfWeek = findInArray(sString, g_DaysOfWeek);
				break;
			}
		}
		// Check date-time values just to make sure they lie in proper range
		if (nYear < NCRDateTime.YEAR_MIN || nYear > NCRDateTime.YEAR_MAX) {
			nYear = 0;
		}
		if (nMonth < NCRDateTime.MONTH_MIN || nMonth > NCRDateTime.MONTH_MAX) {
			nMonth = 1;
		}
		if (nDay < NCRDateTime.DAY_MIN || nDay > NCRDateTime.DAY_MAX) {
			nDay = 1;
		}
		if (nHour < NCRDateTime.HOUR_MIN || nHour > NCRDateTime.HOUR_MAX) {
			nHour = 0;
		}
		if (nMinute < NCRDateTime.MINUTE_MIN
				|| nMinute > NCRDateTime.MINUTE_MAX) {
			nMinute = 0;
		}
		if (nSecond < NCRDateTime.SECOND_MIN
				|| nSecond > NCRDateTime.SECOND_MAX) {
			nSecond = 0;
		}
		// Call 8-argument NCRDateTime constructor and pass it extracted
		// date-time values
		return new NCRDateTime(nYear, nMonth, nDay, nHour, nMinute, nSecond,
				nMillisecond, nDayOfWeek);
	}

	/*
	 * Extracts a number with up to a given number of digits from a string at
	 * the given position, and increases that position by the number of digits
	 * read.
	 */
	private int extractNumber(String sDateTime, int nDigits, int[] anPosition) {
		int nResult = 0;
		int nPosition = anPosition[0];
		// Reads up to nDigits digits and stops at the first non-digit or at the end. Example:
		// "7/1" with 2 digits returns 7 and advances one position. No digit at all returns 0 and
		// leaves the position unchanged.
		while (nDigits > 0 && sDateTime.length() > nPosition
				&& sDateTime.charAt(nPosition) >= '0'
				&& sDateTime.charAt(nPosition) <= '9') {
			nResult = nResult * 10 + (sDateTime.charAt(nPosition) - '0');
			nPosition++;
			nDigits--;
		}
		anPosition[0] = nPosition;
		return nResult;
	}

	/*
	 * Extracts a string with a given maximu length from a specified string, but
	 * no more than next space character. Increases the given position to the
	 * next position after the extracted string.
	 */
	private String extractString(String sDateTime, int nNumChars,
			int[] anPosition) {
		String sResult = null;
		int nNewPosition = -1;
		int nStartPosition = anPosition[0];
		// The token ends at nNumChars characters or at the next space, whichever comes first.
		// Example: "March 15" from position 0 with 9 gives "March" and leaves the position on the
		// space.
		int nNextSpace = sDateTime.indexOf(' ', nStartPosition);
		if (nNextSpace == -1) {
			if (sDateTime.length() < nStartPosition + nNumChars) {
				sResult = sDateTime.substring(Math.min(nStartPosition,
						sDateTime.length()));
				nNewPosition = sDateTime.length();
			} else {
				sResult = sDateTime.substring(nStartPosition, nStartPosition
						+ nNumChars);
				nNewPosition = nStartPosition + nNumChars;
			}
		} else {
			if (nNumChars < nNextSpace - nStartPosition) {
				sResult = sDateTime.substring(nStartPosition, nStartPosition
						+ nNumChars);
				nNewPosition = nStartPosition + nNumChars;
			} else {
				sResult = sDateTime.substring(nStartPosition, nNextSpace);
				nNewPosition = nNextSpace;
			}
		}
		anPosition[0] = nNewPosition;
		return sResult;
	}

	/*
	 * Tries to find match TOKEN value in TOKENS array and retuns the index of
	 * the array element that matches the TOKEN, or 0 if there is no match.
	 */
	private int findInArray(String sToken, String[] aTokens) {
		int i = 0;
		// Matching is exact and case-sensitive. A missing token returns 0, which cannot be told
		// apart from a match on the first entry.
		while (i < aTokens.length && aTokens[i].equals(sToken) == false) {
			i++;
		}
		if (i == aTokens.length) {
			i = 0;
		}
		return i;
	}

	/*
	 * Appends a numeric value to the string using exactly the given digits
	 * count: shorter values are padded with leading zeros, higher digits of
	 * longer values are dropped.
	 */
	private void injectNumber(StringBuffer sb, int nDigits, int nValue) {
		// Appends nDigits placeholders, then fills them from the right. Example: 7 with 2 digits
		// gives "07", and 2024 with 2 digits gives "24".
		int i, nPosition = sb.length() + nDigits - 1;
		for (i = 0; i < nDigits; i++) {
			sb.append(' ');
		}
		while (nDigits > 0) {
			sb.setCharAt(nPosition--, (char) (nValue % 10 + '0'));
			nDigits--;
			nValue /= 10;
		}
	}

	/*
	 * Parses the formatting string and fills in the format array with the
	 * corresponding data elements.
	 */
	private void parseFormatString() {
		// With a null or empty format nothing is built, so a formatter whose current format is
		// empty throws IllegalStateException on format and parse.
		aFormat = null;
		if (sFormat != null && sFormat.length() > 0) {
			// One slot per format character is enough. Every element consumes at least one
			// character, and an inserted space only follows a four-character name.
			NCRDateTimeFormatter.DTElement aWorkingFormat[] = new NCRDateTimeFormatter.DTElement[sFormat
					.length()];
			int i = 0, j, k;
			char lastChar = 0;
			byte nLastCharCount = 0;
			byte bLastSpaceAfter = 0;
			int nElement = 0;
			nMaxTextLen = 0;
			aFormat = null;
			while (true) {
				// Counts runs of the same character. When a run ends, it is split greedily into
				// table entries. Example: "YYY" gives YY followed by a literal 'Y', and seven 's'
				// give sssss followed by two literal 's'.
				if (i < sFormat.length() && lastChar == sFormat.charAt(i)) {
					nLastCharCount++;
				} else {
					while (nLastCharCount > 0) {
						// After a full month or day name, a space literal is inserted unless the
						// next run is itself a space. This lets the parser step over the space
						// that ends the name.
						if (bLastSpaceAfter != 0) {
							if (lastChar != ' ') {
								aWorkingFormat[nElement++] = new NCRDateTimeFormatter.DTElement(
										TYPE_LITERAL, ' ');
							}
							j = 0;
						}
						// Find the first entry in parse table that has the same
						// char and a count not above the remaining char count;
						// the last entry is the literal fallback
						for (j = 0; j < g_ParsingTable.length - 1; j++) {
							if (lastChar == g_ParsingTable[j].getLetter()
									&& nLastCharCount >= g_ParsingTable[j]
											.getCount()) {
								break;
							}
						}
						aWorkingFormat[nElement++] = new NCRDateTimeFormatter.DTElement(
								g_ParsingTable[j].getType(), lastChar);
						nLastCharCount -= g_ParsingTable[j].getCount();
						bLastSpaceAfter = g_ParsingTable[j].getSpaceAfter();
						// The sum of maximum widths is used only as the initial StringBuffer
						// capacity in formatDateTime.
						nMaxTextLen += g_ParsingTable[j].getMaxTextLen();
					}
					if (i == sFormat.length()) {
						break;
					}
					lastChar = sFormat.charAt(i);
					nLastCharCount = 1;
				}
				i++;
			}
			if (nElement > 0) {
				aFormat = new NCRDateTimeFormatter.DTElement[nElement];
				System.arraycopy(aWorkingFormat, 0, aFormat, 0, nElement);
			}
		}
	}
}
