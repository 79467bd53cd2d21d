/*
 * Bit flags for data-capture tracing: DCL_ values are trace levels and DCM_ values are trace
 * masks. NCRDataCapClient.trace emits a line only when the call's mask bits overlap the client's
 * mask and its level bits overlap the client's level.
 */
package com.norsarel.retail.diags;

public interface INCRDataCapConst
{
    public static final int DCL_API = 1;
    public static final int DCL_ALL = 1 << 1;
    public static final int DCL_LOW = 1 << 2;
    public static final int DCL_MEDIUM = 1 << 3;
    public static final int DCL_HIGH = 1 << 4;
    public static final int DCL_WARNING = 1 << 5;
    public static final int DCL_ERROR = 1 << 6;
    public static final int DCL_FIRED_REC = 1 << 7;
    public static final int DCL_QUEUE_DQ = 1 << 8;
    public static final int DCL_WAIT = 1 << 9;
    public static final int DCL_POLL_SUC = 1 << 10;
    public static final int DCL_POLL_FAIL = 1 << 11;

    /**
     * In NCRDataCapClient.trace, DCM_ENTRY, DCM_EXIT and DCM_ERROR pick the '+', '-' and '*' line
     * prefixes, in that order of precedence.
     */
    public static final int DCM_ENTRY_EXIT = 1;
    public static final int DCM_EVENT = 1 << 1;
    public static final int DCM_TRACE = 1 << 2;
    public static final int DCM_ERROR = 1 << 3;
    public static final int DCM_IO = 1 << 4;
    public static final int DCM_POLL = 1 << 5;
    public static final int DCM_THREAD = 1 << 6;
    public static final int DCM_PARSER = 1 << 7;
    public static final int DCM_ENTRY = 1 << 8;
    public static final int DCM_EXIT = 1 << 9;
    public static final int DCM_FRAMEWORK = 1 << 14;
    public static final int DCM_MODEL_BASE = 1 << 13;
    public static final int DCM_MODEL_SPEC = 1 << 12;
}
