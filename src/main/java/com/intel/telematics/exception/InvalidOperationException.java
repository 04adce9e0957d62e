/*
 * Checked exception for a rejected operation, identified only by a one-byte error code that is
 * also written into the message text.
 */
package com.intel.telematics.exception;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class InvalidOperationException extends Exception {

	private static final long serialVersionUID = 1L;	
	private byte mErrorCode;
	
	public InvalidOperationException(byte errorCode) {
		// Joining a byte to a string prints its signed decimal value, so code 0x9b shows as -101
		// in the message.
		super("InvalidOperationException raised with error code " + errorCode);
		mErrorCode = errorCode;
	}
	
	public byte getErrorCode() {
		return mErrorCode;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {}
	private void writeObject(ObjectOutputStream out) throws IOException{}
}
