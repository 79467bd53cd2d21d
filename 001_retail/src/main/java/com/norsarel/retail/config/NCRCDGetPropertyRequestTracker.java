/*
 * Tracks one get-property request and decodes its reply into the caller's list. The reply is read
 * in this order: a status integer, then, on success, a count followed by that many serialized
 * properties, each decoded by NCRCDProperty.parseFromResponse.
 */
package com.norsarel.retail.config;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;

import java.util.LinkedList;

class NCRCDGetPropertyRequestTracker extends NCRSDRequestTracker
{
	private int m_nStatus = 0;
	private LinkedList m_llProperties;

	NCRCDGetPropertyRequestTracker(int nRequestID, LinkedList llProperties)
	{
		super(nRequestID);
		m_llProperties = llProperties;
	}

	public int getStatus()
	{
		return m_nStatus;
	}

	public void parseResponse(NCRByteBuffer bufResponse, int[] anOffset)
		throws Exception
	{
		if (m_llProperties != null)
		{
			m_nStatus = bufResponse.getInteger(anOffset);
			if (m_nStatus == INCRConfigDataConst.STATUS_SUCCESS)
			{
				// The list is cleared only after a success status, so an error reply leaves the
				// caller's earlier contents untouched.
				m_llProperties.clear();
				int nNumProperties = bufResponse.getInteger(anOffset);
				for (int i = 0; i < nNumProperties; i++)
				{
					NCRCDProperty property = new NCRCDProperty();
					if (property != null)
					{
						property.parseFromResponse(bufResponse, anOffset);
						m_llProperties.add(property);
					}
				}
			}
		}
		else
		{
			// A null list is rejected with STATUS_INVALID_PARAMETER before any bytes are read.
			throw new NCRCDException(INCRConfigDataConst.STATUS_INVALID_PARAMETER);
		}
	}
}
