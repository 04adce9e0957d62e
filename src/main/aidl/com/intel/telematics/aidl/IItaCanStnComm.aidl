package com.intel.telematics.aidl;

import com.intel.telematics.aidl.ICanCallBack;

/** The telematics service's CAN side, reached through the STN adapter. */
interface IItaCanStnComm {
	boolean openCan(int canInterface);
	int registerCanId(in int[] canIds, ICanCallBack callBack);
	int deRegisterCanIds(int registrationId);
	int[] readCanId(int registrationId, int canId);
	int addNewCanIdsToRegList(int registrationId, in int[] newIds);
	int removeCanIdsFromRegList(int registrationId, in int[] oldIds);
	byte[] sendSTNCommand(String command);
}
