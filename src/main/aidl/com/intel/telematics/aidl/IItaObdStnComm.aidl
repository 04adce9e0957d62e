package com.intel.telematics.aidl;

import com.intel.telematics.aidl.IObdCallBack;

/** The telematics service's OBD-II side, reached through the STN adapter. */
interface IItaObdStnComm {
	boolean openObd();
	int registerObdPid(char obdmode, int PollingTime, in int[] Pids, IObdCallBack callBack);
	int deRegisterItaObdPid(int RegistrationId);
	byte[] readObdPid(char obdmode, int pid, int freezeFrameNum);
	byte[] readObdPidFromRegList(int RegistrationId, int PID);
	int addNewPidsToRegList(int registrationId, in int[] pids);
	int removePidsFromRegList(int registrationId, in int[] pids);
	byte[] sendSTNCommand(String command);
}
