/*
 * Tracks one enumeration request and decodes its reply, a status integer followed on success by a
 * count and that many strings, into the caller's list.
 */
package com.norsarel.retail.config;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.LinkedList;

class NCRCDIterationRequestTracker extends NCRSDRequestTracker
{
	private int m_nStatus = 0;
	private LinkedList m_llNames;

	NCRCDIterationRequestTracker(int nRequestID, LinkedList llNames)
	{
		super(nRequestID);
		m_llNames = llNames;
	}

	public int getStatus()
	{
		return m_nStatus;
	}

	public void parseResponse(NCRByteBuffer bufResponse, int[] anOffset)
		throws Exception
	{
		if (m_llNames != null)
		{
			m_nStatus = bufResponse.getInteger(anOffset);
			if (m_nStatus == INCRConfigDataConst.STATUS_SUCCESS)
			{
				// Clearing only on success keeps the old names when the service reports an error.
				m_llNames.clear();
				int nNumNames = bufResponse.getInteger(anOffset);
				for (int i = 0; i < nNumNames; i++)
				{
					// Names are appended in the order they appear in the reply.
					m_llNames.add(bufResponse.getString(anOffset));
				}
			}
		}
		else
		{
			throw new NCRCDException(INCRConfigDataConst.STATUS_INVALID_PARAMETER);
		}
	}
}
