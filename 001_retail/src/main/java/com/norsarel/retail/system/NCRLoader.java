package com.norsarel.retail.system;

import com.norsarel.retail.diags.NCRDataCapMaster;
import com.norsarel.retail.service.NCRServiceDiscoveryProxy;
import com.norsarel.retail.synch.NCREvent;

import java.util.LinkedList;

public class NCRLoader
implements INCRRunnableModuleExtListener
{

	protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
	private static final String gsClassName = "NCRLoader";

	/**
	 * Invalid value marker.
	 */
	public static final int INVALID_VALUE = -1;

	/**
	 * Number of milliseconds to wait on the objects to become signalled.
	 */
	public static final int TIME_OUT = 2000;

	/**
	 * Key to use with the NCRSystem.getSharedLibrary() method for getting handle
	 * to the configuration NCRPropertyTable object.
	 */
	public static final String CONFIGURATION_KEY = "Configuration";

	/**
	 * Module should be stopped, start() should be called to get going again.
	 */
	public static final int STATE_STOPPED = 1;

	/**
	 * Module is starting, it should signal the parent when it is running.
	 */
	public static final int STATE_STARTING = 2;

	/**
	 * Module has signaled that it is running
	 */
	public static final int STATE_RUNNING = 3;

	/**
	 * Reference to the NCRModuleLoader object that is to be used for module
	 * loading.
	 */
	private NCRModuleLoader moduleLoader = null;

	/**
	 * List of modules to load upon calling startModule().
	 */
	private LinkedList listModulesToLoad = new LinkedList();

	/**
	 * List of modules to unload upon calling stopModule().
	 */
	private LinkedList listModulesToUnload = new LinkedList();

	/**
	 * Number of modules currently started
	 */
	private int nModuleCount = 0;

	/**
	 * Event used to let the main thread know that a module has started.
	 */
	private NCREvent evtReady = new NCREvent();

	/**
	 * The static NCRLoader that will be used as it seems as though only
	 * one process will use this per process address space.  This will simplify
	 * the design of the loader at this point as well.
	 */
	private static NCRLoader s_NCRLoader = null;

	/**
	 * Constructor of an NCRLoader object. The NCRModuleLoader is obtained
	 * afterwards by init().
	 */
	private NCRLoader()
	{
		super();
	}

	/**
	 * init right after creation
	 */
	private void init()
	{
		moduleLoader = NCRSystem.getNCRSystem().getModuleLoader();
	}

	/**
	 *Function that increments the number of registered modules that have signaled they are up.
	 */
	synchronized void addModuleCount()
	{
		// Called once as a guard and once for each module about to start.
		nModuleCount++;
	}

	/**
	 *Function that decrements the number of registered modules that have signaled they are up.
	 */
	synchronized void removeModuleCount()
	{
		// The count holds pending RUNNING reports plus the guard from startSpecificModule;
		// reaching zero wakes waitForStarted. A report after waitForStarted gave up and reset
		// the count is not counted.
		if (nModuleCount == 0)
		{
			return;
		}
		nModuleCount--;
		
		/* Are there no more registered, then we've started all modules */
		if(nModuleCount == 0)
		{
			evtReady.setEvent();
		}
	}

	/**
	 *Function that waits for the evtReady (started) signal to be set.
	 */
	private boolean waitForStarted()
	{
		boolean bRet = false;
		// Waits at most 30000 ms; false means not every started module reported RUNNING in time.
		try
		{
			/* Wait for the event to be set, this will help with heavy loads of loading modules that
			 * need to indicate when their up.
			 */
			bRet = evtReady.waitEvent(30000);
		}
		catch(Exception ex)
		{}
		// Count and event are reset together under this lock, so removeModuleCount cannot set the
		// event between the two steps. The next start begins from zero either way.
		synchronized (this)
		{
			/* Once they are all started, do not throw any exceptions to the main thread, set the count to 0
			 * and ready for the next round of loading.
			 */
			nModuleCount = 0;
			evtReady.resetEvent();
		}
		return bRet;
	}

	
	/**
	 * Starts the module passed in if it is in the list of modules to be loaded.
	 *
	 * @param	sModuleName	Name of the module to be loaded, this string is used to name
	 *					the instance of the factory that is used to obtain the
	 *					interface.
	 * @return	On return from the method if a module with the specified
	 *			name is found and started, the method returns true; otherwise false
	 *			is returned.
	 *
	 */
	private boolean startSpecificModule(String sModuleName)
	{
		gSysTrace.trace(7, gsClassName, "startSpecificModule", "ModuleName "+sModuleName);
		boolean bRet = false;
		int nListSize = listModulesToLoad.size();
		NCRLoadModule ml = null;
		// The addModuleCount below is a guard so the count cannot reach zero while the module is
		// found and started. Found: guard 1, module 2, RUNNING report 1, guard release 0. Not
		// found: the guard release alone reaches 0 and the wait returns at once.
		int i;

		//Loop through all the items in the list looking for the right
		//module
		addModuleCount();
		for(i = 0; i < nListSize; i++)
		{
			ml = (NCRLoadModule)listModulesToLoad.get(i);
			if (ml != null && sModuleName.equals(ml.getModuleName()) == true)
			{
				//Found a match
				break;
			}
			// Cleared each pass so a null ml after the loop means no match; on a match i is its
			// index.
			ml = null;
		}
		if(ml != null)
		{
			listModulesToLoad.remove(i);
			// Moved to the front of the unload list, so it can no longer be started by name and
			// listEmpty() now sees it.
			listModulesToUnload.addFirst(ml);
			addModuleCount(); //Increment our module count, its bout to be started
			gSysTrace.trace(512, gsClassName, "startSpecificModule", 
							"Starting module "+sModuleName);
			ml.start(); //Call start on the module passed in
			bRet = true;
		}
		else
		{
			gSysTrace.trace(16, gsClassName, "startSpecificModule", 
							"Could not fine module "+sModuleName+" in our list");
		}
		
		// Releases the guard; the event is set here if the module already reported RUNNING or none
		// was found.
		removeModuleCount();
		// bRet reports only whether the module was found and started, not whether it reported
		// RUNNING.
		waitForStarted();

		gSysTrace.trace(8, gsClassName, "startSpecificModule", 
							"Returning "+bRet);

		return bRet;
	}
	
	
	/**
	 * Stops the module that was started with a previous startModule() call.
	 *
	 * @param	sModuleName	Name of the module to be stopped.

	 * @return	On return from the method if a module with the specified
	 *			name is found and stopped, the method returns true; otherwise false
	 *			is returned.
	 *
	 */
	private boolean stopSpecificModule(String sModuleName)
	{
		gSysTrace.trace(7, gsClassName, "stopSpecificModule", "sModuleName "+sModuleName);
		boolean bRet = false;
		int nListSize = listModulesToUnload.size();
		NCRLoadModule ml = null;
		int i;

		//Loop through all the items looking for the specified module, right module
		for(i = 0; i < nListSize; i++)
		{
			ml = (NCRLoadModule)listModulesToUnload.get(i);
			if (ml != null && sModuleName.equals(ml.getModuleName()) == true)
			{
				//Found a match
				break;
			}
			ml = null;
		}
		if(ml != null)
		{
			// Removed before stopping, so a second stopModule with this name finds nothing. It is
			// not put back in the load list, so it cannot be started by name again.
			listModulesToUnload.remove(i);
			gSysTrace.trace(512, gsClassName, "stopSpecificModule", 
							"Stopping module "+sModuleName);
			ml.stop(); //Call stop on the interface passed in
			bRet = true;
		}
		else
		{
			gSysTrace.trace(16, gsClassName, "stopSpecificModule", 
							"Could not fine module "+sModuleName+" in our list");
		}
		gSysTrace.trace(8, gsClassName, "stopSpecificModule", 
										"Returning "+bRet);
		return bRet;
	}
	
	
	/**
	 *	Function that returns whether there are any entries left in the list.
	 */
	private boolean listEmpty()
	{
		// Only the unload list counts; modules never started do not keep the loader alive.
		return(listModulesToUnload.size() == 0);
	}


	/**
	 *Method called by the configuration parser for each module entry found. This
	 *method adds the entries to a list in an NCRLoadModule object which is then maintained
	 *by this class.
	 *
	 * @param	sModuleName	Name of the module to be loaded, this string is used
	 * 	to name the instance of the factory that is used to obtain the interface.
	 * @param	sFactoryID	ID used to get the factory in the NCRObjectMap() object.
	 * @param	sParms		A string to be used for storing any parameters needed
	 *				when loading the module.
	 * @param	nInterface	Instance number to use when obtaining the factory
	 *				form the NCRObjectMap(). The factory can be generated
	 *				with multiple instances.
	 * @param	nRunLevel	Run level for the module
	 * @param	bEnabled	Flag to determine whether a module should be enabled
	 * 				or not.
	 */
	public static boolean initializeModule( String sModuleName,
											String sFactoryID,
											String sParms,
											int nInterface,
											int nRunLevel,
											boolean bEnabled )
	{
		boolean bRet = false;
		
		gSysTrace.trace(7, gsClassName, "initializeModule", 
						"sModuleName "+sModuleName+", nRunLevel "+nRunLevel+", bEnabled "+bEnabled );
		
		//If we havent created the loader, create it now.
		if( s_NCRLoader == null )
		{
			// The field is assigned before addModule runs, because addModule hands s_NCRLoader to
			// each NCRLoadModule as its listener.
			s_NCRLoader = new NCRLoader();
			s_NCRLoader.init();
		}			
		if( s_NCRLoader != null )
		{
			//Add the module with all its information to a list
			s_NCRLoader.addModule( sModuleName, sFactoryID, sParms, nInterface, nRunLevel, bEnabled );
			bRet = true;
		}
		gSysTrace.trace(8, gsClassName, "initializeModule", "Returning "+bRet );
		return bRet;
	}


	/**
	 * This method send the start command to the module passed in.
	 *
	 * @return	Boolean value returned from a startSpecificModule()
	 *			 method call.
	 */
	public static boolean startModule(String sModuleName)
	{
		boolean bRet = false;
		
		gSysTrace.trace(7, gsClassName, "startModule", "sModuleName "+sModuleName);

		//If we havent created the loader, create it now.
		//Its a very bad idea to just send the start command
		if( s_NCRLoader == null )
		{
			s_NCRLoader = new NCRLoader();
			s_NCRLoader.init();
		}			
		// With no prior initializeModule the new loader has empty lists, so this returns false
		// right after the guard wait.
		bRet = s_NCRLoader.startSpecificModule(sModuleName);
		
		gSysTrace.trace(8, gsClassName, "startModule", "Returning "+bRet);
		
		return bRet;
	}

	/**
	 * This method send the stop command to the module passed in.
	 * When no modules remain, the loader is released and the shared
	 * NCRDataCapMaster and service discovery instances are terminated.
	 * @return	Always true.
	 */
	public static boolean stopModule(String sModuleName)
	{
		boolean bRet = false;
		

		gSysTrace.trace(7, gsClassName, "stopModule", "sModuleName "+sModuleName);
		// With no loader nothing is stopped and no cleanup runs.
		if( s_NCRLoader != null )
		{
			s_NCRLoader.stopSpecificModule(sModuleName);

			//Cheap reference counting
			if(s_NCRLoader.listEmpty())
			{
				// Dropping the loader also drops entries never started; the next initializeModule
				// creates a new loader.
				s_NCRLoader = null;
				
				//Check to see if an NCRDataCap instance is being referenced
				if (NCRDataCapMaster.instanceExists())
				{
					gSysTrace.trace(512, gsClassName, "stopModule", "Terminating NCRDataCapMaster");
			        try 
			        {
			        	// Failures from terminate are ignored so shutdown goes on to service
			        	// discovery.
			        	NCRDataCapMaster.getMaster().terminate();
			        } 
			        catch (Exception ignored) 
			        {}
				} 
				else
				{
					gSysTrace.trace(512, gsClassName, "stopModule", 
							"No NCRDataCapMaster instances exist, skipping termination");					
				}
				
			    //Check to see if the NCRServiceDiscovery instance is being referenced
			    if (NCRSystem.getNCRSystem().serviceDiscoveryInstanceExists())
			    {
			        gSysTrace.trace(512, gsClassName, "stopModule", "Terminating NCRServiceDiscovery (legacy)");
			        NCRSystem.getNCRSystem().getServiceDiscovery().terminate();
			    }
			    else
			    {
			        gSysTrace.trace(512, gsClassName, "stopModule", 
			            "No NCRServiceDiscovery (legacy) instances exist, skipping termination");                   
			    }

			    gSysTrace.trace(512, gsClassName, "stopModule", "Terminating NCRServiceDiscoveryProxy");
			    NCRServiceDiscoveryProxy.freeInstance();

				int threadCount = Thread.activeCount();

				//Wait until all threads except the main & garbage collector are gone
				int sleepCount = 0;
				// Polls at most 10 times at 100 ms, about one second, for the thread count to fall
				// to 3 or less.
				while (threadCount > 3 && sleepCount < 10)
				{
					try {Thread.sleep(100);} catch (Throwable t) {}

					threadCount = Thread.activeCount();
					sleepCount++;
				}
				try //Make sure this doesn't crash!
				{
					//Dump the list of remaining threads
					if (threadCount > 3)
					{
						Thread tList[] = new Thread[threadCount];
						// enumerate fills at most tList.length slots and may leave trailing
						// entries null, hence the null check below.
						Thread.enumerate(tList);

						gSysTrace.trace(512, gsClassName, "stopModule", 
							"Active Threads, "+(threadCount-2)+" remain");
						for (int count=0 ; count<tList.length ; count++)
						{
							if (tList[count] != null)
							{
								gSysTrace.trace(512, gsClassName, "stopModule", "  Thread "+tList[count].getName());
							}
						}
					}
				}
				catch (Exception exceptThreadDump)
				{
				}
			}
		}
		// True whether or not the module was found or a loader existed.
		bRet = true;
		gSysTrace.trace(8, gsClassName, "stopModule", "Returning "+bRet);

		return bRet;
	}
	
	

	/**
	 * Adds the information for a module given to it to an internal list
	 * of modules to activate and deactivate.
	 * @param	sModuleName	Name of the module to be loaded, this string is used
				to name the instance of the factory that is used to obtain
				the interface.
	 * @param	sFactoryID	ID used to get the factory in the NCRObjectMap()
								object.
	 * @param	sParm		A string to be used for storing any parameters needed
	 *				when loading the module.
	 * @param	nInterface	Instance number to use when obtaining the factory
	 *				from the NCRObjectMap(). Each factory refernce is
	 *				tracked by the map per instance value.
	 * @param	nRunLevel	Run level for the module
	 * @param	bEnabled	Flag to determine whether a module should be enabled
	 *				or not.
	 */
	public void addModule(	String sModuleName, 
							String sFactoryID,
							String sParm, 
							int nInterface,
							int nRunLevel,
							boolean bEnabled )
	{
		//Create the object to be added it into the list.
		NCRLoadModule nlm = new NCRLoadModule(	sModuleName, 
										sFactoryID,
										sParm,
										nInterface,
										nRunLevel,
										bEnabled,
										s_NCRLoader );
		//If the object was created
		if(nlm != null)
		{
			listModulesToLoad.add(nlm);
		}
		else //Unable to allocate a module to add it to our list
		{
			gSysTrace.trace(16, gsClassName, "addModule", 
							"Unable to allocate an NCRLoadModule object");
		}
	}

	/**
	 * Function that will be called by each registered module notifying thier state.
	 *@param	nID	Used to store the registered Thread ID sending the change.
	 *@param	nRunState Possible values are as follows:
	 							STOPPED		- The module has been stopped and may be restarted with a 
	 								start() command
	 							STARTING	- The module is in the process of starting up and should 
	 								change states soon
	 							RUNNING		- The module has told its listener that it is running and
	 							ready for work
	 */
	public void runnableStateChange(int nID, int nRunState)
	{
		// Only RUNNING reports are counted; STARTING and STOPPED changes are ignored. This runs on
		// the thread calling setState, under that module's lock.
		if(nRunState == NCRLoader.STATE_RUNNING)
		{
			//Decrement our counter
			removeModuleCount();
		}
	}
}
