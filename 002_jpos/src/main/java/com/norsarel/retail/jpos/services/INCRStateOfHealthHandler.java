/*
 * Declares four getters for a profile name, device category, name and version.
 */
package com.norsarel.retail.jpos.services;

public interface INCRStateOfHealthHandler {
	public String	getProfileName();
	public String	getDeviceCategory();
	public String	getName();
	public int		getVersion();
}
