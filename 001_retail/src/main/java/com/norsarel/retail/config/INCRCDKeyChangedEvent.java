package com.norsarel.retail.config;

/**
 * Read-only view of one change notification. The value getters fall back to false, 0 or "" when
 * the event holds no property, as for deletions and subkey events.
 */
public interface INCRCDKeyChangedEvent 
{
	/**
	 * Returns the data service's name
	 *
	 * @return	data service's name
	 */
	public abstract String getDSName();

	/**
	 * Returns the full path of the key that has changed
	 *
	 * @return	full path of the key that has changed
	 */
	public abstract String getFullPath();

	/**
	 * Returns the type of the changed property
	 *
	 * @return	type of the changed property
	 */
	public abstract int getType();

	/**
	 * Returns the name of the property or key that has changed
	 * 
	 * @return name of the property or key that has changed
	 */
	public abstract String getName();

	/**
	 * Returns the boolean value of the changed property
	 * 
	 * @return the boolean value of the property (returns false if there is no property)
	 */
	public abstract boolean getBooleanValue();

	/**
	 * Returns the character value of the changed property
	 * 
	 * @return the character value of the property (returns 0 if there is no property)
	 */
	public abstract char getCharacterValue();
	
	/**
	 * Returns the integer value of the changed property
	 * 
	 * @return the integer value of the property (returns 0 if there is no property)
	 */
	public abstract int getIntegerValue();

	/**
	 * Returns the string value of the changed property
	 * 
	 * @return the string value of the property (returns "" if there is no property)
	 */
	public abstract String getStringValue();
}
