/*
 * Writes timestamped trace lines, filtered by a bit mask, plus optional hex dumps of byte data, to
 * a text file. initialize reads the mask and file name from a classpath properties file and opens
 * the file. The public trace overloads test the caller's mask against the configured one and then
 * call a private synchronized writer, which builds a header line, dumps any bytes and flushes.
 * terminate closes the file and zeroes the mask, and isTraceMaskActive lets callers skip building
 * costly messages.
 */
package com.norsarel.retail.system;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

public class NCRSystemTrace {

	// public constants
	public static final int TM_ENTRY_CP = 1;
	public static final int TM_ENTRY_PARAMS = 2;
	public static final int TM_ENTRY_BUFFER = 4;
	/**
	 * Equals 7, the three entry bits together, so a configured mask with any one of them enables
	 * TM_ENTRY traces.
	 */
	public static final int TM_ENTRY = TM_ENTRY_CP + TM_ENTRY_PARAMS	+ TM_ENTRY_BUFFER;
	public static final int TM_EXIT = 8;
	public static final int TM_ERROR = 16;
	public static final int TM_WARNING = 32;
	public static final int TM_LEAK = 64;
	public static final int TM_MEMORY = 128;
	public static final int TM_TRACE_LO = 256;
	public static final int TM_TRACE = 512;
	public static final int TM_TRACE_HI = 1024;
	public static final int TM_BUFFER = 2048;
	public static final int TM_DEBUG_LO = 4096;
	public static final int TM_DEBUG = 8192;
	public static final int TM_DEBUG_HI = 16384;
	public static final int TM_DEBUG_BUFFER = 32768;

	// private constants
	private static final String PROPERTY_NAME_TRACE_MASK = "com.norsarel.retail.system.NCRSystemTrace.traceMask";
	private static final String PROPERTY_NAME_TRACE_FILE_NAME = "com.norsarel.retail.system.NCRSystemTrace.traceFileName";
	/**
	 * A dump line is 73 characters: offset digits at 0 to 3, a colon at 4, hex pairs from 6, a bar
	 * at 55, sixteen characters from 56 to 71 and a bar at 72.
	 */
	private static final int HEX_DUMP_CHARS_PER_LINE = 73;
	private static final int OFFSET_COLON = 4;
	private static final int OFFSET_FIRST_HEX = 6;
	private static final int OFFSET_LEFT_BAR = 55;
	private static final int OFFSET_FIRST_CHAR = 56;
	private static final int OFFSET_RIGHT_BAR = 72;
	private static final char[] gHexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private static final String gsNull = "(null)";

	// private variables
	private boolean bInitialized;
	private String sModuleName;
	private String sTraceFilename;
	private int nTraceMask;
	private PrintWriter txtOutput;

	/**
	 * Initializes a trace object instance
	 * 
	 * @param sModuleName
	 *            In Java, the combination of module name + class name + method
	 *            name should be unique.
	 */
	public synchronized void initialize(String sModuleName, String sPropertiesFile)
			throws IllegalArgumentException, Exception {

		// The flag is set before the configuration is read, so a failed read leaves the object
		// marked initialized but silent, with mask 0 and no writer. Later calls then return at
		// once without retrying.
		if (!this.bInitialized) {
			// Arguments can't be null
			if (sModuleName == null) {
				throw new IllegalArgumentException("sModuleName is null");
			}

			if (sPropertiesFile == null) {
				throw new IllegalArgumentException("sPropertiesFile is null");
			}

			this.sModuleName = sModuleName;
			this.bInitialized = true;

			try {
				this.readConfig(sPropertiesFile);
				this.openTraceFile();
			} catch (Exception e) {
				this.nTraceMask = 0;
				this.txtOutput = null;
				throw e;
			}
		}
	}

	/**
	 * Terminates the trace object instance
	 */
	public synchronized void terminate() {
		// Clearing the flag lets a later initialize run fully again, reopening and truncating the
		// file.
		if (this.bInitialized) {
			if (this.txtOutput != null) {
				this.txtOutput.close();
				this.txtOutput = null;
			}

			this.bInitialized = false;
			this.nTraceMask = 0;
			this.sModuleName = null;
		}
	}

	/**
	 * Query trace tracing state Used for code blocks where the cost of running
	 * the code (for example string concatenation) is greater than the test.
	 */
	public boolean isTraceMaskActive(int nMask) {
		// Example: with a configured mask of 0x20F (527), TM_ENTRY (7) gives 7 and is active,
		// while TM_ERROR (16) gives 0 and is not.
		return ((nMask & this.nTraceMask) != 0);
	}

	/**
	 * Traces a line without message or data
	 */
	public void trace(int nTraceMask, String sModule, String sFunction) {
		// Passes no message and no data to the six-argument overload, which does the mask check.
		trace(nTraceMask, sModule, sFunction, null, null, 0);
	}

	public void trace(int nTraceMask, String sModule, String sFunction, String sMsg) {
		trace(nTraceMask, sModule, sFunction, sMsg, null, 0);
	}

	public void trace(int nTraceMask, String sModule, String sFunction, byte[] dat) {
		trace(nTraceMask, sModule, sFunction, null, dat, (dat != null ? dat.length : 0));
	}

	public void trace(int nTraceMask, String sModule, String sFunction, byte[] dat, int nLength) {
		trace(nTraceMask, sModule, sFunction, null, dat, nLength);
	}

	public void trace(int nTraceMask, String sModule, String sFunction,	String sMsg, byte[] dat) {
		if ((nTraceMask & this.nTraceMask) != 0) {
			trace(sModule, sFunction, getPrefix(nTraceMask), sMsg, dat, (dat != null ? dat.length : 0));
		}
	}

	public void trace(int nTraceMask, String sModule, String sFunction,	String sMsg, byte[] dat, int nLength) {
		if ((nTraceMask & this.nTraceMask) != 0) {
			trace(sModule, sFunction, getPrefix(nTraceMask), sMsg, dat, nLength);
		}
	}

	// Gets the prefix associated with the traceMask parameter
	private char getPrefix(int nTraceMask) {
		int ch = '.';

		// Only exact values match, so a combined mask such as 15 or a single entry bit such as
		// TM_ENTRY_CP gets '.'.
		switch (nTraceMask) {
		case TM_ENTRY:
			ch = '+';
			break;
		case TM_EXIT:
			ch = '-';
			break;
		case TM_ERROR:
			ch = '*';
			break;
		case TM_WARNING:
			ch = '?';
			break;
		}

		return ((char) ch);
	}

	// Implements a hex dump function
	private void hexDump(byte[] data, int nLength) {
		// One buffer is reused for every line. On the first line spaces are appended to reach 73
		// characters; on later lines it already has that length, so setCharAt overwrites it.
		StringBuffer s = new StringBuffer(HEX_DUMP_CHARS_PER_LINE);
		int i = 0;
		int nHexIndex = 0;
		int nCharIndex = 0;

		// The length is clipped to the array, and a zero or negative length prints nothing.
		if (nLength > data.length) {
			nLength = data.length;
		}

		for (i = 0; i < nLength; i++) {
			// Start of new line?
			if ((i & 0x0f) == 0) {
				for (int x = 0; x < HEX_DUMP_CHARS_PER_LINE; x++) {
					if (i == 0) {
						s.append(' ');
					} else {
						s.setCharAt(x, ' ');
					}
				}
				// Only the low 16 bits of the index form the offset, and the last digit is always
				// 0 because lines start at multiples of 16. Example: i = 416 prints "01A0:".
				s.setCharAt(0, gHexChars[(i & 0xf000) >> 12]);
				s.setCharAt(1, gHexChars[(i & 0xf00) >> 8]);
				s.setCharAt(2, gHexChars[(i & 0xf0) >> 4]);
				s.setCharAt(3, '0');
				s.setCharAt(OFFSET_COLON, ':');
				s.setCharAt(OFFSET_LEFT_BAR, '|');
				s.setCharAt(OFFSET_RIGHT_BAR, '|');
				nHexIndex = OFFSET_FIRST_HEX;
				nCharIndex = OFFSET_FIRST_CHAR;
			}

			// The byte at position 8 gets an extra space, splitting the sixteen hex pairs into two
			// groups of eight.
			if ((i & 0xf) == 8) {
				nHexIndex += 1;
			}

			s.setCharAt(nHexIndex++, gHexChars[(data[i] & 0xf0) >> 4]);
			s.setCharAt(nHexIndex++, gHexChars[data[i] & 0x0f]);
			nHexIndex += 1;
			// Bytes are signed, so values above 127 are negative and show as '.' along with the
			// control codes below 32.
			s.setCharAt(nCharIndex++, (32 <= data[i] && data[i] <= 127) ? (char) data[i] : '.');

			// Time to write?
			if ((i & 0xf) == 15) {
				this.txtOutput.println(s.toString());
			}
		}
		// print left over partial line
		if (i % 16 != 0) {
			this.txtOutput.println(s.toString());
		}
	}

	// Opens trace file
	private void openTraceFile() throws IOException {
		try {
			// FileOutputStream truncates any existing file of that name.
			this.txtOutput = new PrintWriter(new FileOutputStream(this.sTraceFilename));
		} catch (IOException ioe) {
			this.txtOutput = null;
			throw ioe;
		}
	}

	// Reads the trace masks from the configuration file
	private void readConfig(String fileName) throws IOException {
		String sMask;
		Properties props;

		// The name is looked up as a classpath resource through the system class loader, and an
		// absent resource becomes FileNotFoundException.
		InputStream s = ClassLoader.getSystemResourceAsStream(fileName);
		if( s != null)
		{
			InputStream in = new BufferedInputStream( s );

			props = new Properties();

			try {
				props.load(in);
				in.close();

				sMask = props.getProperty(PROPERTY_NAME_TRACE_MASK);
				// The mask is hex, with an optional 0x prefix. Example: "0x218" parses to 536,
				// which is TM_TRACE, TM_ERROR and TM_EXIT. A non-hex value throws
				// NumberFormatException, which initialize catches to zero the mask before
				// rethrowing.
				if (sMask.startsWith("0x") || sMask.startsWith("0X")) {
					sMask = sMask.substring(2);
				}

				this.nTraceMask = Integer.parseInt(sMask, 16);
				this.sTraceFilename = props.getProperty(PROPERTY_NAME_TRACE_FILE_NAME);
			} catch (IOException ioe) {
				in.close();
				throw ioe;
			}
		}
		else
		{
			throw new FileNotFoundException("Could not access the specified properties file");
		}
	}

	/**
	 * Synchronized so that one record's header and dump lines are never interleaved with another
	 * thread's. The public overloads read the mask without this lock.
	 */
	private synchronized void trace(String sModule, String sFunction, char chLetter,
			String sMsg, byte[] dat, int nLength) {
		if (this.bInitialized && (this.txtOutput != null)) {
			if (sModule == null) {
				sModule = gsNull;
			}

			if (sFunction == null) {
				sFunction = gsNull;
			}

			// Example header: "3/14 9:5:7.42 0 main
			// +NCRRetailCommonJava::NCRModuleLoader::loadModule> " followed by the message.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));

			StringBuffer sHeader = new StringBuffer(128);

			// Fields are not zero-padded. Calendar.MONTH counts from 0, so January is 0 + 1.
			sHeader.append(cal.get(Calendar.MONTH) + 1);
			sHeader.append('/');
			sHeader.append(cal.get(Calendar.DATE));
			sHeader.append(' ');
			sHeader.append(cal.get(Calendar.HOUR_OF_DAY));
			sHeader.append(':');
			sHeader.append(cal.get(Calendar.MINUTE));
			sHeader.append(':');
			sHeader.append(cal.get(Calendar.SECOND));
			sHeader.append('.');
			sHeader.append(cal.get(Calendar.MILLISECOND) % 1000);
			sHeader.append(" 0 ");
			sHeader.append(getCurrentThreadId());
			sHeader.append(' ');
			sHeader.append(chLetter);
			// The module name passed to initialize comes first, followed by the caller's class and
			// function, each joined with "::".
			sHeader.append(this.sModuleName);
			sHeader.append(':');
			sHeader.append(':');
			sHeader.append(sModule);
			sHeader.append(':');
			sHeader.append(':');
			sHeader.append(sFunction);
			sHeader.append("> ");
			if (sMsg != null) {
				sHeader.append(sMsg);
			}

			// Print the header line
			this.txtOutput.println(sHeader.toString());

			if (dat != null) {
				this.hexDump(dat, nLength);
			}
		
			// Flushed after every record, so the file already holds it if the process stops.
			this.txtOutput.flush();
		}
	}

	/**
	 * Takes the text between the first '[' and the next ',' of Thread.toString. Example:
	 * "Thread[worker-1,5,main]" gives "worker-1", and a name such as "pool@7" reduces to "7". A
	 * thread name containing a comma is cut at that comma.
	 */
	private String getCurrentThreadId() {

		String threadInfo = Thread.currentThread().toString();
		String threadID;

		int startAt = threadInfo.indexOf('[');
		int endAt = threadInfo.indexOf(',', startAt + 1);

		// If this fails, it will just return an empty string.
		if (startAt == -1 || endAt == -1) {
			threadID = "";
		} else {
			threadID = threadInfo.substring(startAt + 1, endAt);

			// If the threadID has an '@' sign in it, keep only the part
			// after the last '@'.
			int atPos = threadID.lastIndexOf('@');
			if (atPos != -1) {
				threadID = threadID.substring(atPos + 1);
			}
		}

		return threadID;
	}

}
