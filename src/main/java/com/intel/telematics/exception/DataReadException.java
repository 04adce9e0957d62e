/*
 * Checked exception for a failed data read that carries a one-byte error code beside its message;
 * the code is set once in the constructor and read back through getErrorCode.
 */
package com.intel.telematics.exception;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataReadException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private byte mErrorCode;
	
	public DataReadException(String detailMessage, byte errorCode) {
		super(detailMessage);
		mErrorCode = errorCode;
	}
	
	public byte getErrorCode() {
		return mErrorCode;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {}
	private void writeObject(ObjectOutputStream out) throws IOException{}
}
