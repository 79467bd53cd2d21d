package com.norsarel.retail.system;

/**
 * An object that implements the NCRLoadableModuleFactory interface must publish
 * an interface named "com.norsarel.retail.system.INCRLoadableModuleFactory". When an
 * NCRLoadableModule entry is executed the ID value in the configuration is
 * used to get an instance of the factory with the defined ID. That factory
 * instance is then used to obtain interfaces via the getInterface() method.
 * The ID values used in the factory should be unique to each entry; however,
 * the factory is allowed to be different for each entry. Each factory should
 * clean up all held references and cleanly exit in their finalize() methods.
 * The client can simply set their pointers to null when they either exit or
 * free the interface with a freeInterface(Object obj) method call to the
 * factory. Reference counting can be used by the factory implementer.
 */
public interface INCRLoadableModuleFactory
{
	/**
	 * Obtains a new interface.
	 *
	 * @param cls		Class of the object to obtain. This will equal the class
	 *					specified in the interface node entry.
	 * @param nInstID	Instance number of the interface, this can be used to
	 *					get references to singletons, persistants, and internal
	 *					interfaces by the factory.
	 *
	 * @return The interface to the object.
	 */
	public abstract Object getInterface(Class cls, int nInstID);

	/**
	 * This method is called when the NCRLoader object is done with an
	 * interface.
	 *
	 * @param oRelease	The interface to release.
	 */
	public abstract void freeInterface(Object oRelease);
}
