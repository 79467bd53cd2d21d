package com.norsarel.retail.service;

import com.norsarel.retail.synch.NCREvent;
import com.norsarel.retail.system.NCRSystem;
import com.norsarel.retail.system.NCRSystemTrace;
import com.norsarel.retail.util.ANCRWorkerThread;
import com.norsarel.retail.util.NCRByteBuffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Connects to the local SD listen port over TCP, sends each message behind a length prefix, and
 * passes complete received messages to handleMessage from a daemon reception thread.
 */
class NCRSDInternalTCPConnectionHandler extends ANCRSDInternalConnectionHandler
{
   //Trace instance
   protected static final NCRSystemTrace gSysTrace = NCRSystem.getNCRSystemTrace();

   // default size for receive buffer and message accumulation buffer
   private final static int DEFAULAT_BUFFER_SIZE = 1024;

   //Class name used for tracing
   private final static String gsClassName = "NCRSDInternalTCPConnectionHandler";

   private Socket socket;
   private InputStream inputStream;
   private OutputStream outputStream;
   private ReceptionThread receptionThread;
   private NCRByteBuffer transmitBuf;

   //---------------------------------------------------------------------------
   // Public construction access
   //---------------------------------------------------------------------------
   /**
    * Constructor for an object of class NCRSDInternalTCPConnectionHandler<br>
    * Postcondition: no endpoints are set and no connections are made
    */
   public NCRSDInternalTCPConnectionHandler()
   {
      super(5000);
      final String METHODNAME = "NCRSDInternalTCPConnectionHandler";

      gSysTrace.trace(7, gsClassName, METHODNAME);

      socket = null;
      inputStream = null;
      outputStream = null;
      // The thread is created but not started, so terminate has an object to wait on even before
      // any connection exists.
      receptionThread = new ReceptionThread(this);

      transmitBuf = new NCRByteBuffer(DEFAULAT_BUFFER_SIZE);

      // obtain systemwide (multi-level) connection timeouts, not per request timeouts
      NCRSDConfiguration cfg = NCRSDConfiguration.getInstance();
      if (cfg != null)
      {
         // The inherited timeout is replaced only when a configuration instance exists.
         nTimeout = cfg.getTCPConnectionTimeouts();
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   //---------------------------------------------------------------------------
   // Implementation of ANCRSDInternalConnectionHandler abstract methods
   //---------------------------------------------------------------------------
   public int connectToSDProvider()
   {
      final String METHODNAME = "connectToSDProvider";
      // The result stays 1 if creating the address throws.
      int nRC = 1;

      gSysTrace.trace(7, gsClassName, METHODNAME);

      /* start connecting to the local machine (127.0.0.1)
       * in order to open a TCP/IP connection for communication 
       */
      try
      {
         InetAddress addr = InetAddress.getByName("127.0.0.1");
         nRC = makeConnection(addr);
      }
      catch(Exception e) 
      { 
         gSysTrace.trace(16, gsClassName, METHODNAME, "Unable to lookup Localhost by IP Address!");
      }

      gSysTrace.trace(8, gsClassName, METHODNAME, "nRC = " + nRC);

      return nRC;
   }

   public void terminate()
   {

      try
      {
         // Closing the socket makes a read blocked on the reception thread fail. That ends its
         // loop, reports the loss and sets evtTerminated. If no connection was ever made, the
         // resulting exception is ignored as well.
         socket.close();
      }
      catch(Exception e) {}

      // Release the socket
      socket = null;

      // This waits at most 1000 ms, and terminate continues whether or not the reception thread
      // has finished.
      receptionThread.waitForTermination(1000);

      // We don't need the reception thread anymore.
      receptionThread = null;
   }

   public int transmitMessage(NCRByteBuffer msg)
   {
      final String METHODNAME = "transmitMessage";
      int nRC = 5;

      gSysTrace.trace(7, gsClassName, METHODNAME, 
                      msg.getBuffer(), msg.getUsedSize());

      if (socket != null && transmitBuf != null)
      {
         // transmitBuf is reused by every call, so transmissions must not run concurrently.
         transmitBuf.purge();
         // The receiver reads this as a 4-byte length before the payload, so a 10-byte message
         // goes out as 14 bytes.
         transmitBuf.addInteger(msg.getUsedSize());
         transmitBuf.addData(msg);
         try
         {
            // Prefix and payload go out in one write from one buffer. The method returns 0 on
            // success, and 5 when there is no socket or the write throws.
            outputStream.write(transmitBuf.getBuffer(), 0, transmitBuf.getUsedSize());
            nRC = 0;
         }
         catch(Exception e) {}
      }

      gSysTrace.trace(8, gsClassName, METHODNAME, "nRC = " + nRC);

      return nRC;
   }

   //----------------------------------------------------------------------------
   // Private methods
   //----------------------------------------------------------------------------

   /**
    * Make a TCP connection to another SD instance as defined by an address object.<br>
    * Postcondition: on success the socket is connected to the SD listen port of addr
    * and the reception thread is running.
    *
    */
   private int makeConnection(InetAddress addr)
   {
      final String METHODNAME = "makeConnection";
      // Return codes: 0 means connected with reception running, 1 means the reception thread did
      // not signal its start within 1000 ms while the socket stays open, and 5 means the
      // connection failed.
      int nRC = 5;

      gSysTrace.trace(7, gsClassName, METHODNAME);

      // This port is used only when no configuration instance is available.
      int nSDListenPort = 47182;
      NCRSDConfiguration cfg = NCRSDConfiguration.getInstance();
      if (cfg != null)
      {
         nSDListenPort = cfg.getSDListenPort();
      }
      else
      {
         gSysTrace.trace(32, gsClassName, METHODNAME, 
                         "Unable to get NCRSDConfiguration instance, using default values");
      }

      /* Release the socket
       */      
      if (socket != null)
      {
          try
          {
             socket.close();
          }
          catch(Exception e) {}
          receptionThread.waitForTermination(1000);
          socket = null;
      }

      /* start connecting
       */
      try
      {
         socket = new Socket(addr, nSDListenPort);
         nRC = 0;
         inputStream = socket.getInputStream();
         outputStream = socket.getOutputStream();
         // Each connection gets its own reception thread, replacing the one made in the
         // constructor or by an earlier connection.
         receptionThread = new ReceptionThread(this);

         if (receptionThread != null)
         {
            if (receptionThread.waitForStart(1000) == false)
            {
               nRC = 1;
               gSysTrace.trace(16, gsClassName, METHODNAME, 
                               "Unable to start reception thread");
            }
         }
         else
         {
            nRC = 2;
            gSysTrace.trace(16, gsClassName, METHODNAME, 
                            "Unable to create reception thread");
         }
      }
      catch(Exception e)
      {
         /* Connection is not established yet so we don't need
          * to inform any listeners about the connection loss.
          */
         gSysTrace.trace(16, gsClassName, METHODNAME, 
                         "Socket connection failed: " + e.toString());
      }

      gSysTrace.trace(8, gsClassName, METHODNAME, "nRC = " + nRC);

      return nRC;
   }

   /***************************************************************************************
    * A connection to another SD provider was lost.<br>
    * Postcondition: Any listener is notified that the connection was lost
    ***************************************************************************************/
   private void connectionLost(int reason)
   {
      final String METHODNAME = "connectionLost";

      gSysTrace.trace(7, gsClassName, METHODNAME);

      if (listener != null)
      {
         listener.connectionLost(this, reason);
      }

      gSysTrace.trace(8, gsClassName, METHODNAME);
   }

   /***************************************************************************************
    *
    * Read received data from a socket and return its number of bytes.
    * NOTE: If nBytesRead = 0 is returned, the connection was closed or has failed
    *
    * @param bData to receive the data
    * @param nMaxBytesToRead maximum number of bytes you're expecting to receive 
    *                        (should be equal to the size of bData)
    * @param nBytesRead  established number of bytes read successfully
    * @return status
    *
    ***************************************************************************************/
   private int socketReceive(byte[] bData, int nMaxBytesToRead, int[] nBytesRead)
   {
      final String METHODNAME = "socketReceive";
      int nRC = 5;
      int nRead = 0;

      // Without an input stream the call reports status 5 with no bytes read, which ends
      // reception.
      if (inputStream != null)
      {
         try
         {
            nRead = inputStream.read(bData, 0, nMaxBytesToRead);

            /* read of socket returned -1 indicating end of stream reached
             */
            if (nRead == -1)
            {
               gSysTrace.trace(16, gsClassName, METHODNAME, 
                               "Read of socket returned -1, indicating End-Of-File");
               gSysTrace.trace(16, gsClassName, METHODNAME,
                               "Setting bytes read to 0");
               // End of stream is reported as zero bytes with status 0, unlike a read error.
               nRead = 0;
               nRC = 0;
            }
            else if (nRead > 0)
            {
               nRC = 0;
            }

         }
         catch (Exception e)
         {
         }
      }

      // A single-element array serves as an out-parameter for the byte count.
      nBytesRead[0] = nRead;

      return nRC;
   }

   /**
    * Thread class that performs reception of messages from other SD provider instances.
    */
   private static class ReceptionThread extends ANCRWorkerThread
   {
      /* Instance variables */
      private final NCRSDInternalTCPConnectionHandler connectionHandler;
      /**
       * data collects bytes across reads until whole messages can be cut out. msg holds one
       * message at a time and is refilled for each.
       */
      private NCRByteBuffer data;
      private NCRByteBuffer msg;
      private NCREvent evtStarted;
      private NCREvent evtTerminated;

      /**
       * Constructor for an object of class ReceptionThread<br>
       * Postcondition: no worker thread has been started and is not running
       */
      public ReceptionThread(NCRSDInternalTCPConnectionHandler connectionHandler)
      {
         super();
         this.connectionHandler = connectionHandler;
         this.data = new NCRByteBuffer(DEFAULAT_BUFFER_SIZE);
         this.msg = new NCRByteBuffer();
         this.evtStarted = new NCREvent();
         this.evtTerminated = new NCREvent();

         /* set thread to run as a daemon thread
          */
         thread.setDaemon(true);
      }

      /***************************************************************************************
       * Starts the worker thread and waits for the thread being started.<br>
       * Returns false if the worker thread did not start within the time-out.
       *
       * @param nTimeout is the maximum amount of time in milliseconds to wait for the worker
       * thread being started
       *
       ***************************************************************************************/
      public boolean waitForStart(int nTimeout)
      {
         final String METHODNAME = "waitForStart";
         boolean bRC;

         gSysTrace.trace(7, gsClassName, METHODNAME);

         start();
         bRC = evtStarted.waitEvent(nTimeout);

         gSysTrace.trace(8, gsClassName, METHODNAME, "bRC = " + bRC);
         return bRC;
      }

      /***************************************************************************************
       * Waits until worker thread terminated execution
       *
       ***************************************************************************************/
      public boolean waitForTermination(int nTimeout)
      {
         boolean bRC;

         bRC = evtTerminated.waitEvent(nTimeout);

         return bRC;
      }

      /***************************************************************************************
       * Waits for sockets to receive data and forwards complete messages to the main thread of
       * this SD instance<br>
       * Postcondition: Thread is started
       * Postcondition: In the background: A socket listener is started that waits for socket
       * data and forwards complete messages to the main thread of this SD instance
       *
       ***************************************************************************************/
      protected void threadBody()
      {
         final String METHODNAME = "threadBody";
         int nNumberBytesRead;
         int nRC;

         gSysTrace.trace(7, gsClassName, METHODNAME);

         // This is signalled before the first read, so waitForStart returns without waiting for
         // data.
         evtStarted.setEvent();

         byte[] bData = new byte[DEFAULAT_BUFFER_SIZE];

         if (bData != null)
         {
            final int[] iNumberBytesRead = new int[]{0};
            for (;;)
            {
               nRC = connectionHandler.socketReceive(bData, DEFAULAT_BUFFER_SIZE, iNumberBytesRead);
               nNumberBytesRead = iNumberBytesRead[0];

               // Any zero-byte result ends reception. End of stream, a read exception and a
               // missing input stream all arrive here with no bytes.
               if (nNumberBytesRead != 0)
               {
                  accumulateData(bData, nNumberBytesRead);
               }
               else
               {
                  int termReason = 0;

                  if (nRC == 0)
                  {
                     // connection has been terminated.
                     termReason = 0;
                     gSysTrace.trace(512, gsClassName, METHODNAME, "Connection terminated");
                  }
                  else
                  {
                     // error during read
                     termReason = 3;
                     gSysTrace.trace(16, gsClassName, METHODNAME, "Connection broken");
                  }
                  // The listener is told before evtTerminated is set, so a terminate waiting on
                  // that event also covers this callback, within its time-out.
                  connectionHandler.connectionLost(termReason);
                  break;
               }
            }
         }
         else
         {
            gSysTrace.trace(16, gsClassName, METHODNAME, "Unable to allocate receive buffer space");
         }

         // This is set on every exit path, so waitForTermination can succeed once the loop has
         // ended.
         evtTerminated.setEvent();

         gSysTrace.trace(8, gsClassName, METHODNAME);
      }

      /***************************************************************************************
       * Accumulates a stream of bytes into the service data member and provides a message if
       * a complete message was received
       *
       * @param bData the array which holds the current packet
       * @param nNumberOfBytes  that amount of bytes to copy from bData
       *
       ***************************************************************************************/
      private void accumulateData(byte[] bData, int nNumberOfBytes)
      {
         final String METHODNAME = "accumulateData";

         gSysTrace.trace(7, gsClassName, METHODNAME);

         // Add new bytes
         data.addData(bData, 0, nNumberOfBytes);

         // Send next message if one is complete (4 byte length prefix)
         while (data.getUsedSize() >= 4)
         {
            int[] pnIndex = new int[] {0};
            int nMessageLength = data.getInteger(pnIndex);
            // A message is complete only when the 4-byte prefix and its whole payload are
            // buffered. For example, a prefix of 10 needs 14 bytes; with 12 buffered the loop
            // stops and waits for the next read.
            if (data.getUsedSize() < nMessageLength + 4)
            {
               gSysTrace.trace(512, gsClassName, METHODNAME, "Incomplete message, waiting for more data");
               break;
            }
            else
            {
               msg.purge();
               data.getData(pnIndex, nMessageLength, msg);
               gSysTrace.trace(8, gsClassName, METHODNAME, "Message received:", 
                               msg.getBuffer(), msg.getUsedSize());
               // This runs on the reception thread, and msg is refilled for the next message, so
               // the handler must copy any data it keeps past this call.
               connectionHandler.handleMessage(msg);
               // The loop relies on this dropping the consumed prefix and payload, so the next
               // length is read again from offset 0. That is why pnIndex starts at 0 on every
               // pass.
               data.moveData(pnIndex[0], 0);
            }
         }

         gSysTrace.trace(8, gsClassName, METHODNAME);
      }
   }

}
