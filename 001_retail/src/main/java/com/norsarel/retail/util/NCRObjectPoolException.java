package com.norsarel.retail.util;

import com.norsarel.retail.system.ANCRRetailException;

/**
 * Exception for object pool errors.
 */
public class NCRObjectPoolException extends ANCRRetailException {
	/** No free buffers/flat messages in pool* */
	public static final int STATUS_OUT_OF_MEMORY = 111;

	/**
	 * Creates a NCRObjectPoolException object with status
	 * STATUS_OUT_OF_MEMORY.
	 */
	public NCRObjectPoolException() {
		// Always uses STATUS_OUT_OF_MEMORY; this class has no constructor for any other status.
		super(STATUS_OUT_OF_MEMORY);
	}

	public String toString() {
		return "com.norsarel.retail.util.NCRObjectPoolException";
	}
}
