/*
 * Checks that a trace line starts with the month and day of the month, without padding, and holds
 * the traced message.
 */
package com.norsarel.retail.system;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

public class NCRSystemTraceTest {

	@Test
	public void headerStartsWithTheCalendarMonth() throws Exception {
		NCRSystemTrace trace = new NCRSystemTrace();
		Calendar before = Calendar.getInstance();
		trace.initialize("NCRSystemTraceTest", "NCRSystemTraceTest.properties");
		trace.trace(NCRSystemTrace.TM_TRACE, "module", "function", "message");
		trace.terminate();
		String sLine = new String(Files.readAllBytes(new File("target/NCRSystemTraceTest.log").toPath()), "UTF-8");
		// Calendar.MONTH counts from zero, hence the added one: on 5 March the expected start is
		// "3/5 ", with a trailing space before the rest of the line.
		String sDate = (before.get(Calendar.MONTH) + 1) + "/" + before.get(Calendar.DATE) + " ";
		assertTrue(sLine, sLine.startsWith(sDate));
		assertTrue(sLine, sLine.contains("message"));
	}
}
