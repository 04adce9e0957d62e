package com.intel.telematics.aidl;

/** Callback through which the telematics service delivers CAN frames to a client. */
interface ICanCallBack {
	void receiveCanData(in int[] data, int canId, int registrationId, long TimeStamp);
	int getClientProcessId();
}
