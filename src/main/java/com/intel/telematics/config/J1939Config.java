package com.intel.telematics.config;

/**
 * The class defines J1939 protocol configuration.
 */
public class J1939Config extends ItaConfig {
}
