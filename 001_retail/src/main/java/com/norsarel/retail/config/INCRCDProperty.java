package com.norsarel.retail.config;

/**
 * The getters convert between types, so asking for a type other than getType() does not fail. A
 * value that cannot be converted reads as false, 0 or "".
 */
public interface INCRCDProperty 
{
	/**
	 * Returns the value of this property converted to a boolean value
	 * @return the boolean value of the property
	 */
	public abstract boolean getBooleanValue();

	/**
	 * Returns the value of this property converted to a character value
	 * @return the character value of the property
	 */
	public abstract char getCharacterValue();
	
	/**
	 * Returns the value of this property converted to an integer value
	 * @return the integer value of the property
	 */
	public abstract int getIntegerValue();

	/**
	 * Returns the property name in string format
	 * @return the property name in string format
	 */
	public abstract String getName();
	
	/**
	 * Returns the value of this property converted to a string value
	 * @return the string value of the property
	 */
	public abstract String getStringValue();
	
	/**
	 * Returns the type of this property
	 * @return the type of this property
	 */
	public abstract int getType();
}
