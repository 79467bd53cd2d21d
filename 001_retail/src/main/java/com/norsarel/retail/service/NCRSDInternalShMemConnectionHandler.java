/*
 * Connects to the Service Discovery Provider over a native shared-memory channel whose JNI library
 * is picked when the class loads. connectToSDProvider opens the channel and, on success, starts a
 * daemon reception thread. That thread keeps calling receiveData and passes each received byte
 * array to handleMessage wrapped in a buffer. transmitMessage sends the used part of a buffer
 * through the native side. terminate sets the thread's stop flag, closes the channel, and waits up
 * to 10 seconds for the thread to end.
 */
package com.norsarel.retail.service;

import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.NCRByteBuffer;

class                NCRSDInternalShMemConnectionHandler
      extends ANCRSDInternalConnectionHandler     
{
    static
    {
        // sun.arch.data.model takes precedence, so a JVM that reports "32" on a 64-bit os.arch
        // loads the 32-bit library; os.arch is consulted only when that property is absent. If the
        // library cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError during class
        // initialization.
        boolean                bUse64Version;
        String                 sDataModel = System.getProperty("sun.arch.data.model");
        
        
        // First check to see if there's an explicit 32 vs 64 bit flag
        if (sDataModel == null)
        {
            // Check for the OS architecture information if no explicit data model flag
            if (System.getProperty("os.arch").indexOf("64") >= 0)
              bUse64Version = true;
            else
              bUse64Version = false;
        }
        else
        {
            // Data model flag should indicate the proper version
            if (sDataModel.equals("64"))
              bUse64Version = true;
            else
              bUse64Version = false;
        }
    
        if (bUse64Version)
          System.loadLibrary("RetailCommonJavaJni64");
        else
          System.loadLibrary("RetailCommonJavaJni");
    }
    
    private static class       ReceptionThread
        extends Thread
    {
        /**
         * volatile so that the flag set by terminate from another thread is seen by the run loop.
         */
        private volatile boolean               terminating;
        private final        NCRSDInternalShMemConnectionHandler parent;
        
        public ReceptionThread(NCRSDInternalShMemConnectionHandler  hndlr)
        {
            parent = hndlr;
            // As a daemon, this thread does not keep the JVM alive if it is still polling at
            // shutdown.
            setDaemon(true);
            terminating = false;
        }
        
        
        public void               signalTermination()
        {
        	terminating = true;
        }
        
        
        public void              run()
        {
            gSysTrace.trace(7, gsClassName, "run");
            
            // A one-element array serves as an out-parameter that the native receiveData fills. It
            // is cleared after each hand-off so the loop holds no reference between messages.
            byte[][] pMsg = new byte[1][];
            pMsg[0] = null;
            
            // The flag is checked only between receiveData calls, so the loop ends once the
            // current call returns.
            while (!terminating)
            {
                if (parent.receiveData(pMsg))
                  {
                      parent.handleMessage(new NCRByteBuffer(pMsg[0]));
                      pMsg[0] = null;
                  }
            }	
            
            gSysTrace.trace(8, gsClassName, "run");
        }
    }
        
    private static final int                        DEFAULT_BUFFER_SIZE = 1024;
    private ReceptionThread                     receptionThread;

    protected static final NCRSystemTrace            gSysTrace    = NCRSystem.getNCRSystemTrace();
    private static final String                     gsClassName = "NCRSDInternalShMemConnectionHandler";

    public  NCRSDInternalShMemConnectionHandler()
    {
        super(5000);
        
        gSysTrace.trace(7, gsClassName, "NCRSDInternalShMemConnectionHandler");
        
        receptionThread = new ReceptionThread(this);
        
        gSysTrace.trace(8, gsClassName, "NCRSDInternalShMemConnectionHandler");
    }
    
    
    // Instructs the connection to connect to the SD Provider
    // Returns: Result Code (0 means connection succeeded)
    public int     connectToSDProvider()
    {
        gSysTrace.trace(7, gsClassName, "connectToSDProvider");
        
        int                     nRC = 0;
        
        nRC = initializeSHConnection();

        // The thread starts only when the result is 0. A Thread can be started once, so a second
        // successful call on the same handler throws IllegalThreadStateException.
        if (nRC == 0)
          receptionThread.start();
        
        gSysTrace.trace(8, gsClassName, "connectToSDProvider", "nRC = " + nRC);

        return nRC;
    }

    
    public void     terminate()
    {
        gSysTrace.trace(7, gsClassName, "terminate");
        
        // Request the reception thread to terminate
        receptionThread.signalTermination();

        // Close the shared memory connection
        terminateSHConnection();
        
        // Allow the reception thread to die
        try {receptionThread.join(10000L);} catch (Exception e) {}
        // join waits at most 10000 ms and any exception it throws is ignored, so the reference is
        // dropped even if the thread has not yet finished.
        receptionThread = null;
        
        gSysTrace.trace(8, gsClassName, "terminate");
    }
    
    
    public int     transmitMessage(NCRByteBuffer  pBuf)
    {
        gSysTrace.trace(7, gsClassName, "transmitMessage", pBuf.getBuffer(), pBuf.getUsedSize());
        
        int                      nRC;
        
        // Only the first getUsedSize bytes of the backing array are sent, and the native result
        // code is returned unchanged.
        nRC = transmitData(pBuf.getBuffer(), pBuf.getUsedSize());
        
        gSysTrace.trace(8, gsClassName, "transmitMessage", "nRC = " + nRC);
        
        return nRC;
    }
    

    
    private    native    int       initializeSHConnection();
    
    private    native    void       terminateSHConnection();
    
    private    native    int      transmitData(byte[]   pData,
                                                              int    nLength);
    
    /**
     * Returns true when it has placed a received message in ppData[0]; the reception loop handles
     * the message only in that case.
     */
    private    native    boolean   receiveData(byte[][]  ppData);
}
