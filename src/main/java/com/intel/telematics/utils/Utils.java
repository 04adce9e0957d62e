/*
 * Static helpers that decode hexadecimal text into characters or digit values, and find a byte in
 * an array. Each method works alone on its arguments, and there is no shared state.
 */
package com.intel.telematics.utils;

public class Utils {
	
	public static final String ITA_SERVICE = "itaservice";
	
	public static String toAsciiString(String value) {
	    if(value == null)
	    	return null;
	    int len = value.length();
	    // The input is read as pairs of hex digits; newLen rounds down, so an odd trailing
	    // character is ignored, and zero bytes are dropped, so "41004200" gives "AB".
	    int newLen = len / 2;
	    StringBuilder string = new StringBuilder();
	    for(int i=0; i<newLen; i++) {
	        String asciiHex = String.valueOf(value.charAt(i*2)) + String.valueOf(value.charAt(i*2+1));
	        // A pair that is not valid hex makes Integer.valueOf throw NumberFormatException out
	        // of this method.
	        int asciiInt = Integer.valueOf(asciiHex, 16);
	        if(asciiInt != 0)
	        	string.append((char) asciiInt);
	    }
	    return string.toString();
	}
	
	/**
	 * Gives the value 0 to 15 of each of the first maxLength bytes that is an ASCII hex digit;
	 * null or empty data gives null, and so does a maxLength past the end of data, through the
	 * catch below.
	 */
	public static int [] byteToIntArray(byte[] data, int maxLength) {
		int [] in = null;
		if((data == null) || (data.length == 0)) {
			in = null;
		} else {
			try {
				 int numOfByteConverted = 0;
				 in = new int[maxLength];
				 for(int i = 0; i < maxLength; ++i) {
					 ++numOfByteConverted;
					 if ((data[i] >= '0') && (data[i] <= '9')) {
						 in[i] = data[i] - '0';
					 } else {
						 switch (data[i]) {
							case 'A':
								in[i] = 10;
								break;
							case 'B':
								in[i] = 11;
								break;
							case 'C':
								in[i] = 12;
								break;
							case 'D':
								in[i] = 13;
								break;
							case 'E':
								in[i] = 14;
								break;
							case 'F':
								in[i] = 15;
								break;
							case 'a':
								in[i] = 10;
								break;
							case 'b':
								in[i] = 11;
								break;
							case 'c':
								in[i] = 12;
								break;
							case 'd':
								in[i] = 13;
								break;
							case 'e':
								in[i] = 14;
								break;
							case 'f':
								in[i] = 15;
								break;
							default:
								in[i] = -1;
								// A byte that is not a hex digit is marked -1 so the compaction
								// pass can skip it, and it is taken off the count.
								--numOfByteConverted;
								break;
						}
					}
				 }
				 // Not every byte was a hex digit: return only the converted values, in order, or null if none.
				 if(numOfByteConverted != maxLength && numOfByteConverted >= 0) {
					 if(numOfByteConverted == 0) {
						 in = null;
					 } else {
						 // For the bytes "1G2" with maxLength 3, in is {1,-1,2} and the count is
						 // 2, so the result is {1,2}.
						 int[] intData = new int[numOfByteConverted];
						 for(int i = 0, j = 0; i < maxLength; ++i) {
							 if(in[i] >= 0) {
								 intData[j++] = in[i];
							 }
						 }
						 in = intData;
					 }
				}
				} catch (Exception e) {
				e.printStackTrace();
				in = null;
			}
		}
		return in;
	}
	
	/**
	 * Returns the first index whose byte equals keyValue, or -1; each byte is sign-extended before
	 * the compare, so 0x9b matches keyValue -101, not 155.
	 */
	public static int findIndexOf(byte[] arr, int keyValue) {
		int itrIndex = 0;
		for (byte value : arr) {
			if (value == keyValue) {
				return itrIndex;
			}
			++itrIndex;
		}
		return -1;
	}
}
