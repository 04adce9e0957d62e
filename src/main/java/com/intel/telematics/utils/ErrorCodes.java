/*
 * One-byte status codes in three groups: error codes counting down from 0x7f, two success codes,
 * and further error codes counting down from 0x9b.
 */
package com.intel.telematics.utils;

public class ErrorCodes {
	
	/**
	 * Each value in this group is one less than the one before, from 0x7f down to 0x6e, and all of
	 * them stay positive as bytes.
	 */
	public static final byte ERROR_CODE_NO_DATA_AVAILABLE = (byte)0x7f;
	public static final byte ERROR_CODE_CAN_ERROR = (byte)0x7e;
	public static final byte ERROR_CODE_FB_ERROR = (byte)0x7d;
	public static final byte ERROR_CODE_LP_ALERT = (byte)0x7c;
	public static final byte ERROR_CODE_LV_RESET = (byte)0x7b;
	public static final byte ERROR_CODE_BUS_ERROR = (byte)0x7a;
	public static final byte ERROR_CODE_DATA_ERROR = (byte)0x79;
	public static final byte ERROR_CODE_DATA_ERROR2 = (byte)0x78;
	public static final byte ERROR_CODE_BUS_BUSY = (byte)0x77;
	public static final byte ERROR_CODE_STOPPED = (byte)0x76;
	public static final byte ERROR_CODE_UNABLE_TO_CONNECT = (byte)0x75;
	public static final byte ERROR_CODE_ACT_ALERT = (byte)0x74;
	public static final byte ERROR_CODE_BUFFER_FULL = (byte)0x73;
	public static final byte ERROR_CODE_RX_ERROR = (byte)0x72;
	public static final byte ERROR_CODE_OUT_OF_MEMORY = (byte)0x71;
	public static final byte ERROR_CODE_INVALID_DATA = (byte)0x70;
	public static final byte ERROR_CODE_INVALID_PID = (byte)0x6f;
	public static final byte ERROR_CODE_NULL_DATA = (byte)0x6e;
	
	/**
	 * Success codes sit at the low end, clear of both error ranges.
	 */
	public static final byte ERROR_CODE_OK = 0x01;
	public static final byte ERROR_CODE_DATA_OK_WITH_SPACE = 0x02;
	
	/**
	 * Values from 0x9b down exceed 127, so the (byte) cast is required and stores them as
	 * negatives: 0x9b becomes -101 and 0x97 becomes -105.
	 */
	public static final byte ERROR_CODE_HW_NOT_INITIALIZED = (byte)0x9b;
	public static final byte ERROR_CODE_NULL_PARAMETER = (byte)0x9a;
	public static final byte ERROR_CODE_SERVICE_NOT_INITIALIZED = (byte)0x99;
	public static final byte ERROR_CODE_REMOTE_INVOCATION_ERROR = (byte)0x98;
	public static final byte ERROR_CODE_FAILURE = (byte)0x97;
}
