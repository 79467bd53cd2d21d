/*
 * Checks key input end to end: a typed press or release becomes, depending on the event types set,
 * a data event whose key data and event type the listener copies into a queue for assertKey to
 * take. Setup asks for key down events only and leaves data events off, so each test either
 * enables them or, to test clearInput, keeps them off so that input stays queued.
 */
package it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboard;
import jpos.POSKeyboardConst;
import jpos.events.DataEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The POSKeyboard through the whole chain (jpos.POSKeyboard, POSKeyboardService, the SD stand-ins,
 * stubs.devices.POSKeyboardModel); typed lines stand for a person pressing and releasing keys.
 */
public class POSKeyboardTest extends DeviceTest
{
   // Each data event's key data and key event type, read in the listener
   private final BlockingQueue<int[]> keys = new LinkedBlockingQueue<int[]>();
   private POSKeyboard keyboard;

   // Opened, claimed and enabled, key down events only
   @Before
   public void openKeyboard() throws Exception
   {
      keyboard = new POSKeyboard();
      keyboard.addDataListener(this);
      keyboard.open("POSKeyboard");
      keyboard.claim(1000);
      keyboard.setDeviceEnabled(true);
      keyboard.setEventTypes(POSKeyboardConst.KBD_ET_DOWN);
   }

   @After
   public void closeKeyboard() throws Exception
   {
      keyboard.close();
   }

   public void dataOccurred(DataEvent e)
   {
      try
      {
         keys.add(new int[] {keyboard.getPOSKeyData(), keyboard.getPOSKeyEventType()});
         // Under JavaPOS, delivering a data event turns DataEventEnabled off, so the listener
         // turns it back on to let the next key through.
         keyboard.setDataEventEnabled(true);
      }
      catch (JposException x)
      {
         // An empty entry still wakes the waiting assertKey, which then fails on its index instead
         // of waiting out the full 10 s.
         keys.add(new int[0]);
      }
   }

   private void assertKey(int code, int type) throws InterruptedException
   {
      int[] key = keys.poll(10, TimeUnit.SECONDS);
      assertTrue("no key", key != null);
      assertEquals(code, key[0]);
      assertEquals(type, key[1]);
   }

   @Test
   public void aKeyPressIsADataEventAndItsReleaseNone() throws Exception
   {
      keyboard.setDataEventEnabled(true);
      providers.type("poskeyboard press 26");
      assertKey(26, POSKeyboardConst.KBD_KET_KEYDOWN);
      // With key down events only, this release raises nothing, so the next queued key is the
      // press of 0x1b, which is 27.
      providers.type("poskeyboard release 26");
      providers.type("poskeyboard press 0x1b");
      assertKey(27, POSKeyboardConst.KBD_KET_KEYDOWN);
   }

   @Test
   public void withDownAndUpEventsAReleaseIsADataEventToo() throws Exception
   {
      assertTrue(keyboard.getCapKeyUp());
      keyboard.setEventTypes(POSKeyboardConst.KBD_ET_DOWN_UP);
      keyboard.setDataEventEnabled(true);
      providers.type("poskeyboard press 30");
      providers.type("poskeyboard release 30");
      // Down and up arrive as two events, in that order.
      assertKey(30, POSKeyboardConst.KBD_KET_KEYDOWN);
      assertKey(30, POSKeyboardConst.KBD_KET_KEYUP);
      try
      {
         keyboard.setEventTypes(99);
         fail("event types 99 accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }

   @Test
   public void clearInputDropsTheKeysNotYetDelivered() throws Exception
   {
      // Data events stay off here, so the key is held in the queue rather than delivered.
      providers.type("poskeyboard press 40");
      providers.await("poskeyboard: key 40 down");
      // Polls up to 100 times at 20 ms, about 2 s, for the key to be counted.
      for (int i = 0; i < 100 && keyboard.getDataCount() == 0; i++)
         Thread.sleep(20);
      assertEquals(1, keyboard.getDataCount());
      keyboard.clearInput();
      assertEquals(0, keyboard.getDataCount());
      // The key was never delivered, so no key data was ever set.
      assertEquals(0, keyboard.getPOSKeyData());
   }
}
