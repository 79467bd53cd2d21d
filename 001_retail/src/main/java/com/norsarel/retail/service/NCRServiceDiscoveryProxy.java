/*
 * Acts as the client side of service discovery: it keeps one shared, reference-counted connection
 * to a service discovery provider, registers local proxies and providers under addresses it
 * assigns, and turns each request into a typed message. getInstance and addRef bring the
 * connection up through reconnect, which runs an online handshake and stores this node's address
 * in myAddr. releaseRef and freeInstance tear it down through cleanupResources. messageReceived
 * routes incoming bytes either to a destination's own request list or to the shared request
 * manager, and processMessageReceived dispatches on the leading short type to handlers that call
 * the registered listener. The address-keyed map of registrations is shared by all of these and is
 * read or changed only while holding regProxyProviderTreeLock.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.service.tracking.NCRSDRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusIntegerRequestTracker;
import com.norsarel.retail.service.tracking.NCRSDStatusRequestTracker;
import com.norsarel.retail.synch.NCRMutex;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;
import com.norsarel.retail.util.NCRObjectPoolException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Only one instance is meant to be live at a time, and it is reached through getInstance. Any
 * public operation first calls reconnect when bInitialized is false, so a dropped connection is
 * rebuilt on the next request, as long as at least one reference is held.
 */
public class NCRServiceDiscoveryProxy extends ANCRServiceDiscoveryBase
{
    // The mask that is used to encrypt or decrypt binary message data
    private static final byte ENCRYPTION_MASK = (byte)0x5A;
    
    // The trace tool used by all parts of NCRService
    protected final static NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();
    /**
     * Passed as the class tag to every trace call in this class.
     */
    private static final String gsClassName = "NCRServiceDiscoveryProxy"; 
    // The lock used on the singleton instance of the service discovery proxy
    private static NCRMutex g_InstanceLock = new NCRMutex();
    // The singleton instance of the service discovery proxy
    private static NCRServiceDiscoveryProxy g_Instance = null;
    // The current operating system full name
    private static String gsOS = System.getProperty("os.name").toLowerCase();
    // Whether the current operating system is Linux or not
    private static boolean gbIsLinux = gsOS.indexOf("nux") >= 0;
    
    // The next available proxy provider ID
    private int nNextProxyProviderID;
    // The lock used on the next available proxy provider ID
    private Object nextIDLock;
    // The registered proxy/provider tree which is protected by a lock
    private HashMap regProxyProviderTree;
    /**
     * Every get, put, remove and value scan of regProxyProviderTree synchronizes on this object's
     * monitor. Java monitors are reentrant, so a listener called while it is held can still
     * register or deregister from the same thread, while other threads wait.
     */
    private Object regProxyProviderTreeLock;
    // The local message request thread pool
    private NCRSDMessageRequestThreadPool msgReqThreadPool;
    // The next available request ID
    private int nReqID;
    // The number of references to this object
    private int nRefs;

    /**
     * Returns the singleton with one more reference taken, creating it on first use. Each
     * successful call must be matched by one releaseRef, since the count decides when the
     * connection is torn down.
     */
    public final static NCRServiceDiscoveryProxy getInstance()
    {
       gSysTrace.trace(7, gsClassName, "getInstance"); 
       NCRServiceDiscoveryProxy pProxy = null;
       
       // Holding the class lock across both the creation and addRef means two first callers cannot
       // each build an instance, and a second caller waits until the first one's reconnect has
       // finished.
       g_InstanceLock.claim(-1);
       if (g_Instance == null)
       {
           // The constructor does not connect; nRefs is still 0 here, so the connection is made by
           // the addRef below when it raises the count to 1.
           g_Instance = new NCRServiceDiscoveryProxy();
       }
       if (g_Instance != null)
       {
           g_Instance.addRef();
           pProxy = g_Instance;
       }
       else
       {
           gSysTrace.trace(16, gsClassName, "getInstance", "Returning NULL Service Discovery reference");
       }
       g_InstanceLock.release();
       gSysTrace.trace(8, gsClassName, "getInstance");
       return pProxy;
    }
    
    /**
     * Tears the singleton down no matter how many references are outstanding, then forgets it so
     * that the next getInstance builds a fresh one. References handed out earlier still point at
     * the cleaned-up object.
     */
    public final static void freeInstance()
    {
       gSysTrace.trace(7, gsClassName, "freeInstance");
       g_InstanceLock.claim(-1);
       if (g_Instance != null)
       {
           gSysTrace.trace(16, gsClassName, "freeInstance", "Forcing a release of " + g_Instance.nRefs + " instance(s)");
           // just jam this to release the ref count
           g_Instance.nRefs = 0;
           // The count is zeroed before cleanup, so any later reconnect call on this old object
           // returns at once and its operations report code 4 instead of reopening a connection.
           g_Instance.cleanupResources();
           g_Instance = null;
       }
       g_InstanceLock.release();
       gSysTrace.trace(8, gsClassName, "freeInstance");
    }
    
    /**
     * Package-private, so instances come from getInstance. bInitialized stays false and nReqID
     * starts at 0 until reconnect completes a handshake.
     */
    NCRServiceDiscoveryProxy()
    {
        gSysTrace.trace(7, gsClassName, gsClassName);
        // Target IDs for registrations start at 1, so the first proxyOnline or providerOnline call
        // gets target ID 1, the next gets 2, and so on.
        nNextProxyProviderID = 1;
        nextIDLock = new Object();
        regProxyProviderTree = new HashMap();
        regProxyProviderTreeLock = new NCRMutex();
        // cleanupResources terminates this pool and sets it to null, and reconnect builds a new
        // one, so the pool lives only as long as a connection.
        msgReqThreadPool = new NCRSDMessageRequestThreadPool();;
        gSysTrace.trace(8, gsClassName, gsClassName);
    }

    /**
     * Only the change from 0 to 1 connects. For example, the first getInstance raises the count to
     * 1 and runs reconnect, and a second raises it to 2 without touching the connection.
     */
    public synchronized void addRef()
    {
       // Increase the reference count
       nRefs++;
       // If we just increased it to 1, we need to do the real work of starting up
       if (nRefs == 1)
       {
           reconnect();
       }
    }

    /**
     * The class lock is taken before the object monitor, the same order getInstance uses when it
     * calls the synchronized addRef, so the two cannot wait on each other. Dropping from 2 to 1
     * does nothing; dropping from 1 to 0 cleans up.
     */
    public void releaseRef()
    {
       gSysTrace.trace(7, gsClassName, "releaseRef");
       g_InstanceLock.claim(-1);
       synchronized (this)
       {
       // Decrease the reference count   
       // If we just decreased it to zero, we need to shutdown
       if (nRefs > 0 && --nRefs == 0)
       {
          gSysTrace.trace(512, gsClassName, "releaseRef", "References to SD Proxy = 0 so cleanupResources");
          cleanupResources();
          // The check keeps an old object, already replaced through freeInstance and a new
          // getInstance, from clearing the newer singleton.
          if (g_Instance == this)
              g_Instance = null;
       }
       }
       g_InstanceLock.release();
       gSysTrace.trace(8, gsClassName, "releaseRef");
    }

    // Returns the next request ID; the increment is serialized across threads.
    private int getNextRequestID()
    {
       // Shares nextIDLock with the registration target-ID counter. The post-increment hands out
       // the old value, so the first request ID is 0.
       synchronized (nextIDLock)
       {
           return nReqID++;
       }
    }
    
    /**
     * Registers a local proxy only in this object's map; no message is sent to the provider. The
     * returned address is myAddr with a fresh target ID. On failure the code is thrown as
     * NCRSDException: 16 for a null listener, 4 when not initialized, 2 when the registration
     * object is missing.
     */
    public NCRSDAddress proxyOnline(INCRSDNotificationReceptor theListener, int nFlags) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "proxyOnline");
       int                                  nRC                            = 0;
       NCRSDAddress              tmpAddr                      = new NCRSDAddress();
       NCRSDRegisteredProxyProvider   theProxy = null;

       if (theListener != null)
       {  
           // If no reference is held, reconnect returns without connecting and bInitialized stays
           // false, which leads to code 4 below.
           if (!bInitialized)
               reconnect();
           
           if (bInitialized)
           {
              // A new address is built from myAddr and only its target ID is set. For example,
              // with the counter at 5 the caller gets myAddr's provider and SD IDs with target ID
              // 5, and the counter moves to 6.
              tmpAddr = new NCRSDAddress(myAddr);
              synchronized (nextIDLock)
              {
                    tmpAddr.setTargetID(nNextProxyProviderID++);
	          } 
              theProxy = new NCRSDRegisteredProxyProvider(tmpAddr, theListener, nFlags);
              if (theProxy != null)
              {
                 synchronized (regProxyProviderTreeLock)
                 {
                     // From this point on, incoming connection notices and envelopes whose
                     // destination equals tmpAddr reach theListener.
                     regProxyProviderTree.put(tmpAddr, theProxy);
                 }
              }
              else
              {
                 gSysTrace.trace(16, gsClassName, "proxyOnline", "Failed to allocate memory for a required object");
                 nRC = 2;
              }
           }
           else
           {
               gSysTrace.trace(16, gsClassName, "proxyOnline", "Service Discovery is not initialized");
               nRC = 4;
           }
       }
       else
       {
           gSysTrace.trace(16, gsClassName, "proxyOnline", "Listener parameter is NULL");
           nRC = 16;
       }

       gSysTrace.trace(8, gsClassName, "proxyOnline", "nRC = " + nRC + ", proxyAddr = " + tmpAddr.toString());
       if (nRC != 0)
       {
           throw new NCRSDException(nRC);
       }
       return tmpAddr;
    } 
    
    /**
     * Removes a registration made by proxyOnline, locally only, without telling the provider. Code
     * 17 is thrown when the address is not in the map, and code 4 when no connection could be
     * made.
     */
    public void proxyOffline(NCRSDAddress proxyAddr) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "proxyOffline", "proxyAddr = " + proxyAddr.toString());
       int nRC = 0;
       
       if (!bInitialized)
           reconnect();
        
       if (bInitialized)
       {
           NCRSDRegisteredProxyProvider theProxy = null;
           synchronized(regProxyProviderTreeLock)
           {
               theProxy = (NCRSDRegisteredProxyProvider)regProxyProviderTree.remove(proxyAddr);
           }
           if (theProxy != null)
           {
               // The removed registration is simply dropped; nothing else is released here.
               theProxy = null;
           }
           else
           {
               gSysTrace.trace(16, gsClassName, "proxyOffline", "Attempted to deregister a proxy that wasn't registered.");
               nRC =  17;
           }
       }
       else
       {
           gSysTrace.trace(16, gsClassName, "proxyOffline", "Service Discovery is not initialized");
           nRC = 4;
       }
       
       gSysTrace.trace(8, gsClassName, "proxyOffline", "nRC = " + nRC);
       if (nRC != 0)
       {
           throw new NCRSDException(nRC);
       }
    }
    
    /**
     * Asks the provider to connect the given proxy to a provider matching critData. It sends
     * message type 3 carrying a request ID, the proxy address and the criteria, and blocks in
     * sendMessageAndWait. The returned address comes from the tracker only when its status is 0;
     * any other status is thrown. nRC starts at 16, the code for null parameters.
     */
    public NCRSDAddress connectProvider(NCRSDAddress proxyAddr, NCRSDProviderCriteria critData) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "connectProvider");
       int                                                          nRC                             = 16;
       NCRSDAddress                              providerAddr = new NCRSDAddress();
       
       if ((proxyAddr != null) &&
    	   (critData != null) &&
    	   (providerAddr != null))
       {
    	   // The 6 leaves room for what is written before the serialized objects, a short type and
    	   // an int request ID, just as stopConnectingProviders uses 6 plus 4 for its extra
    	   // integer.
    	   int nDataSize = 6 + NCRSDAddress.getSerializedSize() + critData.getSerializedSize();
    	   if (!bInitialized)
    		   reconnect();
    	   
    	   if (bInitialized)
    	   {
    		   NCRSDStatusAddressResponseRequestTracker theRequest = new NCRSDStatusAddressResponseRequestTracker(getNextRequestID());
    		   if (theRequest != null)
    		   {
    			   NCRByteBuffer theMsg = null;
	    		   NCRSDMessageRequest msgReq = null;
	  	           
    			   try
    			   {
    				   // The buffer comes from the base class's SD message pool. Until it is
    				   // handed to msgReq it is owned here, which is why the pool-failure catch
    				   // releases it.
    				   theMsg = super.getSDMessageBuffer(nDataSize);
    				   theMsg.addShortInteger((short)3);
    				   theMsg.addInteger(theRequest.getRequestID());
    				   proxyAddr.serialize(theMsg);
    				   critData.serialize(theMsg);
    				   msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
    				   msgReq.resetRequest();
    				   msgReq.setType((byte)0);
    				   msgReq.setHandler(handler);
    				   msgReq.setMessageBuffer(theMsg);
    				   // Clearing the local marks that ownership has passed to msgReq, so the
    				   // catch below releases the buffer only if it was never handed over.
    				   theMsg = null;
    				   // Blocks the caller. The tracker carries the request ID written into the
    				   // message, and afterwards its status and address hold the provider's
    				   // answer.
    				   sendMessageAndWait(msgReq, theRequest);
    				   nRC = theRequest.getStatus();
    				   if (nRC == 0)
    				   {
    					   providerAddr = theRequest.getAddress();
    					   gSysTrace.trace(512, gsClassName, "connectProvider", "Success, provider address = " + providerAddr.toString());
    				   }
    			   }
    			   catch (NCRObjectPoolException e)
    			   {
    				   nRC = 2;
    				   gSysTrace.trace(16, gsClassName, "connectProvider", "Unable to retrieve an object from one of our pools");
    				   if (theMsg != null)
    				   {
    					   theMsg.releaseRef();
    				   }
    			   }
    			   catch (NCRSDException e)
    			   {
    				   // A send failure keeps the status carried by the exception, so the caller
    				   // sees the transport's own code.
    				   nRC = e.getStatus();
    				   gSysTrace.trace(16, gsClassName, "connectProvider", "Unable to transmit message");
    			   }
    		   }
    		   else
    		   {
    			   gSysTrace.trace(16, gsClassName, "connectProvider", "Unable to allocate a request tracker");
    			   nRC = 2;
    		   }
    	   }
    	   else
    	   {
    		   gSysTrace.trace(16, gsClassName, "connectProvider", "Service Discovery is not initialized");
    		   nRC = 4;
    	   }
       }
       else
       {
    	   gSysTrace.trace(16, gsClassName, "connectProvider", "One or more of the parameters are null");
       }
       
       gSysTrace.trace(8, gsClassName, "connectProvider", "nRC = " + nRC + ", providerAddr = " + providerAddr.toString());
       if (nRC != 0)
       {
           throw new NCRSDException(nRC);
       }
       return providerAddr;
    }   
    
    /**
     * Starts a provider search for the proxy and returns a search ID that stopConnectingProviders
     * later takes. It sends type 4 and reads the integer response from the tracker when the status
     * is 0. critData must also report isInitialized, or the call fails with 16, the same as null
     * parameters.
     */
    public int startConnectingProviders(NCRSDAddress proxyAddr, NCRSDProviderCriteria critData) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "startConnectingProviders");
       int                                   nRC          = 16;
       int                                   nSearchID = 0;
       
       if ((proxyAddr != null) &&
    	   (critData != null) &&
    	   (critData.isInitialized()))
       {
    	   int nDataSize = 6 + NCRSDAddress.getSerializedSize() + critData.getSerializedSize();
    	   if (!bInitialized)
    		   reconnect();
    	   
    	   if (bInitialized)
    	   {
    		   NCRByteBuffer theMsg = null;
	    	   NCRSDMessageRequest msgReq = null;
	    	   try
	    	   {
	        	   // The tracker is built inside the try, so a RuntimeException from building it,
	        	   // or from any later step, is reported as code 2.
	        	   NCRSDStatusIntegerRequestTracker theRequest = new NCRSDStatusIntegerRequestTracker(getNextRequestID());
	    		   theMsg = super.getSDMessageBuffer(nDataSize);
	    		   theMsg.addShortInteger((short)4);
	    		   theMsg.addInteger(theRequest.getRequestID());
	    		   proxyAddr.serialize(theMsg);
	    		   critData.serialize(theMsg);
	    		   msgReq =  (NCRSDMessageRequest)msgReqPool.getObject();
	    		   msgReq.resetRequest();
	    		   msgReq.setType((byte)0);
	    		   msgReq.setHandler(handler);
	    		   msgReq.setMessageBuffer(theMsg);
	    		   theMsg = null;
	    		   sendMessageAndWait(msgReq, theRequest);
	    		   nRC = theRequest.getStatus();
	    		   if (nRC == 0)
	    			   nSearchID= theRequest.getResponse();
	    	   }
	    	   catch (NCRObjectPoolException e)
	    	   {
	    		   nRC = 2;
	    		   gSysTrace.trace(16, gsClassName, "startConnectingProviders", "Unable to retrieve an object from a pool");
	    		   if (theMsg != null)
	    		   {
	    			   theMsg.releaseRef();
	    		   }
	    	   }
	    	   catch (NCRSDException e)
	    	   {
	    		   nRC = e.getStatus();
	    	   }
			   catch (RuntimeException e)
           	   {
				   nRC = 2;
				   gSysTrace.trace(16, gsClassName, "startConnectingProviders","Unable to allocate a request tracker.");
           	   }
    	   }
    	   else
    	   {
    		   gSysTrace.trace(16, gsClassName, "startConnectingProviders", "Service Discovery is not initialized");
    		   nRC = 4;
    	   }
       }
       else
       {
    	   gSysTrace.trace(16, gsClassName, "startConnectingProviders", "One or more of the parameters are null");
       }
       
       gSysTrace.trace(8, gsClassName, "startConnectingProviders", "nRC = " + nRC + ", nSearchID = " + nSearchID);
       if (nRC != 0)
       {
    	   throw new NCRSDException(nRC);
       }
       return nSearchID;
    } 
    
    /**
     * Sends type 5 with a request ID and the search ID, then waits. Only exceptions decide the
     * outcome; the tracker's status is not read afterwards.
     */
    public void stopConnectingProviders(int nSearchID) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "stopConnectingProviders");
       int 		 nRC = 0;
       
       if (!bInitialized)
           reconnect();
       
       if (bInitialized)
       {
    	   NCRByteBuffer theMsg = null;
    	   NCRSDMessageRequest msgReq = null;
    	   try
    	   {
    		   NCRSDRequestTracker theRequest = new NCRSDRequestTracker(getNextRequestID());
    		   // The 10 is 6 for the type and request ID plus 4 for the search ID integer.
    		   theMsg = super.getSDMessageBuffer(10);
    		   theMsg.addShortInteger((short)5);
    		   theMsg.addInteger(theRequest.getRequestID());
    		   theMsg.addInteger(nSearchID);
    		   msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
    		   msgReq.resetRequest();
    		   msgReq.setType((byte)0);
    		   msgReq.setHandler(handler);
    		   msgReq.setMessageBuffer(theMsg);
    		   theMsg = null;
    		   sendMessageAndWait(msgReq, theRequest);
    	   }
 	       catch (NCRObjectPoolException e)
	       {
	           nRC = 2;
	           gSysTrace.trace(16, gsClassName, "stopConnectingProviders", "Unable to retrieve an object from a pool");
	           if (theMsg != null)
	           {
	           	theMsg.releaseRef();
	           }
	       }
           catch (NCRSDException e)
           {
        	   nRC = e.getStatus();
           }
		   catch (RuntimeException e)
           {
			   nRC = 2;
			   gSysTrace.trace(16, gsClassName, "stopConnectingProviders","Unable to allocate a request tracker.");
           }
       }
       else
       {
           gSysTrace.trace(16, gsClassName, "stopConnectingProviders", "Service Discovery is not initialized");
           nRC = 4;
       }
       
       gSysTrace.trace(8, gsClassName, "stopConnectingProviders", "nRC = " + nRC);
       if (nRC != 0)
       {
    	   throw new NCRSDException(nRC);
       }
    }
    
    /**
     * Unlike proxyOnline, this announces the provider to the SD provider: it sends type 6 with the
     * newly assigned address and serviceData, and adds the map entry only if the reply status is
     * 0. A target ID is used up even when registration fails, so the next call gets the following
     * number.
     */
    public NCRSDAddress providerOnline(INCRSDNotificationReceptor theListener, NCRSDProviderInfo serviceData, int nFlags) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "providerOnline");
       int                                  nRC                            = 16;
       NCRSDAddress              tmpAddr                     = new NCRSDAddress();
       NCRSDRegisteredProxyProvider   theProvider = null;
       
       if ((tmpAddr != null) &&
           (theListener != null) &&
           (serviceData != null))
       {  
    	   int nDataSize = 6 + NCRSDAddress.getSerializedSize() + serviceData.getSerializedSize();

    	   if (!bInitialized) 
               reconnect();
           
           if (bInitialized)
           {
             tmpAddr = new NCRSDAddress(myAddr);
             synchronized (nextIDLock)
             {
            	 tmpAddr.setTargetID(nNextProxyProviderID++);
             }
             // The registration object is built before the request is sent but stored only after
             // success. Until the put, messages addressed to tmpAddr find no entry, and
             // messageReceived releases them.
             theProvider = new NCRSDRegisteredProxyProvider(tmpAddr, theListener, nFlags);
             if (theProvider != null)
             {
                 NCRByteBuffer theMsg = null;
                 NCRSDMessageRequest msgReq = null;
 	           try
 	           {
 	        	   NCRSDStatusRequestTracker theRequest = new NCRSDStatusRequestTracker(getNextRequestID());
 	        	   theMsg = super.getSDMessageBuffer(nDataSize);
 	        	   theMsg.addShortInteger((short)6);
 	        	   theMsg.addInteger(theRequest.getRequestID());
 	        	   tmpAddr.serialize(theMsg);
 	        	   serviceData.serialize(theMsg);
 	        	   msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
 	        	   msgReq.resetRequest();
 	        	   msgReq.setType((byte)0);
 	        	   msgReq.setHandler(handler);
 	            
 	        	   msgReq.setMessageBuffer(theMsg);
 	        	   theMsg = null;
 	        	   sendMessageAndWait(msgReq, theRequest);
 	        	   nRC = theRequest.getStatus();
 	        	   if (nRC  == 0)
 	        	   {
 	        		   synchronized (regProxyProviderTreeLock)
 	        		   {
 	        			   // Stored under the address that was sent, so later lookups by that
 	        			   // address from incoming messages reach theProvider.
 	        			   regProxyProviderTree.put(tmpAddr, theProvider);
 	        		   }
 	        	   }
 	        	   else
 	        		   gSysTrace.trace(16, gsClassName, "providerOnline","Service Discovery Provider failed the provider registration");
 	           }
 	           catch (NCRObjectPoolException e)
		       {
		           nRC = 2;
		           gSysTrace.trace(16, gsClassName, "providerOnline", "Unable to retrieve an object from a pool");
		           if (theMsg != null)
		           {
		           	theMsg.releaseRef();
		           }
		       }
 	           catch (NCRSDException e)
 	           {
 	        	   nRC = e.getStatus();
 	           }
 			   catch (RuntimeException e)
            	   {
 				   nRC = 2;
 				   gSysTrace.trace(16, gsClassName, "providerOnline","Unable to allocate a request tracker.");
            	   }
             }
             else
             {
                 gSysTrace.trace(16, gsClassName, "providerOnline", "Unable to allocate a provider information object");
                 nRC = 2;
             }
           }
           else
           {
               gSysTrace.trace(16, gsClassName, "providerOnline", "Service Discovery is not initialized");
               nRC = 4;
           }
       }
       else
       {
           gSysTrace.trace(16, gsClassName, "providerOnline", "One or more of the parameters are null");
       }

       // On a failure path tmpAddr may already carry an assigned target ID; it only reaches the
       // trace, because the exception below is thrown instead of a return.
       gSysTrace.trace(8, gsClassName, "providerOnline", "nRC = " + nRC + ", providerAddr = " + tmpAddr.toString());
       if (nRC != 0)
       {
           throw new NCRSDException(nRC);
       }
       return tmpAddr;
    }
    
    /**
     * The local registration is removed first, and only then is type 7 sent with the address. If
     * sending fails, the entry is already gone. Codes: 16 for a null address, 4 when not
     * initialized, 17 when the address was never registered.
     */
    public void providerOffline(NCRSDAddress providerAddr) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "providerOffline", "providerAddr = " + providerAddr);
       // Starts at 2 and becomes 0 only after sendMessageAndWait returns; as with
       // stopConnectingProviders, the tracker's status is not consulted.
       int           nRC       = 2;
       int           nDataSize = 6 + NCRSDAddress.getSerializedSize();
       
       if (providerAddr != null)
       {
           if (!bInitialized) 
               reconnect();
           
           if (bInitialized)
           {
               NCRSDRegisteredProxyProvider theProvider = null;
               synchronized (regProxyProviderTreeLock)
               {
                   // Removal under the lock means only one of two concurrent offline calls for the
                   // same address gets the entry and sends the notice; the other gets 17.
                   theProvider = (NCRSDRegisteredProxyProvider)regProxyProviderTree.remove(providerAddr);
               }
               if (theProvider != null)
               {
                   theProvider = null;
                   
                   NCRByteBuffer theMsg = null;
                   NCRSDMessageRequest msgReq = null;
            	   try
 	           {
            		   NCRSDRequestTracker theRequest = new NCRSDRequestTracker(getNextRequestID());
            		   theMsg = super.getSDMessageBuffer(nDataSize);
               		theMsg.addShortInteger((short)7);
               		theMsg.addInteger(theRequest.getRequestID());
               		providerAddr.serialize(theMsg);
               		msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
               		msgReq.resetRequest();
               		msgReq.setType((byte)0);
               		msgReq.setHandler(handler);
               		msgReq.setMessageBuffer(theMsg);
               		theMsg = null;
               		sendMessageAndWait(msgReq, theRequest);
               		nRC = 0;
 	           }
		   	   catch (NCRObjectPoolException e)
		      {
	   		   nRC = 2;
	   		   gSysTrace.trace(16, gsClassName, "providerOffline", "Unable to retrieve an object from a pool");
	   		   if (theMsg != null)
	   		   {
	   			   theMsg.releaseRef();
	   		   }
		      }
               catch (NCRSDException e)
               {
            	   nRC = e.getStatus();
               }
			   catch (RuntimeException e)
               {
				   nRC = 2;
				   gSysTrace.trace(16, gsClassName, "providerOffline","Unable to allocate a request tracker.");
               }
               }
               else
               {
                   gSysTrace.trace(16, gsClassName, "providerOffline", "Attempted to deregister a proxy that wasn't registered.");
                   nRC =  17;
               }
           }
           else
           {
               gSysTrace.trace(16, gsClassName, "providerOffline", "Service Discovery is not initialized");
               nRC = 4;
           }
       }
       else
       {
           gSysTrace.trace(16, gsClassName, "providerOffline", "One or more of the parameters are null");
           nRC = 16;
       }

       gSysTrace.trace(8, gsClassName, "providerOffline", "nRC = " + nRC);
       if (nRC != 0)
       {
           throw new NCRSDException(nRC);
       }
    }
    
    /**
     * Gives callers a buffer with getSDEnvelopeHeaderSize() zero bytes at the front, so the
     * payload is written after that space and fillEnvelopeHeader in transmitMessage can fill the
     * header in front of it.
     */
    public NCRByteBuffer getMessageBuffer(int messageSize) throws NCRObjectPoolException
    {
        NCRByteBuffer newMessage = super.getMessageBuffer(messageSize);
        newMessage.releaseBuffer(0);
        newMessage.addByte((byte)0, getSDEnvelopeHeaderSize());
        return newMessage;
    }

    /**
     * Sends a message from one registered address to another. When the target sits on this same SD
     * node, and both sides allow it, the buffer is queued straight to the destination; otherwise
     * it goes to the base class's transmitMessage. Codes: 16 for null parameters, 4 when not
     * initialized, 2 when no request object is available.
     */
    public void transmitMessage(NCRSDAddress proxyAddr, NCRSDAddress targetAddr, NCRByteBuffer msgData, int nMessageType, int nMessageID, int nFlags, boolean bEncrypted) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "transmitMessage");
       int      nRC = 0;

       if ((proxyAddr != null) &&
           (targetAddr != null) &&
           (msgData != null))
       {
           if (!bInitialized)
               reconnect();
              
           if (bInitialized)
           {
              NCRSDRegisteredProxyProvider pEnvelopeData = null;
              boolean                                    bAllowed = true;
              // Local means the target's SD provider ID and SD ID match myAddr; the target ID is
              // not compared, so any registration on this node counts as local.
              boolean                                    bLocal        = (targetAddr.getSDProviderID() == myAddr.getSDProviderID()) &&
                                                                                                   (targetAddr.getSDID() == myAddr.getSDID());

              /* If the destination is serviced by me, look up the destination and source registrations.
                 The message is delivered locally only when both of them allow it. */
              if (bLocal)
              {
            	  /* First check the destination's flags */
            	  synchronized (regProxyProviderTreeLock)
            	  {
            		  pEnvelopeData = (NCRSDRegisteredProxyProvider)regProxyProviderTree.get(targetAddr);
            	  }
            	  if (pEnvelopeData != null)
            	  {
            		  // Local delivery needs bit value 2 in the destination's flags. For example,
            		  // flags 3 allow it and flags 1 do not.
            		  bAllowed = ((pEnvelopeData.getFlags() & 2) != 0);
            	  }
            	  else
            	  {
            		  gSysTrace.trace(16, gsClassName, "transmitMessage", "Unable to locate destination information for address = " + targetAddr.toString());
            	  }

            	  
              	  /* Then check the source, unless the destination has already disallowed the message */
              	  if (bAllowed)
              	  {
              		  NCRSDRegisteredProxyProvider pSourceData = null;
              		  synchronized (regProxyProviderTreeLock)
              		  {
              			  pSourceData = (NCRSDRegisteredProxyProvider)regProxyProviderTree.get(proxyAddr);
              		  }
              		  if (pSourceData != null)
              		  {
              			  bAllowed = ((pSourceData.getFlags() & 2) != 0);
              		  }
              		  else
              		  {
              			  gSysTrace.trace(16, gsClassName, "transmitMessage", "Unable to locate source information for address = " + proxyAddr.toString());
              		  }
              	  }
              }
                 
             // A local target with no registration found, or one refused by either flag check,
             // falls through to the base class path rather than being dropped.
             if (bLocal && bAllowed && (pEnvelopeData != null))
             {
                 // build the envelope into the buffer
                 fillEnvelopeHeader(msgData, proxyAddr, targetAddr, nMessageType, nMessageID, nFlags, bEncrypted);
                 try
                 {
                     NCRSDMessageRequest pMsgReq = (NCRSDMessageRequest)msgReqPool.getObject();
                     pMsgReq.resetRequest();
                     // Type 1 is the same type messageReceived gives incoming messages, while
                     // requests sent to the provider use type 0, so a local envelope is processed
                     // like one that arrived from outside.
                     pMsgReq.setType((byte)1);
                     pMsgReq.setMessageBuffer(msgData);
                     pMsgReq.setHandler(handler);
                     // From here the request owns msgData. On a pool failure no request exists, so
                     // the buffer is released directly, and the caller must not use it again.
                     queueEnvelopeToDestination(pMsgReq, pEnvelopeData);
                 }
                 catch (NCRObjectPoolException e)
                 {
                     msgData.releaseRef();
                     nRC = 2;
                     gSysTrace.trace(16, gsClassName, "transmitMessage", "Unable to get a message request to process the message");
                 }
             }
             else
             {
            	 try
            	 {
                     super.transmitMessage(proxyAddr, targetAddr, msgData, nMessageType, nMessageID, nFlags, bEncrypted);
            	 }
            	 catch (NCRSDException e)
            	 {
            		 nRC = e.getStatus();
            	 }
             }
           }
           else
           {
               gSysTrace.trace(16, gsClassName, "transmitMessage", "Service Discovery is not initialized");
               nRC = 4;
           }
       }
       else
       {
           nRC = 16;
           gSysTrace.trace(16, gsClassName, "transmitMessage", "One or more of the parameters are null");
       }
       
       if (nRC != 0)
       {
           throw new NCRSDException(nRC);
       }
    }

    /**
     * Sends type 518 with the partner address first and the caller's own address second, without a
     * request ID or a wait. The order matches handleUserPartnerDisconnected, which reads the first
     * address as its own registration and the second as the lost partner.
     */
    public void disconnectFromPartner(NCRSDAddress you, NCRSDAddress partner) throws NCRSDException
    {
       gSysTrace.trace(7, gsClassName, "disconnectFromPartner", "you = " + you + ", partner = " + partner);
       int      nRC  = 2;

       // Room for the short type followed by two serialized addresses.
       int       nDataSize = 2 + (2 * NCRSDAddress.getSerializedSize());
       if ((you != null) &&
          (partner != null))
       {
	       if (!bInitialized)
	               reconnect();
	       
	       if (bInitialized)
	       {
	        	   NCRByteBuffer theMsg = null;
	        	   NCRSDMessageRequest msgReq = null;
	        	   try
	        	   {
	        		   theMsg = super.getSDMessageBuffer(nDataSize);
	        		   theMsg.addShortInteger((short)518);
	        		   partner.serialize(theMsg);
	        		   you.serialize(theMsg);
	        		   msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
	        		   msgReq.resetRequest();
	        		   msgReq.setType((byte)0);
	        		   msgReq.setHandler(handler);
	        		   msgReq.setMessageBuffer(theMsg);
	        		   theMsg = null;
	        		   // Unlike the other requests this one does not wait, so success only means
	        		   // the message was handed to sendMessage.
	        		   sendMessage(msgReq);
	        		   nRC = 0;
	        	   }
	 		       catch (NCRObjectPoolException e)
	 		       {
	 		           nRC = 2;
	 		           gSysTrace.trace(16, gsClassName, "disconnectFromPartner", "Unable to retrieve an object from a pool");
	 		           if (theMsg != null)
	 		           {
	 		           	theMsg.releaseRef();
	 		           }
	 		       }
	        	   catch (NCRSDException e)
	        	   {
	        		   nRC = e.getStatus();
	        	   }
				   catch (RuntimeException e)
	        	   {
					   nRC = 2;
					   gSysTrace.trace(16, gsClassName, "disconnectFromPartner","Unable to allocate a request tracker.");
	        	   }
	       }
	       else
	       {
	           gSysTrace.trace(16, gsClassName, "disconnectFromPartner", "Service Discovery is not initialized");
	           nRC = 4;
	       }
       }
       else
       {
    	   nRC = 16;
    	   gSysTrace.trace(16, gsClassName, "disconnectFromPartner", "One or more of the parameters are null");
       }
         
       gSysTrace.trace(8, gsClassName, "disconnectFromPartner", "nRC = " + nRC);
       if (nRC != 0)
       {
           throw new NCRSDException(nRC);
       }    
    }
    
    /**
     * Every received message resets nUnansweredHeartbeats to 0 before the type is read. The short
     * at the start picks a handler, and the same offset cursor is passed on so each handler
     * continues reading after the type. Unlisted types are ignored.
     */
    public void processMessageReceived(ANCRSDInternalConnectionHandler pInterface, NCRByteBuffer theMessage)
    {
       gSysTrace.trace(7, gsClassName, "processMessageReceived");
       int nInstr = 0;
       // A one-element array serves as a mutable cursor that getShortInteger and each deserialize
       // call advance in turn.
       int[] nOffset = new int[1];
       
       nUnansweredHeartbeats = 0;
       nInstr = theMessage.getShortInteger(nOffset);
       switch (nInstr)
       {
          case 513:   
             handleProviderConnectedMessage(nOffset, theMessage);
             break;
          case 512:
             handleProxyConnectedMessage(nOffset, theMessage);
             break;
          case 514:
             handleSDProxyOffline(nOffset, theMessage);
             break;
          case 8:
             handleEnvelope(nOffset, theMessage);
             break;
          case 257:
          case 258:
          case 259:
          case 260:
          case 261:
             // Types 257 to 261 all go to the base class's response handling, which is where the
             // trackers used by sendMessageAndWait are filled in.
             handleResponseMessage(nOffset, theMessage);
             break;
          case 518:
             handleUserPartnerDisconnected(nOffset, theMessage);
             break;
          case 515:
             // Listeners hear role 0 interrupted before the handler is torn down. Teardown and
             // cleanupResources run only if a handler still exists, and a later request rebuilds
             // the connection through reconnect.
             communicationInterruptedOrRestored(0, true);
             if (handler != null)
             {
                 handler.removeConnectionEventListener();
                 handler.terminate();
                 handler = null;
                 cleanupResources();
             }
             break;
          case 516:
        	 // Types 516 and 517 only notify listeners, interrupted and restored respectively,
        	 // with role 1; the connection itself is left alone.
        	 communicationInterruptedOrRestored(1, true);
        	 break;
          case 517:
        	  communicationInterruptedOrRestored(1, false);
        	  break;
          default:
         	break;
       }
       gSysTrace.trace(8, gsClassName, "processMessageReceived");
    }

    /**
     * The event listener is always removed from the interface that reported the loss, but
     * termination and cleanup happen only when it is the current handler, so a stale interface
     * cannot tear down a newer connection. Listeners are told of a role 0 interruption in both
     * cases.
     */
    public void connectionLost(ANCRSDInternalConnectionHandler pInterface, int nErrorCode)
    {
       gSysTrace.trace(7, gsClassName, "connectionLost");
       if (pInterface != null)
       {   
          pInterface.removeConnectionEventListener();
          if (handler == pInterface)
          {
              pInterface.terminate();
              handler = null;
              cleanupResources();
          }
          communicationInterruptedOrRestored(0, true);
       }
       gSysTrace.trace(8, gsClassName, "connectionLost");
    }

    /**
     * The bytes are copied into a pooled SD buffer for the request, but the type and address are
     * read from the original message. Other messages go to the shared manager. Envelopes, and the
     * connection notices 512 and 513, go straight to the destination's queue, so that a partner's
     * first message follows the notice of its connection; the first address after the type is the
     * destination. A request with no destination is released.
     */
    public void messageReceived(ANCRSDInternalConnectionHandler pInterface, NCRByteBuffer theMessage)
    {
        gSysTrace.trace(7, gsClassName, "messageReceived");
        NCRByteBuffer theBuffer = null;
        
        try
        {
           // A size of 0 is requested because setData fills the buffer from the received message.
           theBuffer = super.getSDMessageBuffer(0);
           theBuffer.setData(0, theMessage);
           NCRSDMessageRequest msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
           msgReq.resetRequest();
           msgReq.setType((byte)1);
           msgReq.setMessageBuffer(theBuffer);
           int[] nOffset = new int[1];
           // The type is read from the original message starting at offset 0. For the routed types
           // the cursor then sits on the first address, which is deserialized next as the
           // destination.
           int nType = theMessage.getShortInteger(nOffset);
           if (nType != 8 && nType != 512 && nType != 513)
           {
              // Non-routed messages keep the handler that delivered them, and the shared manager
              // processes them.
              msgReq.setHandler(pInterface);
              messageRequestManager.addRequest(msgReq);
           }
           else
           {
               NCRSDAddress address = new NCRSDAddress();
               try
               {
		    	   address.deserialize(theMessage, nOffset);
                   NCRSDRegisteredProxyProvider theProxyProviderData = null;
                   synchronized (regProxyProviderTreeLock)
                   {
                	   theProxyProviderData = (NCRSDRegisteredProxyProvider)regProxyProviderTree.get(address);
                   }
                   if (theProxyProviderData != null)
                   {
                       queueEnvelopeToDestination(msgReq, theProxyProviderData);
                   }
                   else
                   {
                	   // With no registration for the destination, the request is released here,
                	   // because nobody else will take it.
                	   msgReq.releaseRef();
                       gSysTrace.trace(16, gsClassName, "messageReceived", "Unable to locate notification interface for destination " + address.toString());
                   }
               }
			   catch (Exception e)
			   {
				   // Any exception, including a malformed address, releases the request, so a bad
				   // message is dropped after a trace.
				   msgReq.releaseRef();
	        	   gSysTrace.trace(16, gsClassName, "messageReceived", "Unable to deserialize address");
			   }
           }
        }
        catch (NCRObjectPoolException e)
        {
           // If getSDMessageBuffer itself failed, theBuffer is still null and there is nothing to
           // release; if the request pool failed, the copied buffer is released here.
           gSysTrace.trace(16, gsClassName, "messageReceived", "Unable to get an object from a pool");
           if (theBuffer != null)
           {
               theBuffer.releaseRef();
           }
        }
        gSysTrace.trace(8, gsClassName, "messageReceived");
    }

    /**
     * Tears down the connection: the handler, then the message thread pool, then the base class's
     * resources. It is reached from releaseRef, freeInstance, processMessageReceived type 515,
     * connectionLost and a failed reconnect. In the last three the handler is already null, so
     * only the pool and the base class are cleaned up.
     */
    protected void cleanupResources()
    {
        gSysTrace.trace(7, gsClassName, "cleanupResources");
        
        if (handler != null)
        {
            // Only on Linux, and only while a handler still exists, is a type 514 notice carrying
            // myAddr sent before closing. It must go first, because it travels through the handler
            // terminated below.
            if (gbIsLinux)
            {
            	int nRC  = 2;
                int nDataSize = 2 + (2 * NCRSDAddress.getSerializedSize());
                NCRByteBuffer theMsg = null;
                NCRSDMessageRequest msgReq = null;
          	     
                try
                {
                	theMsg = super.getSDMessageBuffer(nDataSize);
                    theMsg.addShortInteger((short)514);
                    myAddr.serialize(theMsg);
                    msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
                    msgReq.resetRequest();
                    msgReq.setType((byte)0);
                    msgReq.setHandler(handler);
                    msgReq.setMessageBuffer(theMsg);
                    theMsg = null;
                    sendMessage(msgReq);
                    try
                    {
                    	// The 100 ms pause follows sendMessage, which does not wait for delivery,
                    	// before the handler is terminated.
                    	Thread.sleep(100L);
                    }
                    catch (Exception e) { }
                }
		        catch (NCRObjectPoolException e)
		        {
		      	  nRC = 2;
		      	  gSysTrace.trace(16, gsClassName, "cleanupResources", "Unable to retrieve an object from a pool");
		      	  if (theMsg != null)
		      	  {
		               	theMsg.releaseRef();
		      	  }
		        }
	    	    catch (NCRSDException e)
        	    {
	    		  // Failures while sending the notice are recorded only locally and do not stop
	    		  // the teardown that follows.
	    		  nRC = e.getStatus();
	    	    }
			    catch (RuntimeException e)
        	    {
	    		    nRC = 2;
				    gSysTrace.trace(16, gsClassName, "cleanupResources","Unable to allocate a request tracker.");
	    	    }
            }
            handler.removeConnectionEventListener();
            gSysTrace.trace(512, gsClassName, "cleanupResources", "Terminating Connection Handler");
            handler.terminate();
            handler = null;
        }
        // Setting the pool to null lets reconnect know it must build a new one.
        if (msgReqThreadPool != null)
        {
            gSysTrace.trace(512, gsClassName, "cleanupResources", "Terminating Message Request Pool");
            msgReqThreadPool.terminate();
            msgReqThreadPool = null;
        }
        gSysTrace.trace(512, gsClassName, "cleanupResources", "cleanupResources of parent");
        super.cleanupResources();
        gSysTrace.trace(8, gsClassName, "cleanupResources");
    }
    
    /**
     * Brings the connection up, returning 0 or an error code. With no references it does nothing
     * and returns 0. Otherwise it creates and connects a handler if there is none, prepares the
     * queues, then sends the type 1 handshake and waits. A zero status stores myAddr, sets
     * bInitialized and tells every listener role 0 is restored. Any other status tears everything
     * down.
     */
    protected int reconnect()
    {
       gSysTrace.trace(7, gsClassName, "reconnect");
       int nRC  = 0;
       
       // This early return is why operations on an instance with no references report code 4:
       // bInitialized never becomes true.
       if (nRefs == 0)
       {
           gSysTrace.trace(8, gsClassName, "reconnect", "nRC = " + nRC);
           return nRC;
       }
       if (handler == null)
       {
          gSysTrace.trace(512, gsClassName, "reconnect", "Creating Connection Handler");
          NCRSDInternalShMemConnectionHandler shandler = new NCRSDInternalShMemConnectionHandler();
          if (shandler != null)
          {
        	  nRC = shandler.connectToSDProvider();
          }
          else
          {
        	  nRC = 2;
          }
          // On a connect failure handler stays null and nRC is non-zero, so the setup and
          // handshake below are skipped and the code is returned.
          if (nRC == 0)
          {
             handler = shandler;
             shandler = null;
          }
          else
          {
             gSysTrace.trace(32, gsClassName, "reconnect", "Failed to connect to SD Provider, nRC = " + nRC);
             if (shandler != null)
             {
                 shandler = null;
             }
          }	
       }
       // If a handler already existed, nRC is still 0 here, so the listener, queues and handshake
       // are set up again on that same handler.
       if (nRC == 0)
       {
          if (msgReqThreadPool == null)
              msgReqThreadPool = new NCRSDMessageRequestThreadPool();
          handler.addConnectionEventListener(this);
          transmitQueue.initialize();
          messageRequestManager.initialize();
          try
          {
             // A 100 ms pause after the queues are initialized and before the first request is
             // sent.
             Thread.sleep(100L);
          }
          catch (Exception e) { }
          
          NCRByteBuffer theMsg = null;
          NCRSDMessageRequest msgReq = null;
    	      
          try 
          {
        	  NCRSDOnlineResponseRequestTracker theRequest = new NCRSDOnlineResponseRequestTracker(getNextRequestID());
        	  // 8 bytes: the short type, the int request ID and the two single bytes added after
        	  // it.
        	  theMsg = super.getSDMessageBuffer(8);
        	  theMsg.addShortInteger((short)1);
        	  theMsg.addInteger(theRequest.getRequestID());
        	  theMsg.addByte((byte)2);
        	  theMsg.addByte((byte)0);
      	      
        	  msgReq = (NCRSDMessageRequest)msgReqPool.getObject();
        	  msgReq.resetRequest();
        	  msgReq.setType((byte)0);
        	  msgReq.setHandler(handler);
        	  msgReq.setMessageBuffer(theMsg);
        	  theMsg = null;
        	  sendMessageAndWait(msgReq, theRequest);
        	  nRC = theRequest.getStatus();
        	  if (nRC == 0)
        	  {
        		  // myAddr is the base for every address proxyOnline and providerOnline hand out,
        		  // and for the local check in transmitMessage.
        		  myAddr = theRequest.getAddress();
        		  gSysTrace.trace(512, gsClassName, "reconnect", "SD Proxy connected to SD Provider. Address = " + myAddr.toString());
        		  bInitialized = true;
        		  // Registrations already in the map are told role 0 is restored; a fresh instance
        		  // has none yet.
        		  communicationInterruptedOrRestored(0, false);
        	  }
        	  else
        	  {
        		  gSysTrace.trace(16, gsClassName, "reconnect", "Service Discovery Provider failed the initialization");
        		  handler.terminate();
        		  handler = null;
        		  // handler is cleared before cleanupResources runs, so that call skips the Linux
        		  // notice and handler teardown, and only stops the thread pool and the base
        		  // class.
        		  cleanupResources();
        	  }
          }
	      catch (NCRObjectPoolException e)
	      {
	    	  nRC = 2;
	    	  gSysTrace.trace(16, gsClassName, "reconnect", "Unable to retrieve an object from a pool");
	    	  if (theMsg != null)
	    	  {
	           	theMsg.releaseRef();
	    	  }
	      }
          catch (NCRSDException e)
          {
        	  nRC = e.getStatus();
          }
		  catch (RuntimeException e)
          {
			  nRC = 2;
			  gSysTrace.trace(16, gsClassName, "reconnect","Unable to allocate a request tracker.");
          }
       }
       gSysTrace.trace(8, gsClassName, "reconnect", "nRC = " + nRC);
       return nRC;
    }
    
    /**
     * Calls communicationInterrupted or communicationRestored with sdRole on every registered
     * listener. The values are copied into an array, but the calls still run while the map lock is
     * held, so other threads cannot register or deregister until every listener returns. Clearing
     * each slot after its call affects only the array.
     */
    protected void communicationInterruptedOrRestored(int sdRole, boolean bInterrupted)
    {
       gSysTrace.trace(7, gsClassName, "communicationInterruptedOrRestored");
       synchronized (regProxyProviderTreeLock)
       {
           NCRSDRegisteredProxyProvider[] theRegisteredInfo = (NCRSDRegisteredProxyProvider[])regProxyProviderTree.values().toArray(new NCRSDRegisteredProxyProvider[0]);
           for (int x = 0;x < theRegisteredInfo.length;x++)
           {
               if (theRegisteredInfo[x] != null)
               {
                   if (bInterrupted)
                   {
                       theRegisteredInfo[x].getListener().communicationInterrupted(sdRole);
                   }
                   else
                   {
                       theRegisteredInfo[x].getListener().communicationRestored(sdRole);
                   }
                   theRegisteredInfo[x] = null;
               }
           }
        }
        gSysTrace.trace(8, gsClassName, "communicationInterruptedOrRestored");
    }
    
    /**
     * Unpacks an envelope in this order: destination address, source address, a key byte, data
     * size, message type, message ID and response ID, then nDataSize bytes of payload. The key is
     * passed to decrypt before delivery. Any parse or lookup exception is traced and the envelope
     * is dropped.
     */
    protected void handleEnvelope(int[] nOffset, NCRByteBuffer theMessage)
    {
       gSysTrace.trace(7, gsClassName, "handleEnvelope");
       NCRSDAddress proxyAddr    = new NCRSDAddress();
       NCRSDAddress destAddr         = new NCRSDAddress();
       byte               nKey                       = 0;
       int                  nMessageType      = 0;
       int                  nMessageID =  0;    
       int                  nResponseID = 0;
       int                  nDataSize    = 0;
       NCRByteBuffer   theData         = new NCRByteBuffer();
       Object       theProvider    = null;  
  		
       try
       {
           destAddr.deserialize(theMessage, nOffset);
           proxyAddr.deserialize(theMessage, nOffset);
           nKey = theMessage.getByte(nOffset);
           nDataSize = theMessage.getInteger(nOffset);
           nMessageType = theMessage.getInteger(nOffset);
           nMessageID = theMessage.getInteger(nOffset);
           nResponseID = theMessage.getInteger(nOffset);
           // The declared size decides how many payload bytes are copied into theData, which is a
           // new buffer for each envelope.
           theMessage.getData(nOffset, nDataSize, theData);
           decrypt(theData, 0, nKey);
           synchronized (regProxyProviderTreeLock)
           {
        	   theProvider = regProxyProviderTree.get(destAddr);
           }
           if (theProvider != null)
           {
               INCRSDNotificationReceptor       theListener = ((NCRSDRegisteredProxyProvider)theProvider).getListener();
               
               if (theListener != null)
               {
                   // A response ID of 0 marks a new message, delivered with its type and ID. Any
                   // other value, say 42, goes to responseReceived with 42 and without the type or
                   // message ID.
                   if (nResponseID == 0)
                       theListener.messageReceived(proxyAddr, destAddr, theData, nMessageType, nMessageID);
                   else
                       theListener.responseReceived(proxyAddr, destAddr, theData, nResponseID);
               }
               else
               {
                   gSysTrace.trace(16, gsClassName, "handleEnvelope", "null notification receptor registered by destination " + destAddr.toString());
               }
           }
           else
           {
               gSysTrace.trace(16, gsClassName, "handleEnvelope", "Unable to locate notification interface for destination " + destAddr.toString());
           }    
       }
	   catch (Exception e)
	   {
    	   gSysTrace.trace(16, gsClassName, "handleEnvelope", "Unable to deserialize response data");
	   }
       
       gSysTrace.trace(8, gsClassName, "handleEnvelope");
    }
    
    /**
     * Handles type 513. The first address is a proxy registered here and the second is the
     * provider it was connected to, and the proxy's listener gets connectionMade with the
     * provider. An unknown destination is ignored without a trace.
     */
    protected void handleProviderConnectedMessage(int[] nOffset, NCRByteBuffer theMessage)
    {
       gSysTrace.trace(7, gsClassName, "handleProviderConnectedMessage");
       NCRSDAddress destAddr  = new NCRSDAddress();
       NCRSDAddress provAddr  = new NCRSDAddress();
       
       try
       {
           destAddr.deserialize(theMessage, nOffset);
           provAddr.deserialize(theMessage, nOffset);

           Object theProvider = null;
           synchronized (regProxyProviderTreeLock)
           {
        	   theProvider = regProxyProviderTree.get(destAddr);
           }
           if (theProvider != null)
           {
               INCRSDNotificationReceptor theListener = ((NCRSDRegisteredProxyProvider)theProvider).getListener();
               if (theListener != null)
               {
                   theListener.connectionMade(provAddr);
               } 
               else
               {
                   gSysTrace.trace(16, gsClassName, "handleProviderConnectedMessage", "null notification receptor registered by proxy " + destAddr.toString());
               }
           }
        }
		catch (Exception e)
		{
			gSysTrace.trace(16, gsClassName, "handleProviderConnectedMessage", "Unable to parse response message");
		}
       
       gSysTrace.trace(8, gsClassName, "handleProviderConnectedMessage");
    } 
    
    /**
     * Handles type 512, with the roles reversed from 513: the first address is a provider
     * registered here and the second is the proxy that connected to it. messageReceived also used
     * that first address to choose the queue.
     */
    protected void handleProxyConnectedMessage(int[] nOffset, NCRByteBuffer theMessage)
    {
       gSysTrace.trace(7, gsClassName, "handleProxyConnectedMessage");
       NCRSDAddress proxyAddr = new NCRSDAddress();
       NCRSDAddress provAddr  = new NCRSDAddress();
       
       try
       {
    	   provAddr.deserialize(theMessage, nOffset);
           proxyAddr.deserialize(theMessage, nOffset);

           Object theProvider = null;
           synchronized (regProxyProviderTreeLock)
           {
        	   theProvider = regProxyProviderTree.get(provAddr);
           }
           if (theProvider != null)
           {
               INCRSDNotificationReceptor theListener = ((NCRSDRegisteredProxyProvider)theProvider).getListener();
               if (theListener != null)
               {
                   theListener.connectionMade(proxyAddr);
               } 
               else
               {
                   gSysTrace.trace(16, gsClassName, "handleProxyConnectedMessage", "null notification receptor registered by provider " + provAddr.toString());
               }
           }
        }
		catch (Exception e)
		{
			gSysTrace.trace(16, gsClassName, "handleProxyConnectedMessage", "Unable to parse response");
		}
       
       gSysTrace.trace(8, gsClassName, "handleProxyConnectedMessage");
    }
    
    /**
     * Handles type 514. Every registration's listener, not only one, gets sdProxyOffline with the
     * address read from the message.
     */
    protected void handleSDProxyOffline(int[] nOffset, NCRByteBuffer theMessage)
    {
       gSysTrace.trace(7, gsClassName, "handleSDProxyOffline");
       NCRSDAddress proxyAddr = new NCRSDAddress();
       try
       {
    	    proxyAddr.deserialize(theMessage, nOffset);
    	    
            // Registrations are copied into this list under the lock and the listeners are called
            // after it is released, so a listener may register or deregister from any thread
            // without waiting on this loop.
            LinkedList list = new LinkedList();
            NCRSDRegisteredProxyProvider iter;
            synchronized (regProxyProviderTreeLock)
            {
            	Iterator i = regProxyProviderTree.values().iterator();
            	if (i != null)
            	{
	            	while (i.hasNext())
	            	{
	            		list.add((NCRSDRegisteredProxyProvider)i.next());
	            	}
            	}
            	else
            		gSysTrace.trace(16, gsClassName, "handleSDProxyOffline", "Unable to iterate the proxy/provider tree");
            }
            while (list.size() > 0)
            {
                iter = (NCRSDRegisteredProxyProvider)list.removeFirst();
                iter.getListener().sdProxyOffline(proxyAddr);
            }
        }
		catch (Exception e)
		{
			gSysTrace.trace(32, gsClassName, "handleSDProxyOffline", "Malformed SD Proxy Offline event message, ignorning");
		}
       gSysTrace.trace(8, gsClassName, "handleSDProxyOffline");
    }

    /**
     * Handles type 518, as sent by disconnectFromPartner. The first address is looked up among
     * registrations here, and its listener gets connectionLost with the second address.
     */
    protected void handleUserPartnerDisconnected(int[] nOffset, NCRByteBuffer theMessage)
    {
  	   gSysTrace.trace(7, gsClassName, "HandleUserPartnerDisconnected");
  	    NCRSDAddress you = new NCRSDAddress();
  	    NCRSDAddress partner = new NCRSDAddress();
  	   
  	 try
     {
	    you.deserialize(theMessage, nOffset);
	    partner.deserialize(theMessage, nOffset);
  	    Object theProvider = null;
        synchronized (regProxyProviderTreeLock)
        {
     	   theProvider = regProxyProviderTree.get(you);
        }
        if (theProvider != null)
        {
            INCRSDNotificationReceptor theListener = ((NCRSDRegisteredProxyProvider)theProvider).getListener();
            if (theListener != null)
            {
                theListener.connectionLost(partner);
            } 
            else
            {
                gSysTrace.trace(16, gsClassName, "HandleUserPartnerDisconnected", "null notification receptor registered by provider " + you.toString());
            }
        }
     }
		catch (Exception e)
		{
			gSysTrace.trace(16, gsClassName, "HandleUserPartnerDisconnected", "Unable to parse response");
		}
  	   gSysTrace.trace(8, gsClassName, "HandleUserPartnerDisconnected");
    }

    /**
     * Flag bit value 1 sends the request to the shared request manager. Otherwise it is appended
     * to the destination's own request list, and a pooled thread is started on that list if none
     * is working on it.
     */
    protected void queueEnvelopeToDestination(NCRSDMessageRequest msgReq, NCRSDRegisteredProxyProvider destData)
    {
        gSysTrace.trace(7, gsClassName, "queueEnvelopeToDestination");

        if ((destData.getFlags() & 1) != 0)
            messageRequestManager.addRequest(msgReq);
        else
        {
           NCRSDMessageRequestList theRequestList = destData.getRequestList();
           if (theRequestList != null)
           {
               // Exclusive access is held across adding, checking and starting, so two callers
               // cannot both see the list idle and start two threads on it, and requests keep
               // their arrival order.
               theRequestList.getExclusiveAccess();
               theRequestList.addRequest(msgReq);
               if (!theRequestList.isBeingProcessed())
               {
                   try
                   {
                       NCRSDMessageRequestThread pMsgReqThread = (NCRSDMessageRequestThread)msgReqThreadPool.getObject();
                       pMsgReqThread.startProcessing(theRequestList);
                   }
                   catch (NCRObjectPoolException e)
                   {
                       // With no thread available the request is left in the list without a thread
                       // started for it.
                       gSysTrace.trace(16, gsClassName, "queueEnvelopeToDestination", "Unable to get a thread to process a request list");
                   }
               }
              theRequestList.releaseExclusiveAccess();
           }
           else
               gSysTrace.trace(16, gsClassName, "queueEnvelopeToDestination", "Proxy/provider data object has a null request list.");
        }
        gSysTrace.trace(8, gsClassName, "queueEnvelopeToDestination");
    }    
}
