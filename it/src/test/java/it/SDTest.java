/*
 * Checks the discovery client end to end. Each test starts a daemon process and runs SDPartner
 * providers as other processes, then talks to them through proxies in this JVM. A request
 * [1][request ID][text] is answered by [2][request ID][status][TEXT], which is matched to a
 * request tracker whose getResponse the asking thread waits on. Proxy callbacks run on other
 * threads and only add words to a queue that the test thread polls, so every assertion runs on the
 * test thread.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norsarel.retail.service.ANCRBaseServiceProxy;
import com.norsarel.retail.service.ANCRSDBaseConnectionHandler;
import com.norsarel.retail.service.ANCRSDSimpleProxy;
import com.norsarel.retail.service.NCRSDAddress;
import com.norsarel.retail.service.NCRSDException;
import com.norsarel.retail.service.NCRSDProviderCriteria;
import com.norsarel.retail.service.NCRServiceCriteria;
import com.norsarel.retail.service.NCRServiceDiscoveryProxy;
import com.norsarel.retail.service.tracking.NCRSDStatusStringRequestTracker;
import com.norsarel.retail.util.NCRByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SD client core through the daemon and native library stand-ins, with providers in another process. */
public class SDTest
{
   private StandIn daemon;
   private StandIn simple;
   private StandIn legacy;

   static NCRByteBuffer request(NCRByteBuffer buffer, int nReq, String sText)
   {
      buffer.addShortInteger((short)1);
      buffer.addInteger(nReq);
      buffer.addString(sText);
      return buffer;
   }

   // Parses a reply [request ID][status][text] (after its message ID)
   static NCRSDStatusStringRequestTracker tracker(int nReq)
   {
      // The base tracker parses the status and text from the offset it is given, so this one first
      // reads and drops the request ID ahead of them.
      return new NCRSDStatusStringRequestTracker(nReq)
      {
         public void parseResponse(NCRByteBuffer reply, int[] offset) throws Exception
         {
            reply.getInteger(offset);
            super.parseResponse(reply, offset);
         }
      };
   }

   /** Connects to the one ITEcho provider; records what it is told. */
   static class EchoProxy extends ANCRSDSimpleProxy
   {
      /**
       * Filled by callbacks on discovery threads and drained by next on the test thread; the
       * blocking queue hands the words over without other locking.
       */
      final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
      final NCRSDProviderCriteria criteria;

      EchoProxy(String sInterface)
      {
         criteria = new NCRSDProviderCriteria(sInterface, 0, 1, "", "", "");
      }

      String ask(String sText) throws Exception
      {
         // The post-increment gives each ask its own request ID, carried by both the tracker and
         // the request.
         NCRSDStatusStringRequestTracker tracker = tracker(nReqID++);
         transmitMessage(myAddr, primaryProviderAddr, request(sd.getMessageBuffer(64), tracker.getRequestID(), sText), tracker);
         return tracker.getResponse();
      }

      public void messageReceived(NCRSDAddress partner, NCRSDAddress me, NCRByteBuffer msg, int nType, int nID)
      {
         try
         {
            // Offset 10 skips the short message ID (2 bytes), the request ID (4) and the status
            // (4) of a pushed [3][0][0][TEXT]. So the text "news" is recorded as "message news".
            events.add("message " + msg.getString(new int[] { 10 }));
         }
         catch (Exception e)
         {
            events.add(e.toString());
         }
      }

      public void connectionLost(NCRSDAddress partner)
      {
         super.connectionLost(partner);
         // Records whether the lost partner is the one provider this proxy follows; the tests
         // expect true.
         events.add("lost " + partner.equals(primaryProviderAddr));
      }

      public void communicationInterrupted(int nReason)
      {
         super.communicationInterrupted(nReason);
         events.add("interrupted");
      }

      public void communicationRestored(int nReason)
      {
         super.communicationRestored(nReason);
         events.add("restored");
      }

      String next() throws InterruptedException
      {
         // Returns null after 30 seconds without an event.
         return events.poll(30, TimeUnit.SECONDS);
      }

      // Skips other events until sEvent
      void await(String sEvent) throws InterruptedException
      {
         // Every event other than sEvent is dropped, so a later await never sees it; a timeout's
         // null fails with "no" followed by the awaited word.
         for (String s = next(); !sEvent.equals(s); s = next())
            assertTrue("no " + sEvent, s != null);
      }

      protected boolean connectsToSingleProvider()
      {
         // With a single provider, primaryProviderAddr names the partner that ask sends to.
         return true;
      }

      protected NCRSDProviderCriteria getProviderCriteria()
      {
         return criteria;
      }

      protected int getSpecialSupportFlags()
      {
         return 0;
      }
   }

   /**
    * The legacy proxy API. A legacy provider's reply comes as a message, matched to its tracker by
    * the request ID it carries.
    */
   static class LegacyProxy extends ANCRBaseServiceProxy
   {
      void attach(boolean bAll) throws Exception
      {
         initialize();
         attachProviders(new NCRServiceCriteria("ITEcho", "ITGroup", 1), bAll);
      }

      String ask(ANCRSDBaseConnectionHandler provider, String sText) throws Exception
      {
         NCRSDStatusStringRequestTracker tracker = tracker(nReqID++);
         transmitMessage(provider, request(new NCRByteBuffer(64), tracker.getRequestID(), sText), tracker, false);
         return tracker.getResponse();
      }

      int providers()
      {
         return llProviders.size();
      }

      ANCRSDBaseConnectionHandler provider(int n)
      {
         return (ANCRSDBaseConnectionHandler)llProviders.get(n);
      }

      protected void messageReceived(NCRByteBuffer msg, ANCRSDBaseConnectionHandler cx)
      {
         // Offset 2 skips the short message ID. The int found there is the request ID, which finds
         // and removes the tracker of the ask that waits for it.
         NCRSDStatusStringRequestTracker tracker =
               (NCRSDStatusStringRequestTracker)outstandingRequests.removeTracker(msg.getInteger(new int[] { 2 }));
         try
         {
            // Parsing starts at 2 again because the tracker's parseResponse skips the request ID
            // itself before reading the status and text.
            tracker.parseResponse(msg, new int[] { 2 });
         }
         catch (Exception e)
         {
            throw new IllegalStateException(e);
         }
         // Set only after parsing, so the thread waiting in getResponse reads a complete response.
         tracker.getResponseReceivedEvent().setEvent();
      }
   }

   @Before
   public void startDaemon() throws Exception
   {
      daemon = StandIn.start("listening", "sd");
   }

   @After
   public void stopAll() throws Exception
   {
      // Providers are closed before the daemon they registered with.
      for (StandIn standIn : new StandIn[] { simple, legacy, daemon })
         if (standIn != null)
            standIn.close();
      // a failed test may leave references behind
      NCRServiceDiscoveryProxy.freeInstance();
   }

   @Test
   public void simpleProxyExchangesWithItsProvider() throws Exception
   {
      simple = StandIn.java("online", "it.SDPartner", "simple");
      EchoProxy proxy = new EchoProxy("ITEcho");
      proxy.initialize();
      // Each proxy's connection is awaited on the provider side, so the push below reaches both of
      // them.
      simple.await("connected");
      EchoProxy second = new EchoProxy("ITEcho");
      second.initialize();
      simple.await("connected");
      assertEquals("HELLO", proxy.ask("hello"));

      // One broadcast reaches both proxies
      simple.type("push news");
      assertEquals("message news", proxy.next());
      assertEquals("message news", second.next());

      // Taking the provider offline ends both connections, and each is reported as lost from the
      // primary provider.
      simple.type("offline");
      assertEquals("lost true", proxy.next());
      assertEquals("lost true", second.next());
      proxy.terminate();
      second.terminate();
   }

   @Test
   public void legacyProxyAttachesOneOrAllProviders() throws Exception
   {
      simple = StandIn.java("online", "it.SDPartner", "simple");
      legacy = StandIn.java("online", "it.SDPartner", "legacy");

      LegacyProxy one = new LegacyProxy();
      one.attach(false);
      assertTrue(one.isInitialized());
      assertEquals(1, one.providers());
      assertEquals("ONE", one.ask(one.provider(0), "one"));

      LegacyProxy all = new LegacyProxy();
      all.attach(true);
      // Attaching all providers may add the second one after attach returns, so the count is
      // polled for up to 10 seconds in 50 ms steps.
      for (long end = System.currentTimeMillis() + 10000; all.providers() < 2 && System.currentTimeMillis() < end;)
         Thread.sleep(50);
      assertEquals(2, all.providers());
      assertEquals("FIRST", all.ask(all.provider(0), "first"));
      assertEquals("SECOND", all.ask(all.provider(1), "second"));
      one.terminate();
      all.terminate();
      assertFalse(one.isInitialized());
   }

   @Test
   public void criteriaMatchingNothingFailPromptly() throws Exception
   {
      EchoProxy proxy = new EchoProxy("ITNobody");
      long start = System.currentTimeMillis();
      try
      {
         proxy.initialize();
         fail("connected to nobody");
      }
      catch (NCRSDException e)
      {
         // A failure has to carry a status other than 0 and 5, and it has to arrive within the 3
         // seconds checked below.
         assertTrue(e.toString(), e.getStatus() != 0 && e.getStatus() != 5);
      }
      assertTrue(System.currentTimeMillis() - start < 3000);
      proxy.terminate();
   }

   @Test
   public void aReferenceFromBeforeFreeInstanceLeavesTheNewInstanceAlone() throws Exception
   {
      simple = StandIn.java("online", "it.SDPartner", "simple");
      EchoProxy old = new EchoProxy("ITEcho");
      old.initialize();
      // Frees the shared instance while old still refers to the earlier one; the proxy initialized
      // next works with the instance obtained after this.
      NCRServiceDiscoveryProxy.freeInstance();
      EchoProxy proxy = new EchoProxy("ITEcho");
      proxy.initialize();
      NCRServiceDiscoveryProxy instance = NCRServiceDiscoveryProxy.getInstance();
      try
      {
         // Terminating through the earlier instance may throw; either way it must not disturb the
         // current instance, which is checked next.
         old.terminate();
      }
      catch (NCRSDException e)
      {
      }
      NCRServiceDiscoveryProxy again = NCRServiceDiscoveryProxy.getInstance();
      assertSame(instance, again);
      // Each getInstance call made here is matched by one releaseRef, so the test keeps no
      // reference of its own.
      again.releaseRef();
      instance.releaseRef();
      assertEquals("STILL", proxy.ask("still"));
      proxy.terminate();
   }

   @Test
   public void clientsReconnectWhenTheDaemonIsBack() throws Exception
   {
      simple = StandIn.java("online", "it.SDPartner", "simple");
      EchoProxy proxy = new EchoProxy("ITEcho");
      proxy.initialize();
      simple.await("connected");
      assertEquals("BEFORE", proxy.ask("before"));

      daemon.close();
      proxy.await("interrupted");
      assertFalse(proxy.isConnected());
      daemon = StandIn.start("listening", "sd");
      proxy.await("restored");
      // The provider also has to reconnect through the new daemon before the next request can
      // reach it, and it gets 30000 ms to do so.
      simple.await("connected", 30000);
      assertEquals("AFTER", proxy.ask("after"));
      proxy.terminate();
   }
}
