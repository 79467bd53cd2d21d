/*
 * Holds one named configuration value and converts it to boolean, char, int or String on request.
 * Boolean, character and integer values are stored in m_nValue, and only strings use m_sValue.
 * Each getter switches on m_nType. For example, a character property holding 'A' yields 65 from
 * getIntegerValue, "A" from getStringValue and false from getBooleanValue.
 */
package com.norsarel.retail.config;

import com.norsarel.retail.util.NCRByteBuffer;

class NCRCDProperty implements INCRCDProperty
{
	private String m_sName;
	private int m_nType;
	private int m_nValue;
	private String m_sValue;

	NCRCDProperty()
	{
		m_sName = "";
		// A new property defaults to an empty string value until parseFromResponse replaces it.
		m_nType = INCRConfigDataConst.PROP_TYPE_STRING;
		m_nValue = 0;
		m_sValue = "";

	}

	public boolean getBooleanValue()
	{
		boolean b = false;
		switch (m_nType)
		{
		case INCRConfigDataConst.PROP_TYPE_BOOLEAN:
			b = (m_nValue != 0);
			break;

		case INCRConfigDataConst.PROP_TYPE_CHARACTER:
			// Only 'T', 't' or '1' count as true for characters. Any other character, such as 'Y',
			// gives false.
			b = (m_nValue=='T')||(m_nValue=='t')||(m_nValue=='1');
			break;

		case INCRConfigDataConst.PROP_TYPE_INTEGER:
			b = (m_nValue != 0);
			break;

		case INCRConfigDataConst.PROP_TYPE_STRING:
			// The comparison ignores case, so "true", "TRUE", "t" and "1" all give true, while
			// "yes" or "" give false.
			b = (m_sValue.compareToIgnoreCase("T") == 0
				|| m_sValue.compareToIgnoreCase("TRUE") == 0
				|| m_sValue.compareToIgnoreCase("1") == 0);
			break;

		default:
			b = false;
		}

		return b;
	}

	public char getCharacterValue()
	{
		char c = 0;
		switch (m_nType)
		{
		case INCRConfigDataConst.PROP_TYPE_BOOLEAN:
			c = (m_nValue != 0 ? 'T' : 'F');
			break;

		case INCRConfigDataConst.PROP_TYPE_CHARACTER:
			c = (char)(m_nValue & 0xFFFF);
			break;

		case INCRConfigDataConst.PROP_TYPE_INTEGER:
			c = (char)(m_nValue & 0xFFFF);
			break;

		case INCRConfigDataConst.PROP_TYPE_STRING:
			// An empty string yields character 0 rather than throwing.
			c = (m_sValue.length() > 0) ? m_sValue.charAt(0) : 0;
			break;

		default:
			c = 0;
		}

		return c;
	}

	public int getIntegerValue()
	{
		int n = 0;
		switch (m_nType)
		{
		case INCRConfigDataConst.PROP_TYPE_BOOLEAN:
			n = (m_nValue != 0) ? 1 : 0;
			break;

		case INCRConfigDataConst.PROP_TYPE_CHARACTER:
			n = (m_nValue & 0xFFFF);
			break;

		case INCRConfigDataConst.PROP_TYPE_INTEGER:
			n = m_nValue;
			break;

		case INCRConfigDataConst.PROP_TYPE_STRING:
			// Text that does not parse, such as "12a" or "", gives 0.
			try { n = Integer.parseInt(m_sValue); } catch (Exception e) { n = 0; }
		break;

		default:
			n = 0;
		}

		return n;
	}

	public String getName()
	{
		return m_sName;
	}

	public String getStringValue()
	{
		String s = "";
		switch (m_nType)
		{
		case INCRConfigDataConst.PROP_TYPE_BOOLEAN:
			// Booleans render with a leading capital, as "True" or "False".
			s = ((m_nValue != 0)?"True":"False");
			break;

		case INCRConfigDataConst.PROP_TYPE_CHARACTER:
			char[] chars = new char[1];
			chars[0] = (char)(m_nValue&0xFFFF);
			s = new String(chars);
			break;

		case INCRConfigDataConst.PROP_TYPE_INTEGER:
			s = String.valueOf(m_nValue);
			break;

		case INCRConfigDataConst.PROP_TYPE_STRING:
			s = m_sValue;
			break;

		default:
			s = "";
		}

		return s;
	}

	public int getType()
	{
		return m_nType;
	}

	void parseFromResponse(NCRByteBuffer bufResponse, int[] anOffset)
		throws Exception
	{
		m_sName = bufResponse.getString(anOffset);
		m_nType = bufResponse.getInteger(anOffset);
		switch (m_nType)
		{
		case INCRConfigDataConst.PROP_TYPE_BOOLEAN:
			// Booleans are stored as 1 or 0 so they share m_nValue with the other numeric types.
			m_nValue = (bufResponse.getBoolean(anOffset) ? 1 : 0);
			break;

		case INCRConfigDataConst.PROP_TYPE_CHARACTER:
			m_nValue = bufResponse.getShortInteger(anOffset) & 0xFFFF; // mask keeps the character value unsigned
			break;

		case INCRConfigDataConst.PROP_TYPE_INTEGER:
			m_nValue = bufResponse.getInteger(anOffset);
			break;

		case INCRConfigDataConst.PROP_TYPE_STRING:
			m_sValue = bufResponse.getString(anOffset);
			break;

		// An unknown type code reads no value, and every getter then takes its default branch,
		// giving false, 0 or "".
		default:
			// do nothing
		}
	}
}
