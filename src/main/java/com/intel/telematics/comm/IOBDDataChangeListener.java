/*
 * Two OBD callbacks, for changed data and cyclic data, each with code, type, registration id and
 * timestamp.
 */
package com.intel.telematics.comm;

public interface IOBDDataChangeListener {
	void onObdDataChange(int data[], int code, char type, int registrationId, long timeStamp);

	void onCyclicObdData(int[] data, int code, char type, int registrationId, long timeStamp);
}
