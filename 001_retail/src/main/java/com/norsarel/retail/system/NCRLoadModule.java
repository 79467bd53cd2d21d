package com.norsarel.retail.system;

/**
 * Stores information about a module to be loaded.
 */
class NCRLoadModule
{

	/**
	 * Reference to the NCRModuleLoader object to use for module loading.
	 */
	private NCRModuleLoader moduleLoader = null;

	/**
	 * Runnable module object that is created by the NCRModuleLoader object.
	 */
	private ANCRRunnableModuleExt runnableModule = null;

	/**
	 * Name of the module to be loaded, this string is used to name the instance
	 * of the factory that is used to obtain the interface.
	 */
	private String sName = new String();

	/**
	 * ID used to get the factory in the NCRObjectMap() object. This string
	 * uniquely identifies the factory that is used to get the interface to the
	 * object.
	 */
	private String sFactoryID = new String();

	/**
	 * A string to be used for storing any parameters needed when loading the
	 * modlue.
	 */
	private String sParms = new String();

	/**
	 * Module enable flag. If this is true NCRRunnableModuleExt.start() is
	 * called on the module by the start() method; otherwise the module is just
	 * sent to the NCRRunnableModuleExt.STATE_STOPPED state.
	 */
	private boolean bEnabled = false;

	/**
	 * Instance number to use when obtaining the factory from the
	 * NCRObjectMap(). The factory can be generated with a single instance or
	 * multiple instances. If the factory can has multiple instances and that
	 * ID value is during the factory creation the value can be set to INVALID_VALUE
	 * to let the factory assign it an ID.  This ID is returned and should be used on
	 * subsequent calls.
	 */
	private int nInterface = 0;

	/**
	 * Run level of the module to be loaded.
	 */
	protected int nRunLevel = -1;

	/**
	 * Reference to the listener object that is used for events.
	 */
	private INCRRunnableModuleExtListener listener = null;

	/**
	 * Class that is passed to the module loader for interface validation.
	 */
	static Class runnableModuleClass;

	/**
	 * Creates an instance of an NCRLoadModule object. Upon construction the
	 * information is saved away and the NCRSystem.getModuleLoader() is used to
	 * get the module loader.
	 *
	 * @param sName			Name of the module to be loaded, this string is
	 *						used to name the instance of the factory that is
	 *						used to obtain the interface.
	 * @param sFactoryID	ID used to get the factory in the NCRObjectMap()
	 *						object. This string uniquely identifies the factory
	 *						that is used to get the interface to the object.
	 * @param sParms		A string to be used for storing any parameters
	 *						needed when loading the modlue.
	 * @param nInterface	Instance number to use when obtaining the factory
	 *						form the NCRObjectMap().The factory can be generated
	 *						with a single instance or multiple instances. If the factory
	 *						can has multiple instances and that ID value is during the factory
	 *						creation the value can be set to INVALID_VALUE to let the factory
	 *						assign it an ID.  This ID is returned and should be used on
	 *						subsequent calls.
	 * @param nRunLevel		Run level of the module to be loaded.
	 * @param bEnabled		Module enable flag. If this is true
	 *						NCRRunnableModuleExt.start() is called on the
	 *						module by the start() method; otherwise the module
	 *						is just sent to the
	 *						NCRRunnableModuleExt.STATE_STOPPED state.
	 * @param listener		Reference to the listener object that is used for
	 *						events.
	 */
	NCRLoadModule(String sName, String sFactoryID, String sParms, int nInterface, int nRunLevel,
	boolean bEnabled, INCRRunnableModuleExtListener listener)
	{
		// sName is the key NCRLoader matches through getModuleName().
		this.sName = sName;
		this.sFactoryID = sFactoryID;
		this.sParms = sParms;
		this.nInterface = nInterface;
		this.nRunLevel = nRunLevel;
		this.bEnabled = bEnabled;
		this.listener = listener;

		// The loader is fetched once here; start() and stop() use this reference.
		moduleLoader = NCRSystem.getNCRSystem().getModuleLoader();
	}

	/**
	 * Gets the name of this module.
	 */
	String getModuleName()
	{
		return sName;
	}

	
	/**
	 * Loads the module through the NCRModuleLoader, initializes it and either
	 * starts it or sends it to the stopped state depending on the enable flag.
	 * Any exception during loading is ignored.
	 */
	void start()
	{
		/* load the module using the values provided */
		try
		{
			/* create the runnable module object */
			runnableModule = (ANCRRunnableModuleExt) moduleLoader.loadModule(
							sName,  
							sFactoryID,  
							(runnableModuleClass != null ? runnableModuleClass : (runnableModuleClass = classForName("com.norsarel.retail.system.ANCRRunnableModuleExt"))),  
							nInterface);

			/* make sure module loader was able to create the module */
			if (runnableModule != null)
			{
				/* set the interface */
				if (listener != null) runnableModule.addListener(listener);

				/* initialize the module */
				runnableModule.init(0, nRunLevel, sParms);

				/* now see if we should start or just queue up the module */
				if (bEnabled)
				{
					/* start the module, it is enabled */
					runnableModule.start();
				}
				else
				{
					/* enter a valid change running -> stop */
					runnableModule.setState(ANCRRunnableModuleExtConst.STATE_RUNNING);
					// Passing through RUNNING makes the listener see a RUNNING change; NCRLoader
					// counts that as the module being up, so its wait also ends for disabled
					// modules. The module ends in STOPPED.
					runnableModule.setState(ANCRRunnableModuleExtConst.STATE_STOPPED);
				}
			}
		}
		catch(Exception ex)
		{}

		// Any Exception ends start() silently. With a null module or an exception before the
		// listener sees RUNNING, NCRLoader's wait runs to its 30 second time out.
		return;
	}

	/**
	 * Looks up a class by name, converting a missing class into a
	 * NoClassDefFoundError.
	 */
	static Class classForName (String sClassName) 
	{
		try
		{
			// start() caches the result in runnableModuleClass after the first successful lookup.
			return Class.forName(sClassName);
		}
		catch (ClassNotFoundException exClassNotFound)
		{
			// NoClassDefFoundError is an Error, not an Exception, so the catch in start() does not
			// swallow it.
			throw new NoClassDefFoundError(exClassNotFound.getMessage());
		}
	}
   
		

	/**
	 * Stops the module that was loaded by a previous start() call and releases
	 * it through the NCRModuleLoader.
	 */
	void stop()
	{
		/* if the module was created, stop it and release it */
		if (moduleLoader != null && runnableModule != null)
		{
			// The module is stopped before it is handed back to the loader; clearing the reference
			// makes a repeated stop() do nothing.
			runnableModule.stop();
			moduleLoader.unloadModule(sName, sFactoryID, runnableModule);
			runnableModule = null;
		}

		return;
	}

}
