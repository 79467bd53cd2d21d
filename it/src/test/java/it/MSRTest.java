/*
 * Each test opens, claims and enables the MSR, waits for the reader to report itself enabled, then
 * swipes cards by typing their tracks to the providers process. Tracks in a typed swipe are split
 * on spaces, so an underscore inside a track becomes a space, as the expected track1 shows. The
 * tests read what the service made of each swipe: the event status or error codes, the raw track
 * bytes and the decoded card fields. The last test checks device authentication with challenges
 * signed by HMAC-SHA256 under the key it installs.
 */
package it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.TimeUnit;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import jpos.JposConst;
import jpos.JposException;
import jpos.MSR;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MSR through the whole chain (jpos.MSR, the JCL, MSRService, the SD client and daemon stand-ins,
 * the reader stand-in stubs.devices.MSRModel); typed swipes stand for a person at the reader.
 */
public class MSRTest extends DeviceTest
{
   /**
    * Track 1 and track 2 separated by a space; a caller can append a third track, as in CARD + "
    * 0123".
    */
   private static final String CARD = "B4111111111111111^DOE_JR/JOHN_Q.MR^2512101123456 4111111111111111=25121019876";

   private MSR msr;

   @Before
   public void openClaimAndEnable() throws Exception
   {
      msr = new MSR();
      msr.addDataListener(this);
      msr.addErrorListener(this);
      msr.open("MSR");
      msr.claim(1000);
      msr.setDeviceEnabled(true);
      // Waits for the reader's enabled line, so the swipes typed later reach an enabled reader.
      providers.await("msr: enabled");
   }

   @After
   public void close() throws Exception
   {
      msr.close();
   }

   // Swipes a card with data events enabled and returns the event it gives
   private <T> T swipe(String tracks, Class<T> kind) throws Exception
   {
      // Data events are enabled for each swipe, since JavaPOS turns DataEventEnabled off as each
      // DataEvent is delivered.
      msr.setDataEventEnabled(true);
      providers.type("msr swipe " + tracks);
      return next(kind);
   }

   @Test
   public void aSwipeArrivesAsADataEventWithTheCardsFields() throws Exception
   {
      DataEvent event = swipe(CARD + " 0123", DataEvent.class);
      // With underscores turned into spaces, track 1 is 48 characters long, so the status is 48 |
      // 28 << 8 | 4 << 16 = 269360.
      String track1 = "B4111111111111111^DOE JR/JOHN Q.MR^2512101123456";
      // The length of each track, one byte each from track 1
      assertEquals(track1.length() | 28 << 8 | 4 << 16, event.getStatus());
      assertArrayEquals(track1.getBytes(), msr.getTrack1Data());
      assertArrayEquals("4111111111111111=25121019876".getBytes(), msr.getTrack2Data());
      assertArrayEquals("0123".getBytes(), msr.getTrack3Data());
      // The account number, expiry 2512 and service code 101 come from the tracks; the name field
      // of track 1 is split into surname, suffix, first name, initial and title, and 123456
      // follows as discretionary data.
      assertEquals("4111111111111111", msr.getAccountNumber());
      assertEquals("2512", msr.getExpirationDate());
      assertEquals("101", msr.getServiceCode());
      assertEquals("DOE", msr.getSurname());
      assertEquals("JR", msr.getSuffix());
      assertEquals("JOHN", msr.getFirstName());
      assertEquals("Q", msr.getMiddleInitial());
      assertEquals("MR", msr.getTitle());
      assertArrayEquals("123456".getBytes(), msr.getTrack1DiscretionaryData());
      assertEquals("BANK", msr.getCardType());
   }

   @Test
   public void withoutDecodeDataTracksComeAsReadAndUnparsed() throws Exception
   {
      // Turning DecodeData off also turns ParseDecodeData off, so track 2 stays as 28 raw bytes
      // and no account number is parsed.
      msr.setDecodeData(false);
      assertFalse(msr.getParseDecodeData());
      swipe(CARD, DataEvent.class);
      byte[] track2 = msr.getTrack2Data();
      assertEquals(28, track2.length);
      // ISO codes with odd parity: '4' (0100) needs no parity bit, '5' (0101) gets 0x10
      assertEquals(0x04, track2[0]);
      assertEquals(0x15, track2[18]);
      assertEquals("", msr.getAccountNumber());
   }

   @Test
   public void anUnreadableTrackArrivesAsAnErrorEventWithItsExtendedCode() throws Exception
   {
      // A track typed as ! and a digit is unreadable; here track 2 is !3, and with the default
      // reporting type the whole swipe gets JPOS_EMSR_PARITY.
      ErrorEvent card = swipe("B4111^DOE/JOHN^2512101 !3", ErrorEvent.class);
      assertEquals(JposConst.JPOS_E_EXTENDED, card.getErrorCode());
      assertEquals(MSRConst.JPOS_EMSR_PARITY, card.getErrorCodeExtended());
      assertEquals(JposConst.JPOS_EL_INPUT, card.getErrorLocus());
      assertEquals(JposConst.JPOS_ER_CLEAR, card.getErrorResponse());
      // Reported by track: one byte a track, track 1 lowest
      msr.setErrorReportingType(MSRConst.MSR_ERT_TRACK);
      ErrorEvent tracks = swipe("!1 !4", ErrorEvent.class);
      // !1 on track 1 gives JPOS_EMSR_START in the low byte, and !4 on track 2 gives JPOS_EMSR_LRC
      // in the next byte.
      assertEquals(MSRConst.JPOS_EMSR_START | MSRConst.JPOS_EMSR_LRC << 8, tracks.getErrorCodeExtended());
   }

   @Test
   public void onlyTheTracksToReadAreRead() throws Exception
   {
      msr.setTracksToRead(MSRConst.MSR_TR_2);
      // Waits for the reader to echo the setting, so the swipe below is read under it.
      providers.await("msr: property 105 = 2");
      // Track 1 is unreadable, but not read
      swipe("!1 4111111111111111=2512101", DataEvent.class);
      // A track that is not read comes back empty.
      assertArrayEquals(new byte[0], msr.getTrack1Data());
      assertArrayEquals("4111111111111111=2512101".getBytes(), msr.getTrack2Data());
      assertEquals("4111111111111111", msr.getAccountNumber());
   }

   @Test
   public void clearInputDropsTheQueuedSwipes() throws Exception
   {
      // Data events are off here, so the swipe stays queued and counts in DataCount; the loop
      // waits up to 10 seconds, in 100 polls of 100 ms.
      providers.type("msr swipe " + CARD);
      for (int i = 0; i < 100 && msr.getDataCount() == 0; i++)
         Thread.sleep(100);
      assertEquals(1, msr.getDataCount());
      msr.clearInput();
      assertEquals(0, msr.getDataCount());
      msr.setDataEventEnabled(true);
      // Enabling data events after clearInput delivers nothing, because no data is left.
      assertEquals(null, events.poll(1, TimeUnit.SECONDS));
   }

   @Test
   public void autoDisableDisablesTheReaderAfterASwipe() throws Exception
   {
      msr.setAutoDisable(true);
      swipe(CARD, DataEvent.class);
      assertFalse(msr.getDeviceEnabled());
      providers.await("msr: disabled");
   }

   @Test
   public void theDeviceAuthenticatesWithTheResponseToItsChallengeUnderTheUpdatedKey() throws Exception
   {
      byte[] key = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77};
      // The hex words, with their 0x prefixes, commas and spaces, give the eight bytes in key,
      // stored under the name auth.
      msr.updateKey("0x0011, 0x2233, 44556677", "auth");
      providers.await("msr: key auth updated");
      assertEquals(MSRConst.MSR_DA_OPTIONAL, msr.getCapDeviceAuthentication());
      byte[][] challenge = new byte[1][];
      // challenge[0] receives the challenge to sign.
      msr.retrieveDeviceAuthenticationData(challenge);
      try
      {
         // The raw challenge is not its HMAC response, so authentication fails with JPOS_E_FAILURE
         // and the device stays unauthenticated.
         msr.authenticateDevice(challenge[0]);
         fail("authenticated with the challenge itself");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_FAILURE, e.getErrorCode());
      }
      assertFalse(msr.getDeviceAuthenticated());
      // A challenge is fetched before each authenticate or deauthenticate call, and its HMAC under
      // key is the response.
      msr.retrieveDeviceAuthenticationData(challenge);
      msr.authenticateDevice(sign(key, challenge[0]));
      assertTrue(msr.getDeviceAuthenticated());
      msr.retrieveDeviceAuthenticationData(challenge);
      msr.deauthenticateDevice(sign(key, challenge[0]));
      assertFalse(msr.getDeviceAuthenticated());
      try
      {
         // G is not a hex digit, so the key is refused with JPOS_E_ILLEGAL.
         msr.updateKey("0X1G", "auth");
         fail("a key not in hex accepted");
      }
      catch (JposException e)
      {
         assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
      }
   }

   /**
    * HMAC-SHA256 of the challenge under the same key bytes that updateKey was given.
    */
   private static byte[] sign(byte[] key, byte[] challenge) throws Exception
   {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(challenge);
   }
}
