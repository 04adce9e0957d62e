/*
 * Holds one received CAN frame between the service callback and the report thread. The constructor
 * stores the caller's array as given, while getData returns a new copy on each call.
 */
package com.intel.telematics.comm;

import java.util.Arrays;

public class CanData {

	private int canId;
	private int registrationId;
	private int[] data;
	private long timeStamp;	

	public CanData(int canId, int[] data, long timeStamp,int registrationId) {
		this.canId = canId;
		this.data = data;
		this.timeStamp = timeStamp;
		this.registrationId = registrationId;
	}

	public int getCanId() {
		return canId;
	}

	public int[] getData() {
		if(data!=null)
			return Arrays.copyOf(data, data.length);
		else
			return null;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public int getRegistrationId() {
		return registrationId;
	}
}
