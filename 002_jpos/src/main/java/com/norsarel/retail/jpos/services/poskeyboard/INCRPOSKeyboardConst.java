package com.norsarel.retail.jpos.services.poskeyboard;

/**
 * Constants interface for the JavaPOS POSKeyboard Service.
 */
public interface INCRPOSKeyboardConst {
}
