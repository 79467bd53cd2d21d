package com.norsarel.retail.util;

/**
 * Provides a more flexible/functional replacement for a raw
 * byte array. This class handles reading and writing of numbers
 * as little-endian data.
 */
public class NCRByteBuffer extends ANCRPoolObject
{
	/*
	 * Byte buffer implementation notes:
	 * When an operation needs more space than is allocated, the array
	 * is reallocated to exactly the required size.
	 */

	/**
	 * Returned if a [sub]string is not found.
	 */
	public static final int NOT_FOUND = -1;

	/**
	 * Type byte that opens every string header. setString always writes STRING_UNICODE, two bytes
	 * per character. getString also accepts STRING_ASCII, reading one byte per character, and
	 * rejects any other value.
	 */
	public static final byte STRING_ASCII = 0;
	public static final byte STRING_UNICODE = 1;

	// Data fields.

	/**
	 * Byte array to employ.
	 */
	private byte[] buf;

	/**
	 * Amount of space used in the buffer.
	 */
	private int nUsedLen;

	/**
	 * Amount of space available in the byte array.
	 */
	private int nAllocLen;

	// Constructors.

	/**
	 * Constructor.
	 */
	public NCRByteBuffer()
	{
		// A buffer built here has no array and an allocated size of 0. The first write allocates
		// an array of exactly the size that write needs.
		super();
	}

	/**
	 * Constructor.
	 * @param nSize Initial buffer size.
	 */
	public NCRByteBuffer(int nSize)
	{
		this();
		nAllocLen = nSize;
		// Nothing is used yet, so every read fails until something is written, even though nSize
		// bytes are allocated.
		buf = new byte[nSize];
	}

	/**
	 * Constructor.  The resulting byte buffer will be prepopulated
	 * with the byte array source..
	 * @param aSource Buffer to employ.
	 */
	public NCRByteBuffer(byte[] aSource)
	{
		this();
		// The bytes are copied, so later changes to aSource do not show up in this buffer. A null
		// aSource throws NullPointerException on the length access.
		nAllocLen = nUsedLen = aSource.length;
		buf = new byte[nAllocLen];
		System.arraycopy(aSource, 0, buf, 0, nAllocLen);
	}

	/**
	 * Constructor.  The resulting byte buffer will be prepopulated
	 * with the contents of the source.
	 * A copy of the supplied byte buffer is made to the initialized
	 * buffer.
	 * @param bbSource Buffer to employ.
	 */
	public NCRByteBuffer(NCRByteBuffer bbSource)
	{
		this();
		// The copy gets the same allocated size as the source, but only the used bytes are copied;
		// the rest of the new array is zero. If the source has no array, neither does the copy.
		nAllocLen = bbSource.nAllocLen;
		nUsedLen = bbSource.nUsedLen;
		if (bbSource.buf != null)
		{
			buf = new byte[nAllocLen];
			if (nUsedLen > 0)
			{
				System.arraycopy(bbSource.buf, 0, buf, 0, nUsedLen);
			}
		}
	}

	// Add operations.

	/**
	 * Adds a boolean to the byte buffer.
	 * @param aBoolean Boolean to add.
	 */
	public void addBoolean(boolean aBoolean)
	{
		setBoolean(nUsedLen, aBoolean);
	}

	/**
	 * Adds byte to the byte buffer.
	 * @param aByte Byte to add.
	 */
	public void addByte(byte aByte)
	{
		setByte(nUsedLen, aByte);
	}

	/**
	 * Adds one or more bytes to the byte buffer.
	 * @param aByte Byte to add.
	 * @param nRepetitions Number of times to add the byte.
	 */
	public void addByte(byte aByte, int nRepetitions)
	{
		setByte(nUsedLen, aByte, nRepetitions);
	}

	/**
	 * Adds an array of bytes to the byte buffer.
	 * @param aData Data to add.
	 */
	public void addData(byte[] aData)
	{
		setData(nUsedLen, aData);
	}

	/**
	 * Adds bytes to the byte buffer.
	 * @param aData Data to add.
	 * @param nStart Index into aData to start adding from.
	 * @param nLen Number of bytes to add.
	 */
	public void addData(byte[] aData, int nStart, int nLen)
	{
		setData(nUsedLen, aData, nStart, nLen);
	}

	/**
	 * Adds the contents of a byte buffer to this byte buffer.
	 * All of the source's data is added to the destination.
	 * Nothing is added if the source is null or empty.
	 * @param bbSource Buffer to add.
	 */
	public void addData(NCRByteBuffer bbSource)
	{
		// Skipping an empty source keeps setData from rejecting a source whose array was never
		// allocated.
		if (bbSource != null && bbSource.getUsedSize() > 0)
		{
			setData(nUsedLen, bbSource);
		}
	}

	/**
	 * Adds the contents of a byte buffer to this byte buffer.
	 * Nothing is added if the source is null or empty.
	 * @param bbSource Buffer to add.
	 * @param nIndex Index to start copying from.
	 * @param nLen Number of bytes to copy.
	 */
	public void addData(NCRByteBuffer bbSource, int nIndex, int nLen)
	{
		// An empty source is skipped whatever nIndex and nLen are, so no range error is raised for
		// it.
		if (bbSource != null && bbSource.getUsedSize() > 0)
		{
			setData(nUsedLen, bbSource, nIndex, nLen);
		}
	}

	/**
	 * Adds an integer to the byte buffer.
	 * @param nData Integer to add in little endian format.
	 */
	public void addInteger(int nData)
	{
		setInteger(nUsedLen, nData);
	}

	/**
	 * Adds an integer to the byte buffer.
	 * @param nData Integer to add in little endian format.
	 * @param nBytes Number of bytes to add. Supported sizes are 1 to 4 bytes inclusive.
	 * The integer is copied to the destination in little-endian data form.
	 * The nBytes parameter specifies how many bytes of that little-endian form are desired.
	 * If nLen is less than 4 bytes, the most significant data is ignored.
	 * For example, if the input data is 0x22345678 and nLen 1, then the byte 0x78 is
	 * all that's copied to the byte buffer.
	 */
	public void addInteger(int nData, int nBytes)
	{
		setInteger(nUsedLen, nData, nBytes);
	}

	/**
	 * Adds a long integer to the byte buffer.
	 * @param nData Long integer to add in little endian format.
	 */
	public void addLongInteger(long nData)
	{
		setLongInteger(nUsedLen, nData);
	}

	/**
	 * Adds a short integer to the byte buffer.
	 * @param nData Integer to add in little endian format.
	 */
	public void addShortInteger(short nData)
	{
		setShortInteger(nUsedLen, nData);
	}

	/**
	 * Adds a string to the byte buffer.  The string is prefixed by a
	 * 3-byte header: a type byte and a 16-bit character count.
	 * Characters in the string are stored as two bytes each,
	 * low byte first. Nothing is added if the string is null.
	 * @param sString String to add.
	 */
	public void addString(String sString)
	{
		// Unlike setString, a null string is ignored here rather than rejected.
		if (sString != null)
		{
			setString(nUsedLen, sString);
		}
	}

	/**
	 * Adds a string to the byte buffer.  The string is prefixed by a
	 * 3-byte header: a type byte and a 16-bit character count.
	 * Characters in the string are stored as two bytes each,
	 * low byte first. Nothing is added if the string is null.
	 * @param sString String to add; if the string's length is larger than nLen,
	 * the string is truncated.
	 * @param nLen Number of characters to add; must lie within 0 and the
	 * string's length inclusive. This value does not include the header.
	 */
	public void addString(String sString, int nLen)
	{
		if (sString != null)
		{
			setString(nUsedLen, sString, nLen);
		}
	}

	// Used-space set operations

	/**
	 * Writes a boolean to the buffer at the specified location..
	 * 0 is used for a false value and 1 will be written for a true value.
	 * @param nIndex Index to start adding the byte.
	 * @param aValue Boolean data to add.
	 */
	public void setBoolean(int nIndex, boolean aValue)
	{
		// 0's and 1's.
		setByte(nIndex, aValue ? (byte)1 : (byte)0);
	}

	/**
	 * Writes a single byte to the buffer at the specified location.
	 * @param nIndex Index to start adding the byte.
	 * @param aValue Value to write.
	 */
	public void setByte(int nIndex, byte aValue)
	{
		setByte(nIndex, aValue, 1);
	}

	/**
	 * Writes one or more bytes of the same value to the buffer at the specified location.
	 * @param nIndex Index to start adding the data.
	 * @param aValue Value to write.
	 * @param nLen Number of bytes to write of aValue.
	 */
	public void setByte(int nIndex, byte aValue, int nLen)
	{
		// Writing past the used size extends it to the end of the write. Bytes between the old
		// used size and nIndex are not cleared: they are zero in a fresh array, or leftovers after
		// purge(). An nLen of 0 writes nothing.
		int nTotal = nIndex + nLen;
		if (nTotal > nAllocLen)
		{
			reallocBuffer(nTotal);
		}

		for ( ; nIndex < nTotal; nIndex++)
		{
			buf[nIndex] = aValue;
		}
		if (nTotal > nUsedLen)
		{
			nUsedLen = nTotal;
		}
	}

	/**
	 * Copies an entire array of bytes to the byte buffer.
	 * @param aData Data to add.
	 * @param nIndex Index in the destination byte buffer to start adding from.
	 */
	public void setData(int nIndex, byte[] aData)
	{
		// aData is dereferenced here, so a null array throws NullPointerException before the
		// checks in the overload run.
		setData(nIndex, aData, 0, aData.length);
	}

	/**
	 * Copies bytes from an array of bytes to the byte buffer.
	 * @param aData Data to add.
	 * @param nIndex Index in the destination byte buffer to start adding from.
	 * @param nSrcStart Starting index in aData to start copying from.
	 * @param nLen Length of data to copy.
	 */
	public void setData(int nIndex, byte[] aData, int nSrcStart, int nLen)
		throws IllegalArgumentException
	{
		if (aData == null)
		{
			throw new IllegalArgumentException("aData array is null");
		}
		if (nLen < 0)
		{
			throw new IllegalArgumentException("Negative length");
		}
		// A zero-length aData is rejected even when nLen is 0, since nSrcStart 0 is not below
		// length 0.
		if (nSrcStart >= aData.length ||
			nSrcStart + nLen > aData.length)
		{
			throw new IllegalArgumentException("Source index + length > array length");
		}

		int nTotal = nIndex + nLen;

		// Allocate enough space for the entire input data.
		if (nTotal > nAllocLen)
		{
			// The buffer isn't large enough. Expand.
			reallocBuffer(nTotal);
		}
		// Space is ensured first because System.arraycopy throws rather than growing the
		// destination.
		System.arraycopy(aData, nSrcStart, buf, nIndex, nLen);

		if (nTotal > nUsedLen)
		{
			// Adjust the used space.
			nUsedLen = nTotal;
		}
	}

	/**
	 * Adds the contents of a byte buffer to this byte buffer.
	 * All of the source's data is added to the destination.
	 * @param bbSource Buffer to add.
	 * @param nIndex Index in this buffer to start writing at.
	 */
	public void setData(int nIndex, NCRByteBuffer bbSource)
		throws IllegalArgumentException
	{
		if (bbSource == null)
		{
			throw new IllegalArgumentException("bbSrc is null");
		}
		// Only the source's used bytes are copied, not its whole allocated array.
		setData(nIndex, bbSource.buf, 0, bbSource.nUsedLen);
	}

	/**
	 * Adds a byte buffer to this byte buffer.
	 * @param bbSource Buffer to add.
	 * @param nIndex Index in this buffer to start writing at.
	 * @param nSrcIndex Index in the source to start copying from.
	 * @param nLen Number of bytes to copy.
	 */
	public void setData(int nIndex, NCRByteBuffer bbSource,
		int nSrcIndex, int nLen)
		throws IllegalArgumentException, IndexOutOfBoundsException
	{
		if (bbSource == null)
		{
			throw new IllegalArgumentException("bbSrc is null");
		}
		// nSrcIndex and nLen are checked against the source's whole array, not its used size, so
		// bytes past the source's used area can be copied.
		setData(nIndex, bbSource.buf, nSrcIndex, nLen);
	}

	/**
	 * Adds an integer to the byte buffer.
	 * The integer is copied in little-endian data form (low-high ordering).
	 * @param nIndex Index to start writing at.
	 * @param nData Integer to add in little endian format.
	 */
	public void setInteger(int nIndex, int nData)
	{
		setInteger(nIndex, nData, 4);
	}

	/**
	 * Adds an integer to the byte buffer.
	 * @param nData Integer to add in little endian format.
	 * @param nIndex Index to start writing at.
	 * @param nBytes Number of bytes to add. Supported sizes are 1 to 4 bytes inclusive.
	 * The integer is copied to the destination in little-endian data form.
	 * The nBytes parameter specifies how many bytes of that little-endian form are desired.
	 * If nLen is less than 4 bytes, the most significant data is ignored.
	 * For example, if the input data is 0x22345678 and nLen 1, then the byte 0x78 is
	 * all that's copied to the byte buffer.
	 */
	public void setInteger(int nIndex, int nData, int nBytes)
		throws IllegalArgumentException
	{
		if (nBytes < 1 || nBytes > 4)
		{
			throw new IllegalArgumentException("nLen is invalid");
		}
		int nTotal = nIndex + nBytes;
		if (nTotal > nAllocLen)
		{
			// Allocate more space.
			reallocBuffer(nTotal);
		}

		// nData shifts right by 8 each pass, so the lowest byte goes out first. For example,
		// 0x22345678 with nBytes 4 gives 78 56 34 22, and with nBytes 2 gives 78 56. The sign of a
		// negative value does not matter because only the low byte is kept each time.
		for ( ; --nBytes >= 0; nData >>= 8)
		{
			// For each byte, calculate its value. The least
			// significant byte is always written first.
			buf[nIndex++] = (byte)(nData & 0xff);
		}

		if (nTotal > nUsedLen)
		{
			// Adjust the used space.
			nUsedLen = nTotal;
		}
	}

	/**
	 * Adds a long integer to the byte buffer.  The long integer
	 * is expanded to 8 bytes; it will be encoded in the little-endian form.
	 * @param nIndex Index to start writing at.
	 * @param nData Integer to add in little endian format.
	 */
	public void setLongInteger(int nIndex, long nData)
	{
		int nTotal = nIndex + 8;
		if (nTotal > nAllocLen)
		{
			// Allocate more space.
			reallocBuffer(nTotal);
		}

		int nBytes = 8;
		// The cast to byte keeps only the low 8 bits, the same as masking with 0xff. For example,
		// 1L is written as 01 00 00 00 00 00 00 00.
		for ( ; --nBytes >= 0; nData >>= 8)
		{
			// For each byte, calculate its value. The least
			// significant byte is always written first.
			buf[nIndex++] = (byte)nData;
		}

		if (nTotal > nUsedLen)
		{
			// Adjust the used space.
			nUsedLen = nTotal;
		}
	}

	/**
	 * Adds a short integer to the byte buffer.  The integer
	 * is expanded to 2 bytes; it will be encoded in the little-endian form.
	 * @param nIndex Index to start writing the data from.
	 * @param nData Short integer to add in little endian format.
	 */
	public void setShortInteger(int nIndex, short nData)
	{
		// The short is widened to int with sign extension, but only the low two bytes are written.
		// For example, -2 gives FE FF.
		setInteger(nIndex, nData, 2);
	}

	/**
	 * Adds a string to the byte buffer.  The string is prefixed by a
	 * header.  Characters in the string are stored as two bytes each,
	 * low byte first.
	 * The header itself is 3 bytes: first byte describes the type:
	 * ASCII or Unicode.  The second two bytes represent a 16-bit number that
	 * describes the number of characters.
	 * The length in the header is written in little-endian form.
	 * @param nIndex Destination index to start adding the string length.
	 * @param sValue String to add.
	 * @exception IllegalArgumentException Thrown if sValue is null.
	 */
	public void setString(int nIndex, String sValue)
		throws IllegalArgumentException
	{
		if (sValue == null)
		{
			throw new IllegalArgumentException("sValue is null");
		}
		setString(nIndex, sValue, sValue.length());
	}

	/**
	 * Adds a string to the byte buffer.  The string is prefixed by a
	 * 3-byte header: a type byte and a 16-bit character count.
	 * Characters in the string are stored as two bytes each,
	 * low byte first.
	 * @param nIndex Index in the destination byte buffer to start adding the data.
	 * @param sValue String to add; if the string's length is larger than nLen,
	 * the string is truncated.
	 * @param nLen Number of characters written to the destination; must lie
	 * within 0 and the string's length inclusive.
	 */
	public void setString(int nIndex, String sValue, int nLen)
		throws IllegalArgumentException
	{
		if (sValue == null)
		{
			throw new IllegalArgumentException("sValue is null");
		}
		if (nLen < 0 || nLen > sValue.length())
		{
			throw new IllegalArgumentException("Invalid length");
		}
		// The size is the 3-byte header plus two bytes per character. For example, "AB" at index 0
		// needs 3 + 4 = 7 bytes and is written as 01 02 00 41 00 42 00.
		int nTotal = nIndex + (nLen * 2) + 3;
		if (nTotal > nAllocLen)
		{
			// Allocate more space.
			reallocBuffer(nTotal);
		}

		// Write the header; it's basically a type byte (ASCII/Unicode)
		// and then a length value that's a 16-bit int.

		buf[nIndex++] = STRING_UNICODE;
		// Define the data size.
		buf[nIndex++] = (byte)(nLen & 0x000000ff);
		// Only the low 16 bits of nLen go into the header; the loop below still writes all nLen
		// characters.
		buf[nIndex++] = (byte)((nLen >> 8) & 0x000000ff);

		char cChar;
		for (int n = 0; n < nLen; n++)
		{
			// Write each char of the string; output as little-endian
			// so put the low byte then the high byte.
			cChar = sValue.charAt(n);
			// Each char is one UTF-16 code unit, so a character outside the Basic Multilingual
			// Plane takes two slots and counts twice in nLen.
			buf[nIndex++] = (byte)(cChar & 0xff);
			buf[nIndex++] = (byte)((cChar >> 8) & 0xff);
		}

		if (nTotal > nUsedLen)
		{
			// Adjust the used space.
			nUsedLen = nTotal;
		}
	}

	/**
	 * Clears out the buffer. Data remains intact until new
	 * data is added to the now-blank buffer.
	 */
	public void purge()
	{
		// Only the length is reset; the array keeps its size and old bytes. A later reallocation
		// copies nothing, because it copies only the used part.
		nUsedLen = 0;
	}

	// Used-space get operations.
	public boolean getBoolean(int[] aiData)
		throws IllegalArgumentException, IndexOutOfBoundsException
	{
		// Every get method takes its position as the first element of a one-element array and
		// moves it past what was read, so one cursor can run through a sequence of reads. Reads
		// are limited to the used area.
		if (aiData == null)
		{
			throw new IllegalArgumentException("aiData is null");
		}

		checkRange(aiData[0], 1);

		// Only a byte equal to 1 reads as true; any other value reads as false.
		boolean nRetVal = buf[aiData[0]] == 1;
		aiData[0]++;
		return nRetVal;
	}

	/**
	 * Gets a single byte from the buffer at the specified location.
	 * The buffer position advances by one byte after the return value
	 * is set.
	 * @return byte which was read.
	 * @param aiData A position in the byte array.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area or is invalid in some other way.
	 * @exception IllegalArgumentException If a parameter is invalid.
	 * @see #setByte
	 */
	public byte getByte(int[] aiData)
		throws IllegalArgumentException, IndexOutOfBoundsException
	{
		if (aiData == null)
		{
			throw new IllegalArgumentException("aiData is null");
		}
		if (aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData contains no elements");
		}

		checkRange(aiData[0], 1);
		byte byRetVal = buf[aiData[0]];
		aiData[0]++;
		return byRetVal;
	}

	/**
	 * Gets data from the buffer at the specified location. The data
	 * is copied to the destination array. Be sure aDest is large enough to
	 * accept the data requested. The buffer position advances by
	 * the amount of data returned.
	 * @param aiData Index of the data within the array.
	 * The first element of aiData represents the offset for the data. The offset
	 * has a value of 0 at the beginning of the array.
	 * After the data is retrieved, aiData is updated such that
	 * the offset position is set to the point after the data that
	 * was read.
	 * @param aDest Destination array that will receive the data.
	 * @see #setData( int, byte[] )
	 * @see #getData( int[], int, byte[] )
	 * @exception IllegalArgumentException Thrown if there is no data to return
	 * or a parameter is invalid.
	 * @exception ArrayIndexOutOfBoundsException Thrown if the size of the destination
	 * array is insufficient to contain the byte buffer's remaining data.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 */
	public void getData(int[] aiData, byte[] aDest)
		throws IllegalArgumentException, ArrayIndexOutOfBoundsException,
		IndexOutOfBoundsException
	{
		// The remaining amount is computed from aiData[0], so the array is checked first. At the
		// very end of the data the amount is 0, but checkRange still throws because the start
		// index must lie inside the used area.
		if (aiData == null || aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData array is null or has no elements");
		}

		// Get the remaining data.
		getData(aiData, nUsedLen - aiData[0], aDest);
	}

	/**
	 * Gets data from the buffer at the specified location. The data
	 * is copied to the destination array. Be sure aDest is large enough to
	 * accept the data requested. If the requested amount of data is larger than
	 * the byte buffer's used space, an exception is thrown.
	 * The buffer position advances by
	 * the amount of data returned.
	 * @param aiData Index of the data within the array.
	 * The first element of aiData represents the offset for the data. The offset
	 * has a value of 0 at the beginning of the array.
	 * After the data is retrieved, aiData is updated such that
	 * the offset is the point after the data that
	 * was read.
	 * @param nAmount The amount of data to return; must not be negative.
	 * @param aDest Destination array that will receive the data.
	 * @see #setData( int, byte[] )
	 * @see #getData( int[], byte[] )
	 * @exception IllegalArgumentException Thrown if there is no data to return
	 * or a parameter is invalid.
	 * @exception ArrayIndexOutOfBoundsException Thrown if the size of the destination
	 * array is insufficient to contain the byte buffer's remaining data.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 */
	public void getData(int[] aiData, int nAmount, byte[] aDest)
		throws IllegalArgumentException, ArrayIndexOutOfBoundsException,
		IndexOutOfBoundsException
	{
		if (aiData == null || aDest == null)
		{
			throw new IllegalArgumentException("aiData or aDest is null");
		}
		if (aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData contains no elements");
		}
		// This check runs before the range check, so a too-small aDest fails first. Nothing is
		// copied and the position does not move.
		if (nAmount > aDest.length)
		{
			throw new ArrayIndexOutOfBoundsException(
				"aDest is not large enough to hold the specified data");
		}

		checkRange(aiData[0], nAmount);
		System.arraycopy(buf, aiData[0], aDest, 0, nAmount);
		// The position advances only after a successful copy; any exception above leaves aiData
		// unchanged.
		aiData[0] += nAmount;
	}

	/**
	 * Gets data from the buffer at the specified location.
	 * The remaining data, starting at aiData position, is copied to
	 * bbDest.
	 * @param aiData Index of the data within the array.
	 * The first element of aiData represents the offset for the data. The offset
	 * has a value of 0 at the beginning of the array.
	 * After the data is retrieved, aiData is updated such that
	 * the offset is set to the point after the data that
	 * was read.
	 * @param bbDest Destination array that will receive the data.
	 * bbDest is resized as necessary. If bbDest has no new data, it becomes emptied;
	 * the old data is removed.
	 * @see #getData( int[], int, NCRByteBuffer )
	 * @see #setData( int, NCRByteBuffer )
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer to read from or is invalid in some other way.
	 * @exception IllegalArgumentException Thrown if a parameter is invalid.
	 */
	public void getData(int[] aiData, NCRByteBuffer bbDest)
		throws IllegalArgumentException, IndexOutOfBoundsException
	{
		// The remaining amount is computed from aiData[0], so the array is checked first. At the
		// end of the data checkRange throws, even though the amount is 0.
		if (aiData == null || aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData array is null or has no elements");
		}
		// Get the remaining data.
		getData(aiData, nUsedLen - aiData[0], bbDest);
	}

	/**
	 * Gets data from the buffer at the specified location.
	 * @param aiData First element contains the starting index to read from.
	 * Upon completion of this method, aiData is updated so it is positioned
	 * at the index after the last byte read.
	 * @param nAmount Number of bytes to retrieve starting at nIndex.
	 * @param bbDest Destination array that will receive the data.
	 * bbDest is resized as necessary. If bbDest has no new data, it becomes emptied;
	 * the old data is removed.
	 * @see #setData( int, NCRByteBuffer )
	 * @see #getData( int[], NCRByteBuffer )
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer to read from or is invalid in some other way.
	 * @exception IllegalArgumentException Thrown if a parameter is invalid.
	 */
	public void getData(int[] aiData, int nAmount, NCRByteBuffer bbDest)
		throws IllegalArgumentException, IndexOutOfBoundsException
	{
		if (aiData == null || bbDest == null)
		{
			throw new IllegalArgumentException("aiData or bbDest is null");
		}
		if (aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData contains no elements");
		}

		// bbDest is grown before the range is checked, so a failing call can still leave bbDest
		// with a larger array. Its used size changes only after the copy.
		if (nAmount > bbDest.nAllocLen)
		{
			// Expand the buffer as necessary.
			bbDest.reallocBuffer(nAmount);
		}
		checkRange(aiData[0], nAmount);
		System.arraycopy(buf, aiData[0], bbDest.buf, 0, nAmount);
		// bbDest's old contents are replaced, not appended to: its used size becomes exactly
		// nAmount.
		bbDest.nUsedLen = nAmount;
		aiData[0] += nAmount;
	}

	/**
	 * Retrieves an integer value from the byte buffer.
	 * @param aiData Position within byte buffer. This field
	 * is updated so the value of the first element
	 * represents the byte buffer position at the end of the read operation.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 * @exception IllegalArgumentException if the value for nLen from aiData
	 * is invalid.
	 * @see #setInteger
	 * @return Integer that was read.
	 */
	public int getInteger(int[] aiData)
		throws IndexOutOfBoundsException, IllegalArgumentException
	{
		return getInteger(aiData, 4);
	}

	/**
	 * Retrieves an integer value from the byte buffer.
	 * @param aiData Position within byte buffer. This field
	 * is updated so the value of the first element
	 * represents the byte buffer position at the end of the read operation.
	 * @param nLen Number of bytes to read to obtain the value. Valid
	 * values are 1 to 4 inclusive.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 * @exception IllegalArgumentException if the value for nLen from aiData
	 * is invalid.
	 * @see #setInteger
	 * @return Integer that was read.
	 */
	public int getInteger(int[] aiData, int nLen)
		throws IndexOutOfBoundsException, IllegalArgumentException
	{
		if (aiData == null)
		{
			throw new IllegalArgumentException("aiData is null");
		}
		if (aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData contains no elements");
		}
		if (nLen < 1 || nLen > 4)
		{
			throw new IllegalArgumentException("Invalid length");
		}
		// Check the range.
		checkRange(aiData[0], nLen);
		int nRetVal = 0;
		int nBitShift = 0;
		int nIndex = aiData[0];
		for ( ; --nLen >= 0; )
		{
			// Masking with 0xff stops sign extension of the byte. With fewer than 4 bytes the
			// result is zero-extended; for example, bytes FF FF with nLen 2 give 65535, not -1.
			nRetVal |= ((int)buf[nIndex++] & 0xff) << nBitShift;
			nBitShift += 8;
		}
		aiData[0] = nIndex;
		return nRetVal;
	}

	/**
	 * Gets a long integer value from the byte buffer.
	 * @param aiData Position within byte buffer. This field
	 * is updated so the value of the first element
	 * represents the byte buffer position at the end of the read operation.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 * @exception IllegalArgumentException if the value for nLen from aiData
	 * is invalid.
	 * @see #setLongInteger( int, long )
	 * @return Long integer that was read.
	 */
	public long getLongInteger(int[] aiData)
		throws IndexOutOfBoundsException, IllegalArgumentException
	{
		if (aiData == null)
		{
			throw new IllegalArgumentException("aiData is null");
		}
		if (aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData contains no elements");
		}
		int nAmount = 8;
		checkRange(aiData[0], nAmount);
		long nRetVal = 0;
		int nBitShift = 0;
		int nIndex = aiData[0];
		while (--nAmount >= 0)
		{
			// The byte is widened to long before shifting. An int shift uses only the low 5 bits
			// of its count, so shifts of 32 and more would wrap around.
			nRetVal |= ((long)buf[nIndex++] & 0xff) << nBitShift;
			nBitShift += 8;
		}
		aiData[0] = nIndex;
		return nRetVal;
	}

	/**
	 * Retrieves a short integer value from the byte buffer.
	 * @param aiData Position within byte buffer. This field
	 * is updated so the value of the first element
	 * represents the byte buffer position at the end of the read operation.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 * @exception IllegalArgumentException if the value for nLen from aiData
	 * is invalid.
	 * @see #setShortInteger( int, short )
	 * @return Short integer that was read.
	 */
	public short getShortInteger(int[] aiData)
		throws IndexOutOfBoundsException, IllegalArgumentException
	{
		// The cast restores the sign that getInteger leaves off. For example, FF FF reads as 65535
		// there and as -1 here.
		return (short)getInteger(aiData, 2);
	}

	/**
	 * Retrieves a string value from the byte buffer.
	 * @param aiData Position within byte buffer. This field
	 * is updated so the value of the first element
	 * represents the byte buffer position at the end of the read operation.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 * @exception IllegalArgumentException if the value for nLen from aiData
	 * is invalid.
	 * @exception Exception Thrown if the string type is unknown.
	 * @see #setString
	 * @return String that was read.
	 */
	public String getString(int[] aiData)
		throws IndexOutOfBoundsException, IllegalArgumentException, Exception
	{
		if (aiData == null)
		{
			throw new IllegalArgumentException("aiData is null");
		}
		if (aiData.length < 1)
		{
			throw new IllegalArgumentException("aiData contains no elements");
		}
		// See if there's enough data potentially available
		// for the string header itself (3 bytes).
		int nIndex = aiData[0];
		// Only the 3-byte header is checked here. The character data is checked once the type and
		// count are known.
		checkRange(nIndex, 3);

		// Read the type and the number of chars.
		byte ubType = buf[nIndex++];
		int nAmount = (buf[nIndex++] & 0xff) |
			((buf[nIndex++] & 0xff) << 8);

		// Nothing is consumed yet, because aiData is only updated at the end. A bad type or short
		// data leaves the position at the header.
		if (ubType != STRING_ASCII &&
			ubType != STRING_UNICODE)
		{
			// Bogus.
			throw new Exception("Unknown string format");
		}

		// See if the buffer contains enough data.
		if ((nIndex + (nAmount *
			(ubType == STRING_UNICODE ? 2 : 1))) > nUsedLen)
		{
			// Not enough data in the buffer.
			throw new IndexOutOfBoundsException("not enough data for all string characters");
		}

		// The count allows up to 65535 characters. For example, an ASCII header 00 02 00 followed
		// by 41 42 yields "AB" and moves the position by 5.
		StringBuffer sString = new StringBuffer(nAmount + 1);
		char cChar;

		// Extract all chars.
		for (int n = 0; n < nAmount; n++)
		{
			// Turn off the high bits set by sign extension.
			cChar = (char)((char)buf[nIndex++] & 0x00ff);
			if (ubType == STRING_UNICODE)
			{
				// Unicode.
				cChar |= (((char)buf[nIndex++] & 0x00ff) << 8);
			}
			sString.append(cChar);
		}
		aiData[0] = nIndex;
		return sString.toString();
	}

	/**
	 * Removes all bytes from the buffer.
	 * @param aDest Destination byte array which receives the removed
	 * data.
	 * aDest must be large enough to hold this buffer's
	 * used buffer; otherwise, the data in this buffer is not changed
	 * and an exception is thrown.
	 * @exception ArrayIndexOutOfBoundsException Thrown
	 * if the size of aDest is less than the used size of this byte buffer.
	 * @exception IllegalArgumentException Thrown if aDest is null.
	 */
	public void removeData(byte[] aDest)
		throws ArrayIndexOutOfBoundsException, IllegalArgumentException
	{
		try
		{
			// Only ArrayIndexOutOfBoundsException is rethrown. Other range errors, including the
			// one checkRange raises when this buffer is empty, are swallowed and leave the buffer
			// as it was. IllegalArgumentException is not caught and passes through.
			removeData(0, nUsedLen, aDest);
		}
		catch (IndexOutOfBoundsException ioobe)
		{
			if (ioobe instanceof ArrayIndexOutOfBoundsException)
			{
				// Bad.
				throw (ArrayIndexOutOfBoundsException)ioobe;
			}
		}
	}

	/**
	 * Removes bytes from the byte buffer.  The remaining data is kept;
	 * it is moved into the spot the specified data occupied.
	 * @param nIndex Index offset into the byte buffer to start removing from.
	 * @param nAmount Amount of bytes to remove; to remove all data, use
	 * a value of getUsedSize(); to remove all but the last byte, use
	 * a value of getUsedSize() - 1; to remove all but the first byte,
	 * use a nIndex of 1 and a value of getUsedSize() - 1.
	 * @param aDest Destination byte array which receives the removed
	 * data.  aDest must be large enough to hold the data as specified
	 * by nIndex and nLen; otherwise, this buffer's data is not changed
	 * and an exception is thrown.
	 * @exception ArrayIndexOutOfBoundsException Thrown
	 * if the size of aDest is less than the specified length nLen.
	 * @exception IndexOutOfBoundsException nIndex and nLen specified a range
	 * beyond the used size of the byte buffer or outside of the allocated size.
	 * @exception IllegalArgumentException aDest is null.
	 */
	public void removeData(int nIndex, int nAmount, byte[] aDest)
		throws IndexOutOfBoundsException, ArrayIndexOutOfBoundsException,
		IllegalArgumentException
	{
		// Store the data in aDest. The method checks the values
		// for invalidity. This auto-detects whether nIndex/nLen represent
		// a proper range to remove and throws the appropriate exceptions.
		getData(new int[] { nIndex }, nAmount, aDest);

		// getData must run first: it checks the range and copies the bytes out before the shift
		// below overwrites them, so a failure leaves this buffer unchanged. For example, with used
		// size 10, nIndex 2 and nAmount 3, bytes 5..9 move to 2..6 and the used size becomes 7. A
		// range ending at the used size needs no shift.
		if (nIndex + nAmount < nUsedLen)
		{
			// Shift the remaining bytes down.
			System.arraycopy(buf, nIndex + nAmount, buf, nIndex,
				nUsedLen - nIndex - nAmount);
		}
		// Remove the used data.
		nUsedLen -= nAmount;
	}

	/**
	 * Removes all bytes from the byte buffer.
	 * @param bbDest Byte buffer which will
	 * receive the removed data.  Any data in bbDest is purged.
	 * @exception IllegalArgumentException Thrown if bbDest is null.
	 */
	public void removeData(NCRByteBuffer bbDest)
		throws IllegalArgumentException
	{
		try
		{
			// Only IllegalArgumentException escapes. Range errors, including the one raised when
			// this buffer is empty, are swallowed and leave both buffers unchanged.
			removeData(0, nUsedLen, bbDest);
		}
		catch (Exception e)
		{
			if (e instanceof IllegalArgumentException)
			{
				// bbDest is null.
				throw (IllegalArgumentException)e;
			}
		}
	}

	/**
	 * Removes bytes from the byte buffer.
	 * The remaining data is moved to the left in the buffer.
	 * @param nIndex Index offset into the byte buffer to start removing from.
	 * @param nAmount Amount of bytes to remove; to remove all data, use
	 * a value of getUsedSize(); to remove all but the last byte, use
	 * a value of getUsedSize() - 1; to remove all but the first byte,
	 * use a nIndex of 1 and a value of getUsedSize() - 1.
	 * @param bbDest Destination byte buffer which will
	 * receive the removed data.  Any data in bbDest is purged.
	 * @exception IndexOutOfBoundsException nIndex and nLen specified a range
	 * beyond the used size of the byte buffer or outside of the allocated size.
	 * @exception IllegalArgumentException bbDest is null.
	 */
	public void removeData(int nIndex, int nAmount, NCRByteBuffer bbDest)
		throws IndexOutOfBoundsException, IllegalArgumentException
	{
		// Store the data in bbDest. The method checks the values
		// for invalidity. This auto-detects whether nIndex/nLen represent
		// a proper range and throws the appropriate exceptions.
		// If there is a problem, this throws an exception
		getData(new int[] { nIndex }, nAmount, bbDest);

		// As in the byte-array overload, the bytes are copied into bbDest before the shift
		// overwrites them.
		if (nIndex + nAmount < nUsedLen)
		{
			// Shift the remaining bytes down.
			System.arraycopy(buf, nIndex + nAmount, buf, nIndex,
				nUsedLen - nIndex - nAmount);
		}
		// Remove the used data.
		nUsedLen -= nAmount;
	}

	/**
	 * Moves data in the byte buffer from one section to a lower one.
	 * The bytes between nMoveTo and nFirst are overwritten and the
	 * byte buffer's used size is adjusted accordingly.
	 * @param nFirst First index of buffer to move.
	 * @param nMoveTo New index for the data.
	 * @return true if the data was moved, false if the indexes are invalid.
	 */
	public boolean moveData(int nFirst, int nMoveTo)
	{
		boolean bOK = false;

		// nFirst may equal the used size; then nothing is copied and the data is just cut by
		// nFirst - nMoveTo bytes. For example, with used size 10, moveData(6, 2) copies bytes 6..9
		// to 2..5, and the used size becomes 6. A forward byte-by-byte copy is correct for this
		// overlap because the target is always below the source.
		if (nMoveTo >= 0 && nFirst > nMoveTo &&
			nFirst <= nUsedLen)
		{
			int nMoveFactor = nFirst - nMoveTo;

			while (nFirst < nUsedLen)
			{
				// Shift data to a lower range.
				buf[nMoveTo++] = buf[nFirst++];
			}

			nUsedLen -= nMoveFactor;
			bOK = true;
		}
		return bOK;
	}

	/**
	 * Gets the maximum size of the byte buffer.
	 * @return Maximum size of the buffer.
	 */
	public int getBufferSize()
	{
		// This is the allocated size, not the amount of data; see getUsedSize.
		return nAllocLen;
	}

	/**
	 * Returns the size of the unused portion of the buffer.
	 * @return Number of bytes available.
	 */
	public int getFreeSize()
	{
		return (nAllocLen - nUsedLen);
	}

	/**
	 * Returns the size of the used portion of the buffer.
	 * @return Number of bytes used.
	 */
	public int getUsedSize()
	{
		return nUsedLen;
	}

	/**
	 * Tests whether the buffer is empty.  An empty buffer has not data.
	 * @return true if the buffer is empty, false otherwise.
	 */
	public boolean isEmpty()
	{
		return (nUsedLen == 0);
	}

	/**
	 * Returns the underlying buffer.
	 * @see #releaseBuffer
	 * @return The underlying buffer.
	 * Do not retain references to this.
	 */
	public byte[] getBuffer()
	{
		return getBuffer(nAllocLen);
	}

	/**
	 * Returns the underlying buffer.
	 * @param nLen The desired length of the underlying buffer. Only
	 * the first nLen elements are used. If nLen is greater
	 * than this buffer's raw array size, then this buffer's raw array size
	 * is expanded and the contents copied.
	 * @exception IllegalArgumentException Thrown if nLen is negative.
	 * @see #releaseBuffer
	 * @return Returns the buffer that stores the data.
	 * Do not retain references to this.
	 */
	public byte[] getBuffer(int nLen)
		throws IllegalArgumentException
	{
		if (nLen < 0)
		{
			throw new IllegalArgumentException("Invalid length");
		}
		// Expanding replaces the array, so an array obtained earlier no longer belongs to this
		// buffer; that is why references must not be kept. The used size is not changed.
		if (nLen > nAllocLen)
		{
			// Expand.
			reallocBuffer(nLen);
		}
		return buf;
	}

	/**
	 * Releases the underlying byte array. Do not retain a reference
	 * to that array after invoking this method. The used space
	 * is kept as it is.
	 */
	public void releaseBuffer()
	{
		try
		{
			// Passing the current used size only re-validates it; the used size stays as it is.
			releaseBuffer(nUsedLen);
		}
		catch(IndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Releases the underlying byte array. Do not retain a reference
	 * to that array after invoking this method.
	 * @param nUsedSize Amount of space used in the byte array. Any length
	 * beyond the allocated size is an error.
	 * @exception IndexOutOfBoundsException Thrown if the nLen
	 * value is greater than the allocated size.
	 * @exception IllegalArgumentException if the value of nLen
	 * is negative.
	 */
	public void releaseBuffer(int nUsedSize)
		throws IndexOutOfBoundsException, IllegalArgumentException
	{
		if (nUsedSize < 0)
		{
			throw new IllegalArgumentException("Invalid length");
		}
		if (nUsedSize > nAllocLen)
		{
			// The size is beyond the allocated length of the byte buffer.
			throw new IndexOutOfBoundsException("The nLen parameter is beyond the buffer's allocated size.");
		}
		// This lets a caller that wrote straight into the array from getBuffer declare how many
		// bytes are now valid. Keeping nUsedSize within the allocated size keeps every later read
		// inside the array.
		nUsedLen = nUsedSize;
	}

	/**
	 * Finds the specified byte.
	 * @return If the specified byte is found, its index offset is returned.
	 * If the byte isn't found, -1 is returned (this byte array is not modified).
	 * @param ubFind Byte to seek.
	 * @param iIndex Start seeking at this index; exception thrown if iIndex is
	 * greater than used space portion of the byte buffer.
	 * @param nLen Last index to search (inclusive). A value of -1 causes
	 * the search to run to the end of the used space.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 */
	public int find(byte ubFind, int iIndex, int nLen)
		throws IndexOutOfBoundsException
	{
		// nLen is the last index to search, not a count. For an empty buffer this gives -1, and
		// the range check then throws because start 0 is not below used size 0.
		if (nLen == -1)
		{
			// Entire buffer.
			nLen = nUsedLen - 1;
		}

		// Check validity of specified range.
		checkRange(iIndex, nLen - iIndex + 1);

		// For example, iIndex 2 and nLen 5 check 4 bytes, indexes 2 to 5. An nLen below iIndex - 1
		// gives a negative count and an IllegalArgumentException.
		int nCurrPos;
		for (nCurrPos = iIndex; nCurrPos <= nLen; nCurrPos++)
		{
			if (buf[nCurrPos] == ubFind)
			{
				// Found it.
				break;
			}
		}
		if (nCurrPos > nLen)
		{
			// Not found.
			nCurrPos = NOT_FOUND;
		}
		return nCurrPos;
	}

	/**
	 * Finds the specified byte.
	 * @return If the specified byte is found, its index offset is returned.
	 * If the byte isn't found, -1 is returned (this byte array is not modified).
	 * @param ubFind Byte to seek.
	 * @param iIndex Start seeking at this index; exception thrown if iIndex is
	 * greater than used space portion of the byte buffer.
	 * @exception IndexOutOfBoundsException Thrown if the range exceeds the
	 * used area of the byte buffer or is invalid in some other way.
	 */
	public int find(byte ubFind, int iIndex)
		throws IndexOutOfBoundsException
	{
		return find(ubFind, iIndex, -1); // Search to end.
	}

	/**
	 * @return If the specified byte is found, its index offset is returned.
	 * If the byte isn't found or the buffer is empty, -1 is returned
	 * (this byte array is not modified).
	 * @param ubFind Byte to seek.
	 */
	public int find(byte ubFind)
	{
		int nRetVal = NOT_FOUND;
		try
		{
			// An empty buffer or any range error becomes NOT_FOUND instead of an exception.
			nRetVal = find(ubFind, 0, -1); // Start at 0, search to end.
		}
		catch (IndexOutOfBoundsException ioobe) {}
		return nRetVal;
	}

	/**
	 * Tells if one array starts with the data in another.
	 * The array size is not used as part of the comparison criteria.
	 * For example, if the byte buffer contains 00 02 03 04 05 06 07 08, then
	 * the array 00 02 03 04 matches. However, if the array is 00 02 03 04 07 01 02,
	 * then there is no match.
	 * @param aData The array to compare against this byte array.
	 * @exception IllegalArgumentException Thrown if aData is null.
	 * @return true if this buffer starts with aData, false otherwise.
	 */
	public boolean startsWith(byte[] aData)
		throws IllegalArgumentException
	{
		if (aData == null)
		{
			throw new IllegalArgumentException("aData array is null");
		}

		// Compare up to the entire array length.
		return startsWith(aData, aData.length);
	}

	/**
	 * Tells if one array starts with the data in another.
	 * The array size is not used as part of the comparison criteria.
	 * For example, if the byte buffer contains 00 02 03 04 05 06 07 08, then
	 * the array 00 02 03 04 matches. However, if the array is 00 02 03 04 07 01 02,
	 * then there is no match.
	 * @param aData The array to compare against this byte array.
	 * @param nLen Number of bytes to match. If this byte buffer contains
	 * less than nLen bytes, there is no match.
	 * @exception IllegalArgumentException Thrown if aData is null, the length
	 * is negative or nLen is larger than aData.
	 * @return true if this buffer starts with aData, false otherwise.
	 */
	public boolean startsWith(byte[] aData, int nLen)
		throws IllegalArgumentException
	{
		if (aData == null)
		{
			throw new IllegalArgumentException("aData array is null");
		}
		if (nLen < 0)
		{
			throw new IllegalArgumentException("nLen is negative");
		}
		if (nLen > aData.length)
		{
			throw new IllegalArgumentException("nLen is larger than aData array");
		}

		boolean bIsMatch = false;
		// A buffer shorter than nLen never matches, and nLen 0 always matches.
		if (nUsedLen >= nLen)
		{
			bIsMatch = true;
			for (int n = 0; n < nLen; n++)
			{
				if (buf[n] != aData[n])
				{
					bIsMatch = false;
					break;
				}
			}
		}
		return bIsMatch;
	}

	/**
	 * Tells if one byte buffer starts with the data in another.
	 * The array size is not used as part of the comparison criteria.
	 * For example, if the byte buffer contains 00 02 03 04 05 06 07 08, then
	 * the array 00 02 03 04 matches. However, if the array is 00 02 03 04 07 01 02,
	 * then there is no match.
	 * @param bbData The array to compare against this byte array.
	 * @return true if this buffer starts with aData, false otherwise.
	 */
	public boolean startsWith(NCRByteBuffer bbData)
		throws IllegalArgumentException
	{
		if (bbData == null)
		{
			throw new IllegalArgumentException("bbData is null");
		}

		// Only the used bytes of bbData are compared.
		return startsWith(bbData.buf != null ? bbData.buf : new byte[0], bbData.nUsedLen);
	}

	/**
	 * Adjusts all of the bytes in the array, for example to change
	 * the case of text from one type to another, i.e. upper case to lower case.
	 * All bytes in the used part of this buffer are adjusted:
	 * <ul>
	 * <li>Byte's unsigned value is increased by nFactor, and
	 * <li>Byte's value is ANDed with 0xff.
	 * <li>Overflow is truncated; no rounding or special processing on overflow.
	 * </ul>
	 * @param nFactor Factor to increase all bytes. The factor can be positive (increase)
	 * or negative (decrease); the result wraps around within the 256 byte values.
	 */
	public void adjustBytes(int nFactor)
	{
		// Upper case to lower case is a factor of 0x20.
		for (int n = 0; n < nUsedLen; n++)
		{
			// Both branches give the same byte, since & 0xff keeps only the low 8 bits. For
			// example, 'A' (0x41) with factor 0x20 becomes 'a' (0x61), and 0xFF with factor 1
			// wraps to 0x00.
			if (buf[n] < 0)
			{
				// Negative values are first mapped to their unsigned
				// value (-1 becomes 255, 0x81 becomes 129, etc.), then
				// the factor is added and the result truncated to a byte.
				buf[n] = (byte)(((buf[n] + 256) + nFactor) & 0xff);
			}
			else
			{
				// Positive values already equal their unsigned value.
				buf[n] = (byte)((buf[n] + nFactor) & 0xff);
			}
		}
	}

	/**
	 * Reverses all bytes in the the buffer.  The byte arrangement of
	 * 00 0a ff 02 06 is changed to 06 02 ff 0a 00.
	 * The buffer is modified, reordering its bytes from first to last.
	 */
	public void reverseBytes()
	{
		if (nUsedLen > 1)
		{
			byte ubData;
			// n and nMidPoint close in from both ends and stop when they meet. For example, 5
			// bytes swap indexes 0/4 and 1/3 and leave index 2 in place.
			int nMidPoint = nUsedLen - 1;
			int n = 0;
			for ( ; n < nMidPoint; nMidPoint--)
			{
				ubData = buf[n];
				buf[n++] = buf[nMidPoint];
				buf[nMidPoint] = ubData;
			}
		}
	}

	// Helper routines.

	/**
	 * Checks the range to see if it's outside the used space in the byte buffer.
	 * If the range is invalid, this routine throws an exception.
	 * @param nIndex Starting index from 0 where the range begins.
	 * @param nLen Number of bytes in the range; must not be negative.
	 */
	private void checkRange(int nIndex, int nLen)
		throws IllegalArgumentException, IndexOutOfBoundsException
	{
		// The start index must be inside the used area even for a zero-length range, so a
		// zero-length read at the very end of the data throws. The start check runs before the
		// length check.
		if (nIndex >= nUsedLen)
		{
			// Beyond the used space.
			throw new IndexOutOfBoundsException("The start index is invalid");
		}
		if (nLen < 0)
		{
			// Negative length.
			throw new IllegalArgumentException("nLen is negative");
		}
		if (nIndex + nLen > nUsedLen)
		{
			// Range exceeds the used space storage.
			throw new IndexOutOfBoundsException("The range specified extends beyond the byte buffer's used space");
		}
	}

	/**
	 * Reallocates the storage buffer and copies existing data as needed.
	 * The old buffer is discarded. The new buffer holds exactly nTotal bytes.
	 * @param nTotal Required number of bytes.
	 */
	private void reallocBuffer(int nTotal)
	{
		// This keeps 0 <= used size <= allocated size, where the allocated size equals the array
		// length. The new array holds exactly nTotal bytes with no margin, so a run of appends
		// past the end copies the used data on every call. Only the used bytes are copied;
		// anything after them, including data left behind by purge(), is lost.
		byte[] aNew = new byte[nTotal];
		if (aNew != null)
		{
			nAllocLen = nTotal;
			// Copy the data.
			if (buf != null)
			{
				System.arraycopy(buf, 0, aNew, 0, nUsedLen);
			}
			buf = aNew;
		}
		else
		{
			// Cannot create a new buffer.
			throw new OutOfMemoryError("Could not allocate a new buffer.");
		}
	}
}
