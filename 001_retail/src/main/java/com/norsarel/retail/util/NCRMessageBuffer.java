package com.norsarel.retail.util;

/**
 * Message buffer object managed by an object pool.
 */
public class NCRMessageBuffer extends ANCRPoolObject {
}
