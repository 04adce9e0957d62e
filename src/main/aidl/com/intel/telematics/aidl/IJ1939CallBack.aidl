package com.intel.telematics.aidl;

/** Callback through which the telematics service delivers J1939 messages to a client. */
interface IJ1939CallBack {
	void receiveJ1939Data(int pgn, in int[] data, int src, int priority, int registID, long timeStamp);
	int getClientProcessId();
}
