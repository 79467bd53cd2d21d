/*
 * Declares the operations on an open configuration key: closing it, creating, deleting, testing
 * for, opening and listing subkeys, and reading and writing typed properties one at a time or in
 * batches. It also covers flushing modifications and adding or removing change listeners. Every
 * method reports failure by throwing NCRCDException.
 */
package com.norsarel.retail.config;

import java.util.LinkedList;

public interface INCRCDKey
{
	public abstract void closeKey()
		throws NCRCDException;

	public abstract INCRCDKey createSubkey(String name)
		throws NCRCDException;

	public abstract void deleteSubkey(String name)
		throws NCRCDException;

	public abstract boolean isSubkeyPresent(String name)
		throws NCRCDException;

	/**
	 * Returns nothing; the subkey names come back through the list the caller passes in.
	 */
	public abstract void iterateSubkeys(LinkedList llSubkeyNames)
		throws NCRCDException;

	public abstract INCRCDKey openSubkey(String name)
		throws NCRCDException;

	public abstract void deleteProperty(String name)
		throws NCRCDException;

	public abstract boolean getBooleanValue(String name)
		throws NCRCDException;

	public abstract char getCharacterValue(String name)
		throws NCRCDException;

	public abstract int getIntegerValue(String name)
		throws NCRCDException;

	public abstract String getStringValue(String name)
		throws NCRCDException;

	/**
	 * Takes the names to read, and a caller-supplied list that receives the resulting properties
	 * in place of a return value.
	 */
	public abstract void getPropertyBatch(String aPropertyNames[], LinkedList llProperties)
		throws NCRCDException;

	public abstract INCRCDProperty getProperty(String name)
		throws NCRCDException;

	public abstract boolean isPropertyPresent(String name)
		throws NCRCDException;

	public abstract void iterateProperties(LinkedList llPropertyNames)
		throws NCRCDException;

	public abstract void setBooleanValue(String name, boolean value)
		throws NCRCDException;

	public abstract void setCharacterValue(String name, char value)
		throws NCRCDException;

	public abstract void setIntegerValue(String name, int value)
		throws NCRCDException;

	public abstract void setStringValue(String name, String value)
		throws NCRCDException;

	public abstract void setPropertyBatch(String aPropertyNames[], Object aPropertyValues[])
		throws NCRCDException;

	public abstract void setProperty(String name, Object value)
		throws NCRCDException;

	public abstract void flushModifications()
		throws NCRCDException;

	public abstract void addKeyChangeListener(INCRCDKeyChangeListener handler)
		throws NCRCDException;

	public abstract void removeKeyChangeListener(INCRCDKeyChangeListener dchandler)
		throws NCRCDException;
}
