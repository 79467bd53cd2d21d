package com.norsarel.retail.config;

/**
 * Listener interface for notification of changes to other ConfigData objects
 */
public interface INCRCDKeyChangeListener 
{
	/**
	 * Property created and changed events carry the new value. Delete and subkey events carry only
	 * a name.
	 */
	public abstract void propertyChanged(INCRCDKeyChangedEvent event);
	public abstract void propertyCreated(INCRCDKeyChangedEvent event);
	public abstract void propertyDeleted(INCRCDKeyChangedEvent event);
	public abstract void subkeyCreated(INCRCDKeyChangedEvent event);
	public abstract void subkeyDeleted(INCRCDKeyChangedEvent event);
}
