/*
 * Receives CAN frames on a report thread; the CAN id arrives as slaveId.
 */
package com.intel.telematics.comm;

public interface ICANDataListner {
	
	void onCanDataReceived(int data[],int slaveId,int registrationId,long timestamp);

}
