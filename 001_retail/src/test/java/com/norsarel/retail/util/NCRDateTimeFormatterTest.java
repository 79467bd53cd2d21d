/*
 * Checks the leap-day rules and the AM/PM marker of NCRDateTimeFormatter by parsing a string and
 * formatting it again.
 */
package com.norsarel.retail.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NCRDateTimeFormatterTest {

	// An invalid date parses as 0000/01/01 (the NCRDateTime constructor's fallback).
	private static String reparse(String sDate) {
		NCRDateTimeFormatter formatter = new NCRDateTimeFormatter("YYYY/MM/DD");
		return formatter.formatDateTime(formatter.parseDateTime(sDate));
	}

	@Test
	public void leapDayIsAcceptedOnlyInLeapYears() {
		assertEquals("2024/02/29", reparse("2024/02/29"));
		assertEquals("2000/02/29", reparse("2000/02/29"));
		// 2023 is not a leap year, so its 29 February falls back.
		assertEquals("0000/01/01", reparse("2023/02/29"));
		// No year has a 30 February.
		assertEquals("0000/01/01", reparse("2024/02/30"));
		// 1900 is divisible by 100 but not by 400, so it is no leap year, unlike 2000.
		assertEquals("0000/01/01", reparse("1900/02/29"));
	}

	@Test
	public void aTimeEndingBeforeItsMarkerParsesAsMorning() {
		NCRDateTimeFormatter formatter = new NCRDateTimeFormatter("hh:mm AA");
		assertEquals("10:30 PM", formatter.formatDateTime(formatter.parseDateTime("10:30 PM")));
		// With the marker missing, the same hour parses as morning.
		assertEquals("10:30 AM", formatter.formatDateTime(formatter.parseDateTime("10:30")));
	}
}
