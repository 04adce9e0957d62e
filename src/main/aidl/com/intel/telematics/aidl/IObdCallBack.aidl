package com.intel.telematics.aidl;

/** Callback through which the telematics service delivers polled OBD samples to a client. */
interface IObdCallBack {
	int getClientProcessId();
	void receiveOBDData(in byte[] data, int PID, char mode, int regID, boolean dataChange, long timeSt);
}
