/*
 * Names seven CAN baud rates; each ordinal follows listed order.
 */
package com.intel.telematics.config;

public enum CanConfigBaudRate {
    B9600,
    B38400,
    B115200,
    B128000,
    B500000,
    B1000000,
    B2000000
}
