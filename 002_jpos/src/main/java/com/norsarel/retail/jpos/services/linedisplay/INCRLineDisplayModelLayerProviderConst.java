/*
 * Wire-level identifiers for a line display model layer: message numbers for each display
 * operation, IDs for string and numeric properties, the model layer interface name, and protocol
 * version 2.0. Message IDs are offsets from one base, so the whole set sits in one block. Property
 * IDs start at 100 within their own kind. A number is meaningful only together with its kind,
 * because the ranges overlap across kinds.
 */
package com.norsarel.retail.jpos.services.linedisplay;

/**
 * Interface holds constants used by the JavaPOS-built host servers
 *
 */
public interface INCRLineDisplayModelLayerProviderConst
{
   // Message IDs
   static final short LINE_DISPLAY_MESSAGE_BASE                = 0x5C00;
   /**
    * Commands take consecutive offsets 0 to 13 from 0x5C00, so MESSAGE_ID_SET_BITMAP is 0x5C0D.
    * The base plus offset is computed as an int and cast back to short, and every result stays
    * below the short maximum of 32767.
    */
   static final short MESSAGE_ID_CLEAR_DESCRIPTORS             = LINE_DISPLAY_MESSAGE_BASE;
   static final short MESSAGE_ID_CLEAR_TEXT                    = (short)(LINE_DISPLAY_MESSAGE_BASE + 1);
   static final short MESSAGE_ID_CREATE_WINDOW                 = (short)(LINE_DISPLAY_MESSAGE_BASE + 2);
   static final short MESSAGE_ID_DEFINE_GLYPH                  = (short)(LINE_DISPLAY_MESSAGE_BASE + 3);
   static final short MESSAGE_ID_DESTROY_WINDOW                = (short)(LINE_DISPLAY_MESSAGE_BASE + 4);
   static final short MESSAGE_ID_DISPLAY_BITMAP                = (short)(LINE_DISPLAY_MESSAGE_BASE + 5);
   static final short MESSAGE_ID_DISPLAY_TEXT                  = (short)(LINE_DISPLAY_MESSAGE_BASE + 6);
   static final short MESSAGE_ID_DISPLAY_TEXT_AT               = (short)(LINE_DISPLAY_MESSAGE_BASE + 7);
   static final short MESSAGE_ID_DIO_RAWOUTPUT                 = (short)(LINE_DISPLAY_MESSAGE_BASE + 8);
   static final short MESSAGE_ID_READ_CHARACTER_AT             = (short)(LINE_DISPLAY_MESSAGE_BASE + 9);
   static final short MESSAGE_ID_REFRESH_WINDOW                = (short)(LINE_DISPLAY_MESSAGE_BASE + 10);
   static final short MESSAGE_ID_SCROLL_TEXT                   = (short)(LINE_DISPLAY_MESSAGE_BASE + 11);
   static final short MESSAGE_ID_SET_DESCRIPTOR                = (short)(LINE_DISPLAY_MESSAGE_BASE + 12);
   static final short MESSAGE_ID_SET_BITMAP                    = (short)(LINE_DISPLAY_MESSAGE_BASE + 13);
   /**
    * The read response sits at offset 128, which is 0x5C80, apart from the commands at 0x5C00 to
    * 0x5C0D. Offsets 14 to 127 stay free for further commands without reaching it.
    */
   static final short MESSAGE_ID_READ_CHARACTER_AT_RESPONSE    = (short)(LINE_DISPLAY_MESSAGE_BASE + 128);

   //String Property Identifiers

   static final short STR_PROP_ID_CHARACTER_SET_LIST           = 100;
   static final short STR_PROP_ID_CUSTOM_GLYPH_LIST            = 101;
   static final short STR_PROP_ID_SCREEN_MODE_LIST             = 102;

   //Numeric Property Identifiers

   static final short NUM_PROP_ID_BLINK_RATE                   = 100;
   static final short NUM_PROP_ID_CAP_BITMAP                   = 101;
   static final short NUM_PROP_ID_CAP_BLINK                    = 102;
   static final short NUM_PROP_ID_CAP_BLINK_RATE               = 103;
   static final short NUM_PROP_ID_CAP_BRIGHTNESS               = 104;
   static final short NUM_PROP_ID_CAP_CHARACTER_SET            = 105;
   static final short NUM_PROP_ID_CAP_CURSOR_TYPE              = 106;
   static final short NUM_PROP_ID_CAP_CUSTOM_GLYPH             = 107;
   static final short NUM_PROP_ID_CAP_DESCRIPTORS              = 108;
   static final short NUM_PROP_ID_CAP_HMARQUEE                 = 109;
   static final short NUM_PROP_ID_CAP_I_CHAR_WAIT              = 110;
   static final short NUM_PROP_ID_CAP_MAP_CHAR_SET             = 111;
   static final short NUM_PROP_ID_CAP_READ_BACK                = 112;
   static final short NUM_PROP_ID_CAP_REVERSE                  = 113;
   static final short NUM_PROP_ID_CAP_SCREEN_MODE              = 114;
   static final short NUM_PROP_ID_CAP_VMARQUEE                 = 115;
   static final short NUM_PROP_ID_CHARACTER_SET                = 116;
   static final short NUM_PROP_ID_COLUMNS                      = 117;
   static final short NUM_PROP_ID_CURRENT_WINDOW               = 118;
   static final short NUM_PROP_ID_CURSOR_COLUMN                = 119;
   static final short NUM_PROP_ID_CURSOR_ROW                   = 120;
   static final short NUM_PROP_ID_CURSOR_TYPE                  = 121;
   static final short NUM_PROP_ID_CURSOR_UPDATE                = 122;
   static final short NUM_PROP_ID_DEVICE_BRIGHTNESS            = 123;
   static final short NUM_PROP_ID_DEVICE_COLUMNS               = 124;
   static final short NUM_PROP_ID_DEVICE_DESCRIPTORS           = 125;
   static final short NUM_PROP_ID_DEVICE_ROWS                  = 126;
   static final short NUM_PROP_ID_DEVICE_WINDOWS               = 127;
   static final short NUM_PROP_ID_GLYPH_HEIGHT                 = 128;
   static final short NUM_PROP_ID_GLYPH_WIDTH                  = 129;
   static final short NUM_PROP_ID_INTER_CHARACTER_WAIT         = 130;
   static final short NUM_PROP_ID_MAP_CHARACTER_SET            = 131;
   static final short NUM_PROP_ID_MARQUEE_FORMAT               = 132;
   static final short NUM_PROP_ID_MARQUEE_REPEAT_WAIT          = 133;
   static final short NUM_PROP_ID_MARQUEE_TYPE                 = 134;
   static final short NUM_PROP_ID_MARQUEE_UNIT_WAIT            = 135;
   static final short NUM_PROP_ID_MAXIMUM_X                    = 136;
   static final short NUM_PROP_ID_MAXIMUM_Y                    = 137;
   static final short NUM_PROP_ID_ROWS                         = 138;
   static final short NUM_PROP_ID_SCREEN_MODE                  = 139;
   /**
    * NUM_PROP_ID_CAP_MAP_CHAR_SET (111) and this NUM_PROP_ID_CAP_MAP_CHARACTER_SET (140) are
    * separate numbers, so each name reaches a different property ID.
    */
   static final short NUM_PROP_ID_CAP_MAP_CHARACTER_SET        = 140;

   // Model Layer Interface Name
   static final String LINEDISPLAY_MODEL_LAYER_INTERFACE_NAME  = "ANCRLineDisplayModel";

   // Protocol Major and Minor Versions
   static final byte PROTOCOL_MAJOR_VERSION             = 2;
   static final byte PROTOCOL_MINOR_VERSION             = 0;

}
