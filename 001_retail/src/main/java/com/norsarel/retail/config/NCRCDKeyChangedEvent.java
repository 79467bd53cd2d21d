/*
 * Holds one key-change notification from the service. The event type is fixed at construction and
 * decides how parseFromResponse decodes the payload. The getters then answer from a parsed
 * property when there is one, and otherwise from defaults.
 */
package com.norsarel.retail.config;

import com.norsarel.retail.req.ANCRRequestObject;
import com.norsarel.retail.req.INCRRequestProcessor;
import com.norsarel.retail.util.NCRByteBuffer;

/**
 *
 * The NCRCDKeyChangedEvent class carries a key change notification received from the service.
 * 
 */
class NCRCDKeyChangedEvent extends ANCRRequestObject implements INCRCDKeyChangedEvent
{
	private int m_nEventType;
	private int m_hListener;
	private String m_sDSName;
	private String m_sName;
	private String m_sFullPath;
	private NCRCDProperty m_Property;

	NCRCDKeyChangedEvent(int nEventType, INCRRequestProcessor iRequestProcessor)
	{
		super(0, iRequestProcessor);
		m_nEventType = nEventType;
		// Empty strings mean the getters never return null, even before parseFromResponse runs.
		m_sDSName = "";
		m_sName = "";
		m_sFullPath = "";
	}

	public boolean getBooleanValue()
	{
		return m_Property != null ? m_Property.getBooleanValue() : false;
	}

	public char getCharacterValue()
	{
		return m_Property != null ? m_Property.getCharacterValue() : (char)0;
	}

	public String getDSName()
	{
		return m_sDSName;
	}

	public int getEventType()
	{
		return m_nEventType;
	}

	public String getFullPath()
	{
		return m_sFullPath;
	}

	public int getIntegerValue()
	{
		return m_Property != null ? m_Property.getIntegerValue() : 0;
	}

	public int getListenerHandle()
	{
		return m_hListener;
	}

	public String getName()
	{
		// Property events report the property's own name. Other events report the separately read
		// name.
		return m_Property != null ? m_Property.getName() : m_sName;
	}

	public String getStringValue()
	{
		return m_Property != null ? m_Property.getStringValue() : "";
	}

	public int getType()
	{
		return m_Property != null ? m_Property.getType() : 0;
	}

	void parseFromResponse(NCRByteBuffer bufResponse, int[] anOffset)
		throws Exception
	{
		// The common header is read first, in this order: listener handle, data service name, then
		// full path.
		m_hListener = bufResponse.getInteger(anOffset);
		m_sDSName = bufResponse.getString(anOffset);
		m_sFullPath = bufResponse.getString(anOffset);
		// Property-changed and property-created events carry a full property (name, type, value).
		// All other event types carry just a name, so m_Property stays null and the value getters
		// return false, 0 or "".
		if (m_nEventType != INCRConfigDataConst.EVENT_TYPE_PROPERTY_CHANGED && m_nEventType != INCRConfigDataConst.EVENT_TYPE_PROPERTY_CREATED)
		{
			m_sName = bufResponse.getString(anOffset);
		}
		else
		{
			m_Property = new NCRCDProperty();
			m_Property.parseFromResponse(bufResponse, anOffset);
		}
	}
}
