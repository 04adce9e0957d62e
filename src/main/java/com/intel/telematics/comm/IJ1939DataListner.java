/*
 * Callback for J1939 messages with PGN, payload, addresses, priority and timestamp.
 */
package com.intel.telematics.comm;

public interface IJ1939DataListner {

	
	void onJ1939DataReceived(int pgn, int data[], int sourceId,int destinationId,int priority,long timestamp);
}
