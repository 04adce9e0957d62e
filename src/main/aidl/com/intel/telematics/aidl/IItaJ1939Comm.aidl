package com.intel.telematics.aidl;

import com.intel.telematics.aidl.IJ1939CallBack;

/** The telematics service's J1939 side, reached through the STN adapter. */
interface IItaJ1939Comm {
	boolean openJ1939();
	int registerPgnList(in int[] pgnList, IJ1939CallBack callBack);
	int deRegisterpgnList(int registrationId);
	int[] readPgn(int registrationId, int pgn);
	int addNewPgnToRegList(int registrationId, in int[] newPgns);
	int removePgnFromRegList(int registrationId, in int[] oldPgns);
	byte[] sendSTNCommand(String command);
}
