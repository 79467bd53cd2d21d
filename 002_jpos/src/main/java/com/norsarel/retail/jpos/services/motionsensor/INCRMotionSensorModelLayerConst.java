/*
 * Model-layer interface name, protocol version bytes and motion-detected message ID used by the
 * motion sensor service.
 */
package com.norsarel.retail.jpos.services.motionsensor;

interface INCRMotionSensorModelLayerConst
{
    public static final String MOTION_SENSOR_MODEL_LAYER_INTERFACE_NAME = "ANCRMotionSensorModel";
    public static final byte PROTOCOL_MAJOR_VERSION = 1;
    public static final byte PROTOCOL_MINOR_VERSION = 0;
    public static final short MESSAGE_ID_MOTION_DETECTED = 100;
}
