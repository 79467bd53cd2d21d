/*
 * Integer codes for line display options: character blink, character set, cursor style, read-back,
 * row reversal, marquee, bar code alignment, scroll direction, descriptors, and a direct I/O
 * command number. Most groups are small sequential enumerations starting at 0 or 1. The UDF cursor
 * types are bit flags, and a few groups share numbers, as noted below. Compare a code only against
 * names from its own group.
 */
package com.norsarel.retail.jpos.services.linedisplay;

public interface INCRLineDisplayConst
{
   //DispCharBlink
   static final int DISP_CB_NOBLINK              = 0;
   static final int DISP_CB_BLINKALL             = 1;
   static final int DISP_CB_BLINKEACH            = 2;

   //DispCharSet
   static final int DISP_CCS_NUMERIC             = 0;
   static final int DISP_CCS_ALPHA               = 1;
   /**
    * DISP_CCS_ASCII and DISP_CCS_UNICODE carry the same numbers as DISP_CS_ASCII (998) and
    * DISP_CS_UNICODE (997) further down, so a code from either group compares equal to its twin.
    */
   static final int DISP_CCS_ASCII               = 998;
   static final int DISP_CCS_KANA                = 10;
   static final int DISP_CCS_KANJI               = 11;
   static final int DISP_CCS_UNICODE             = 997;

   //UDFCursorType
   static final int DISP_CCT_NONE                = 0x00000000;
   /**
    * Each UDF cursor type is a distinct single bit, so types combine with OR. For example,
    * DISP_CCT_BLOCK | DISP_CCT_BLINK is 0x42, and (value & DISP_CCT_BLINK) != 0 tests for the
    * blink bit.
    */
   static final int DISP_CCT_FIXED               = 0x00000001;
   static final int DISP_CCT_BLOCK               = 0x00000002;
   static final int DISP_CCT_HALFBLOCK           = 0x00000004;
   static final int DISP_CCT_UNDERLINE           = 0x00000008;
   static final int DISP_CCT_REVERSE             = 0x00000010;
   static final int DISP_CCT_OTHER               = 0x00000020;
   static final int DISP_CCT_BLINK               = 0x00000040;

   //ReadBackType
   static final int DISP_CRB_NONE                = 0;
   static final int DISP_CRB_SINGLE              = 1;

   static final int READBACK_TIMEOUT             = 1000;

   //CursorRowReverse
   static final int DISP_CR_NONE                 = 0;
   static final int DISP_CR_REVERSEALL           = 1;
   static final int DISP_CR_REVERSEEACH          = 2;

   //MarqueeFormat
   static final int DISP_MF_WALK                 = 0;
   static final int DISP_MF_PLACE                = 1;

   //MarqueeType
   static final int DISP_MT_NONE                 = 0;
   /**
    * MarqueeType UP through RIGHT use 1 to 4, the same numbers as the ScrollDirection codes below.
    * DISP_MT_INIT (5) has no scroll counterpart.
    */
   static final int DISP_MT_UP                   = 1;
   static final int DISP_MT_DOWN                 = 2;
   static final int DISP_MT_LEFT                 = 3;
   static final int DISP_MT_RIGHT                = 4;
   static final int DISP_MT_INIT                 = 5;

   //DispBarCodeAlignment
   static final int DISP_BM_ASIS                 = (-11);
   /**
    * TOP shares -1 with LEFT, and BOTTOM shares -3 with RIGHT, so one of these values alone does
    * not show whether a horizontal or a vertical alignment is meant.
    */
   static final int DISP_BM_LEFT                 = (-1);
   static final int DISP_BM_CENTER               = (-2);
   static final int DISP_BM_RIGHT                = (-3);
   static final int DISP_BM_TOP                  = (-1);
   static final int DISP_BM_BOTTOM               = (-3);

   //ScrollDirection
   static final int DISP_ST_UP                   = 1;
   static final int DISP_ST_DOWN                 = 2;
   static final int DISP_ST_LEFT                 = 3;
   static final int DISP_ST_RIGHT                = 4;

   //DescriptorState
   static final int DISP_SD_OFF                  = 0;
   static final int DISP_SD_ON                   = 1;
   static final int DISP_SD_BLINK                = 2;

   //DispDescriptorType
   static final int DISP_DT_NORMAL               = 0;
   static final int DISP_DT_BLINK                = 1;
   static final int DISP_DT_REVERSE              = 2;
   static final int DISP_DT_BLINK_REVERSE        = 3;

   //DispCursorType
   static final int DISP_CT_NONE                 = 0;
   static final int DISP_CT_FIXED                = 1;
   static final int DISP_CT_BLOCK                = 2;
   static final int DISP_CT_HALFBLOCK            = 3;
   static final int DISP_CT_UNDERLINE            = 4;
   static final int DISP_CT_REVERSE              = 5;
   static final int DISP_CT_OTHER                = 6;
   /**
    * Unlike the sequential types 0 to 6 above, DISP_CT_BLINK is a high bit outside that range, so
    * it can be ORed onto a type. DISP_CT_BLOCK | DISP_CT_BLINK gives 0x10000002, and masking the
    * bit off returns 2.
    */
   static final int DISP_CT_BLINK                = 0x10000000;

   //DispCharSet
   static final int DISP_CS_UNICODE              = 997;
   static final int DISP_CS_ASCII                = 998;
   static final int DISP_CS_ANSI                 = 999;

   static final int DISP_DIO_BASE                = 2000;
   /**
    * Raw output is the first direct I/O command, numbered at the base value itself, 2000.
    */
   static final int DISP_DIO_RAWOUTPUT           = (DISP_DIO_BASE);

}
