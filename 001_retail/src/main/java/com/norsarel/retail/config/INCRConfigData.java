/*
 * Reference-counted entry point that opens configuration keys by full path.
 */
package com.norsarel.retail.config;

public interface INCRConfigData
{
	public abstract void addRef();

	public abstract void releaseRef();

	public abstract INCRCDKey openKey(String fullPath)
		throws NCRCDException;
}
