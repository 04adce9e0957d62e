/*
 * Int type codes 1 to 3, inherited by the OBD and J1939 subclasses.
 */
package com.intel.telematics.config;

public class ItaConfig {
    public static final int TYPE_OBD=0x01;
    public static final int TYPE_J1939=0x02;
    public static final int TYPE_CAN=0x03;
}
