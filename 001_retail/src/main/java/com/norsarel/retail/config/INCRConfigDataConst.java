package com.norsarel.retail.config;

/***************************************************************************************
 *
 *   Config Data constants
 *
 ***************************************************************************************/
public interface INCRConfigDataConst {
    /**
     *   No error.
     */
    public static final int STATUS_SUCCESS            = 0;

    /**
     *  Non-specific failure.
     */
    public static final int STATUS_FAILURE            = 1;

    /**
     *  Config Data object not initialized.
     */
    public static final int STATUS_NOT_INITIALIZED            = 2;

    /**
     *   Out of memory error.
     */
    public static final int STATUS_OUT_OF_MEMORY            = 3;

    /**
     *   Invalid parameter error.
     */
    public static final int STATUS_INVALID_PARAMETER            = 4;

    /**
     *   Property not found error.
     */
    public static final int STATUS_PROPERTY_NOT_FOUND            = 5;

    /**
     *   Service discovery failure error.
     */
    public static final int STATUS_SERVICE_DISCOVERY_FAILURE            = 6;

    /**
     *   Connection listener failure error.
     */
    public static final int STATUS_CONNECTION_LISTENER_FAILURE            = 7;

    /**
     *   Requested key not present.
     */
    public static final int STATUS_KEY_NOT_FOUND            = 8;

    /**
     *   Requested key is already open.
     */
    public static final int STATUS_KEY_OPEN            = 9;

    /**
     *   Key is read-only.
     */
    public static final int STATUS_KEY_READ_ONLY            = 10;

    /**
     *   Transmission failure error.
     */
    public static final int STATUS_MESSAGE_TRANSMISSION_FAILURE            = 11;

    /**
     *   Requested key not open error.
     */
    public static final int STATUS_KEY_NOT_OPEN                                       = 12;

    /**
     *   Notification listener already registered.
     */
    public static final int STATUS_LISTENER_ALREADY_REGISTERED                        = 13;

    /**
     *   Notification listener not registered.
     */
    public static final int STATUS_LISTENER_NOT_REGISTERED                            = 14;

    /**
     *   Property type can not be persisted error.
     */
    public static final int STATUS_NON_PERSISTENT                                     = 15;

    /**
     *   An invalid handle was passed as a parameter.
     */
    public static final int STATUS_BAD_KEY_HANDLE                                     = 16;

    /**
     *   Given property type doesn't match existing type for this property
     */
    public static final int STATUS_PROPERTY_TYPE_MISMATCH                             = 17;

    /**
     *   Function not supported
     */
    public static final int STATUS_NOT_SUPPORTED                                      = 18;

    /**
     *   No property type.
     */
    public static final int PROP_TYPE_NONE             = 0;

    /**
     *   Property type Boolean.
     */
    public static final int PROP_TYPE_BOOLEAN          = 1;

    /**
     *   Property type character.
     */
    public static final int PROP_TYPE_CHARACTER        = 2;

    /**
     *   Property type Integer.
     */
    public static final int PROP_TYPE_INTEGER          = 3;

    /**
     *   Property type String.
     */
    public static final int PROP_TYPE_STRING           = 4;

    /**
     *   Notification event Property Changed.
     */
    public static final int EVENT_TYPE_PROPERTY_CHANGED    =1;

    /**
     *   Notification event Property Created.
     */
    public static final int EVENT_TYPE_PROPERTY_CREATED    =2;

    /**
     *   Notification event Property Deleted.
     */
    public static final int EVENT_TYPE_PROPERTY_DELETED    =3;

    /**
     *   Notification event Key Created.
     */
    public static final int EVENT_TYPE_KEY_CREATED         =4;

    /**
     *   Notification event Key Deleted.
     */
    public static final int EVENT_TYPE_KEY_DELETED         =5;
}
