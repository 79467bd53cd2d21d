package com.norsarel.retail.jpos.services.signaturecapture;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**************************************************************************************
 * <P>
 * Decodes the signature data the pad sends into the points of the PointArray property.
 * Coordinates are unsigned little-endian shorts. A point of (0xFFFF, 0xFFFF) in the result
 * ends a stroke (the pen was lifted).
 * </P>
 * <P>
 * Format 7 (compressed): each stroke is its first point (x, y), then one signed byte pair
 * (dx, dy) for each further point, each move within -127..127; the pair (-128, -128) lifts
 * the pen. Packet format: 5-byte packets [status][x][y], status bit 0 set while the pen is
 * down; a packet with the pen up ends the stroke.
 * </P>
 *************************************************************************************/
public class Signature
{
	// The end of a stroke in the decoded points
	private static final int PEN_UP_POINT		= 0xFFFF;
	// The compressed format's pen-up marker (both bytes of a move pair)
	private static final byte PEN_UP_MOVE		= -128;
	private static final int PACKET_SIZE		= 5;

	/**
	 * Decodes the first nLength bytes of format 7 data.
	 */
	public Point[] decompress(byte[] data, int nLength)
	{
		List points = new ArrayList();
		int i = 0;
		while (i + 4 <= nLength)
		{
			// The stroke's first point
			int x = getShort(data, i);
			int y = getShort(data, i + 2);
			points.add(new Point(x, y));
			// Its moves, up to the pen-up marker
			for (i += 4; i + 2 <= nLength && !(data[i] == PEN_UP_MOVE && data[i + 1] == PEN_UP_MOVE); i += 2)
			{
				x += data[i];
				y += data[i + 1];
				points.add(new Point(x, y));
			}
			i += 2;
			points.add(new Point(PEN_UP_POINT, PEN_UP_POINT));
		}
		return (Point[])points.toArray(new Point[points.size()]);
	}

	/**
	 * Decodes the first nLength bytes of packet data.
	 */
	public Point[] decompressPacket(byte[] data, int nLength)
	{
		List points = new ArrayList();
		boolean bPenDown = false;
		for (int i = 0; i + PACKET_SIZE <= nLength; i += PACKET_SIZE)
		{
			if ((data[i] & 1) != 0)
			{
				points.add(new Point(getShort(data, i + 1), getShort(data, i + 3)));
				bPenDown = true;
			}
			// Lifting the pen ends the stroke
			else if (bPenDown)
			{
				points.add(new Point(PEN_UP_POINT, PEN_UP_POINT));
				bPenDown = false;
			}
		}
		return (Point[])points.toArray(new Point[points.size()]);
	}

	private static int getShort(byte[] data, int nIndex)
	{
		return (data[nIndex] & 0xFF) | ((data[nIndex + 1] & 0xFF) << 8);
	}
}
