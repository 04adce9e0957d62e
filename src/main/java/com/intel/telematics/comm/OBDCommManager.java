package com.intel.telematics.comm;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.telematics.aidl.IItaObdStnComm;
import com.intel.telematics.aidl.IObdCallBack;
import com.intel.telematics.config.ObdConfig;
import com.intel.telematics.config.ObdConfig.Mode1Mode2Pid;
import com.intel.telematics.config.ObdConfig.Mode9Pid;
import com.intel.telematics.exception.DataReadException;
import com.intel.telematics.exception.InvalidOperationException;
import com.intel.telematics.utils.ErrorCodes;
import com.intel.telematics.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

/**
 * 
 * This class implements the APIs for performing OBD communication with the 
 * OBD device. It provides functionalities like adding new PID's, deleting PID's,
 * reading various PID's etc
 *
 */

public class OBDCommManager extends BaseCommManager implements ObdDataReportThread.IReportObdData {

	private String tag = OBDCommManager.class.getSimpleName();
	private IItaObdStnComm mService;

	private boolean mIsHwOpened = false;

	// Mapping for registration ID's and OBD modes
	private Hashtable<Integer, Character> mModeRegIdMap;

	// Mapping for registration ID's and report threads
	private Hashtable<Integer, ObdRegThreadMapObject> mRegThreadMap;

	public OBDCommManager(Context ctx) {
		super(ctx);
	}

	/**
	 * Register the new Pids with the service call
	 * The return value of this call can later be used while reading PIDS from the registration queue
	 * @param obdmode This field determines the type of PIDS to be read from the OBD device
	 * @param PollingTime The polling cycle
	 * @param Pids The Pids to be registered with the service call
	 * @param callBack {@link IOBDDataChangeListener} method to be called when the data is read from
	 * OBD device 
	 * @return Registration ID
	 */
	
	public int registerObdPids(char obdmode,int PollingTime, int[] Pids, IOBDDataChangeListener callBack){
		// Returns -101 while the hardware is not open, and -103 when there is no service or the
		// remote call fails. Otherwise it returns the id the service gives.
		if(mService != null){
			if(!mIsHwOpened)
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;

			try {
				int res = mService.registerObdPid(obdmode, PollingTime, Pids, obdCallBack);
				if(res <= 0)
					return res;
				if(mModeRegIdMap == null)
					mModeRegIdMap = new Hashtable<>();

				if(mRegThreadMap == null){
					mRegThreadMap = new Hashtable<>();
				}

				// One report thread serves every registration that shares an equal listener. Each
				// registration id maps to that shared object, so all data for a listener is
				// delivered from one thread.
				Collection<ObdRegThreadMapObject> values = mRegThreadMap.values();
				ObdRegThreadMapObject regObject = null;
				for(ObdRegThreadMapObject v : values){
					if(v.getReportThread().getAssociatedCallBack().equals(callBack)){
						regObject = v;
						break;
					}
				}

				if(regObject == null){
					// Create new registration object and report thread
					regObject = new ObdRegThreadMapObject();
					ObdDataReportThread regThread = new ObdDataReportThread(this, callBack);
					regObject.setReportThread(regThread);

				}
				// Add the current registration to the registration list of the found object
				regObject.addToMappedRegistrations(res);
				// Push it to the hash table with designated key
				mRegThreadMap.put(res, regObject);

				// The mode is kept per id because readRegisteredPid needs it to pick the parse
				// offsets for that registration.
				mModeRegIdMap.put(res, obdmode);

				return res;
			} catch (RemoteException e) {
				Log.i(tag, "-> ******* Registering PID'S, An Exception occured");
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
			}
		}
		else{
			Log.i(tag, "-> ******* Failed Registering PID'S, Service is NULL");
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
		}
	}

	/**
	 * Deregister the registered PIDS
	 * @param RegistrationId The registration id that was obtained earlier by calling the register API
	 * @return OBD operation status
	 */

	public int deRegisterItaObdPid(int RegistrationId){

		if(mService != null){
			if(!mIsHwOpened)
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			try {
				int sts = mService.deRegisterItaObdPid(RegistrationId);
				// The local map is updated only when the service reports 1. On any other status
				// the registration stays mapped, and a remote failure returns -104.
				if(sts == 1){
					ObdRegThreadMapObject mapObj = mRegThreadMap.remove(RegistrationId);
					mapObj.removeMappedRegistration(RegistrationId);
				}
				return sts;
			} catch (RemoteException e) {
				Log.i(tag, "-> ******* DeRegistering OBD PID, An Exception occured");
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
			}
		}
		else
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
	}

	/**
	 * Reads Diagnostic Trouble Codes (DTC) stored in the vehicle by the ECU
	 * Supported only for mode 3,7 and 10
	 * @param mode Reading mode, determines the type of DTC to be read from the vehicle
	 * @return List of DTC present in the vehicle
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public String[] readStoredDTC(char mode) throws DataReadException,
	InvalidOperationException {	

		// Only modes 3, 7 and 0x0A are accepted. Any other mode throws with code 0 before the
		// service is contacted.
		if(mode != ObdConfig.MODE_REQUEST_STORED_DTC && mode != ObdConfig.MODE_REQUEST_PENDING_TROUBLE_CODES && mode != ObdConfig.MODE_REQUEST_PERMANENT_DTC )
			throw new DataReadException("Invalid mode of operation. Only mode 3,7 and 10 is supported for this API", (byte) 0);

		byte[] data = readObdModePid(mode,-1, 0,true);
		if(data != null){

			// Process the extracted data into numbers or DTC's
			String[] obdData = processObdData(data, 4, mode, -1);
			if(obdData == null)
				return null;

			// Only the first message is decoded. A pid of -1 makes processObdData cut at fixed
			// index 4 instead of searching for a PID.
			if(obdData.length > 0)
				return evaluteDTCCodes(obdData[0]);
		}
		return null;
	}

	/**
	 * Reads the available serial number associated with a manufacturer
	 * @return Serial number
	 * @throws InvalidOperationException
	 */

	public String getDeviceSerialNumber() throws InvalidOperationException {

		if(mService != null){

			if(!mIsHwOpened)
				throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
			try {
				byte[] data = mService.sendSTNCommand("STSN\r");
				if(data == null)
					return null;

				return new String(data);
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			}

		}
		else
			throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED);
	}

	/**
	 * Prepare the List of DTC codes from the response sent by the device
	 * @param dtcsCodes List of DTC codes present in the vehicle
	 * @return List of DTC associated with the vehicle
	 */
	private String[] evaluteDTCCodes(String dtcsCodes) {
		// The length of this string will be always in mod with 4 as each DTC is represented by two bytes in hex
		int int_numOfDtcs = dtcsCodes.length()/4;
		// Each DTC takes four hex characters, so code num spans characters 4*num to 4*num+4.
		// Characters left over beyond a multiple of four are ignored, and any non-hex character
		// makes parseInt throw NumberFormatException.
		String[] strArr_finalDtcCodes = new String[int_numOfDtcs];

		int lastReadIndex = 0;
		int val = 0;
		// Loop for each two bytes in the string
		for(int num = 0;num < int_numOfDtcs;num++){
			// Extract two bytes from the string passed
			String subStr = dtcsCodes.substring(lastReadIndex, (4 * (num +1)));
			lastReadIndex = 4 * (num +1);
			// Parse it to the required form
			val = Integer.parseInt(subStr,16);
			// Take out the first two MSB bits
			int P1 = val >> 14;
			// Make a string
			StringBuilder st = new StringBuilder();

			// The top two bits select the system letter. "0133" gives val 0x0133, P1 0 ("P") and
			// digits 0,1,3,3, so "P0133". "C123" has top bits 11 ("U") and P2 0, so it gives
			// "U0123".
			switch(P1){
			case 0:
				st.append("P");
				break;
			case 1:
				st.append("C");
				break;
			case 2:
				st.append("B");
				break;
			case 3:
				st.append("U");
				break;
			}

			// Extract next two bits 
			int P2 = (val & 0x3FFF) >> 12;
			// P2 holds only two bits, so this digit is always 0 to 3. toHexString writes a to f in
			// lower case, so "0A1B" becomes "P0a1b".
			st.append(Integer.toHexString(P2));

			// Extract next four bits
			int P3 = (val & 0xFFF) >> 8;
			st.append(Integer.toHexString(P3));

			// Extract next four bits
			int P4 = (val & 0xFF) >> 4;
			st.append(Integer.toHexString(P4));	

			// Extract the last four bits
			int P5 = (val & 0xF) >> 0;
			st.append(Integer.toHexString(P5));

			strArr_finalDtcCodes[num] = st.toString();
		}
		return strArr_finalDtcCodes;
	}

	/**
	 * Clear the DTC's stored in the vehicle
	 * This also clears all the data associated with the DTC like PID values
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public void clearStoredDTC() throws DataReadException,
	InvalidOperationException {

		// The response content is ignored. Only a failing status reaches the caller, as
		// DataReadException.
		readObdModePid((char) ObdConfig.MODE_REQUEST_CLEAR_DTC, -1, 0,true);
	}

	/**
	 * Get the current monitor status of the DTC's (mode 1, PID 1)
	 * @return DTC monitor status
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public int[] getMonitoredDTCStatus() throws DataReadException, InvalidOperationException {
		byte[] data = readObdModePid((char) ObdConfig.MODE_REQUEST_LIVEDATA, Mode1Mode2Pid.monitorStatusSinceDTCsCleared, 0, true);

		// Process the extracted data into numbers or DTC's
		String[] obdData = processObdData(data, 0, (char) ObdConfig.MODE_REQUEST_LIVEDATA, Mode1Mode2Pid.monitorStatusSinceDTCsCleared);
		if(obdData == null || obdData.length <= 0){
			Log.i(tag, "getMonitoredDTCStatus data returning NULL");
			return null;
		}
		return formObdDataToInt(obdData[0].getBytes());
	}
	

	/**
	 * Returns the data of a PID recorded in the given freeze frame
	 * @param PID PID to be read from the freeze frame
	 * @param frame Snapshot trame at the moment the DTC occurred
	 * @return PID data of the given frame
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public int[] getFreezeFrameData(int PID, int frame) throws DataReadException,
	InvalidOperationException {
		
		// Mode 2 responses are cut at a fixed six characters, because processObdData does not
		// search for the PID in mode 2.
		byte[] data = readObdModePid((char) ObdConfig.MODE_REQUEST_FREEZE_FRAME, PID, frame, true);
			
		// Process the extracted data into numbers or DTC's
		String[] obdData = processObdData(data, 6, (char) ObdConfig.MODE_REQUEST_FREEZE_FRAME, PID);
		if(obdData == null || obdData.length <= 0)
			return null;
		
		return formObdDataToInt(obdData[0].getBytes());
	}

	/**
	 * Returns the DTC that caused a required freeze frame recording
	 * @param frame Snapshot trame at the moment the DTC occurred
	 * @return Error DTC with the given frame data
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public String getFreezeFrameDTC(int frame) throws DataReadException,
	InvalidOperationException {
		
		byte[] data = readObdModePid((char) ObdConfig.MODE_REQUEST_FREEZE_FRAME, Mode1Mode2Pid.freezeDTC, frame, true);
		
		String[] obdData = processObdData(data, 6, (char) ObdConfig.MODE_REQUEST_FREEZE_FRAME, Mode1Mode2Pid.freezeDTC);

		if(obdData == null || obdData.length <= 0)
			return null;
		Log.i(tag, "getFreezeFrameDTC "+obdData[0]);

		String[] retDTC = evaluteDTCCodes(obdData[0]);
		if(retDTC == null || retDTC.length <= 0)
			return null;

		return retDTC[0];
	}

	/**
	 * Returns the PID's supported for the given freeze frame
	 * @param frame Snapshot trame at the moment the DTC occurred
	 * @return Supported PID's of the freeze frame
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public int[] getSupportedPidsForFreezeFrame(int frame) throws InvalidOperationException, DataReadException{
		return getSupportedPIDs((char) ObdConfig.MODE_REQUEST_FREEZE_FRAME, frame);
	}

	/**
	 * All pid's supported by the ECU are retrieved
	 * @return Supported PIDS for the required mode
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public int[] getSupportedPIDs(char mode) throws DataReadException, InvalidOperationException {
		return getSupportedPIDs(mode,0);
	}

	/**
	 * All the supported pid's for the given mode and freeze frame are retrieved
	 * @param mode OBD mode of the supported PID
	 * @param frame Snapshot trame at the moment the DTC occurred
	 * @return All the supported PID's for the given mode and frame
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	private int[] getSupportedPIDs(char mode, int frame) throws DataReadException, InvalidOperationException {
		
		byte[] b01_20 = readObdModePid(mode,0x00, frame, true);
		// At most five blocks of 32 bits are read (bases 0x00 to 0x80), so no more than 160 of the
		// 256 slots are filled.
		int[] arr_ret = new int[256];
		
		int count = 0;
		int start_Index = 4;
		
		// Mode 2 data starts two characters later than data for the other modes.
		if(mode == ObdConfig.MODE_REQUEST_FREEZE_FRAME)
			start_Index = 6;
		// Process the extracted data into numbers or DTC's
		String[] obdData = processObdData(b01_20, start_Index, mode, 0);
		if(obdData != null && obdData.length > 0){
			String processedStr = obdData[0];
			
			// Process the string and fill the result array from Index 0 to 31
			int[] bitmapDigits = Utils.byteToIntArray(processedStr.getBytes(), processedStr.length());

			if(bitmapDigits != null){
				// Each value is taken as four bits, most significant first, with one slot per bit
				// holding 0 or 1. A first value of 0xB stores 1,0,1,1 and so marks PIDs 1, 3 and
				// 4.
				for(int val:bitmapDigits){

					// Get the first bit 
					arr_ret[count] = val & 0x8 ;
					if(arr_ret[count] != 0)
						arr_ret[count] = 1;

					count++;

					// Get the second bit 
					arr_ret[count] = val & 0x4 ;
					if(arr_ret[count] != 0)
						arr_ret[count] = 1;

					count++;


					// Get the third bit 
					arr_ret[count] = val & 0x2 ;
					if(arr_ret[count] != 0)
						arr_ret[count] = 1;

					count++;


					// Get the fourth bit 
					arr_ret[count] = val & 0x1 ;
					if(arr_ret[count] != 0)
						arr_ret[count] = 1;

					count++;
				}
			}

			// The last bit of each 32-bit block stands for PID 0x20, 0x40 and so on (slots 31, 63,
			// 95 and 127), and the next block is read only when it is set. Bits keep accumulating in
			// arr_ret, so the block read at 0x20 fills slots 32 to 63, which are PIDs 0x21 to 0x40.
			// Follow-up reads pass canThrowExp false, so a failing later block adds nothing, ends
			// the chain, and the earlier bits are still returned.
			if(arr_ret[count - 1] == 1){

				// Continue reading for the next PID's to determine it 
				byte[] b21_40 = readObdModePid(mode,0x20, frame, false);
				// Process the extracted data into numbers or DTC's
				obdData = processObdData(b21_40, start_Index, mode, 0x20);
				if(obdData != null && obdData.length > 0){
					processedStr = obdData[0];
					// Process the string and fill the result array
					bitmapDigits = Utils.byteToIntArray(processedStr.getBytes(), processedStr.length());
					
					if(bitmapDigits != null){
						for(int val:bitmapDigits){

							// Get the first bit 
							arr_ret[count] = val & 0x8 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;

							// Get the second bit 
							arr_ret[count] = val & 0x4 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the third bit 
							arr_ret[count] = val & 0x2 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the fourth bit 
							arr_ret[count] = val & 0x1 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;
						}
					}
				}
			}

			if(arr_ret[63] == 1){

				// Continue reading for the next PID's to determine it 
				byte[] b41_60 = readObdModePid(mode,0x40, frame, false);
				// Process the extracted data into numbers or DTC's
				obdData = processObdData(b41_60, start_Index, mode, 0x40);
				if(obdData != null && obdData.length > 0){
					processedStr = obdData[0];
					// Process the string and fill the result array
					bitmapDigits = Utils.byteToIntArray(processedStr.getBytes(), processedStr.length());
					
					if(bitmapDigits != null){
						for(int val:bitmapDigits){

							// Get the first bit 
							arr_ret[count] = val & 0x8 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;

							// Get the second bit 
							arr_ret[count] = val & 0x4 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the third bit 
							arr_ret[count] = val & 0x2 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the fourth bit 
							arr_ret[count] = val & 0x1 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;
						}
					}
				}
			}

			if(arr_ret[95] == 1){

				// Continue reading for the next PID's to determine it 
				byte[] b61_80 = readObdModePid(mode,0x60, frame, false);
				// Process the extracted data into numbers or DTC's
				obdData = processObdData(b61_80, start_Index, mode, 0x60);
				if(obdData != null && obdData.length > 0){
					processedStr = obdData[0];
					// Process the string and fill the result array
					bitmapDigits = Utils.byteToIntArray(processedStr.getBytes(), processedStr.length());

					if(bitmapDigits != null){
						for(int val:bitmapDigits){

							// Get the first bit 
							arr_ret[count] = val & 0x8 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;

							// Get the second bit 
							arr_ret[count] = val & 0x4 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the third bit 
							arr_ret[count] = val & 0x2 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the fourth bit 
							arr_ret[count] = val & 0x1 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;
						}
					}
				}
			}

			if(arr_ret[127] == 1){

				// Continue reading for the next PID's to determine it 
				byte[] b81_A0 = readObdModePid(mode,0x80, frame, false);
				// Process the extracted data into numbers or DTC's
				obdData = processObdData(b81_A0, start_Index, mode, 0x80);
				if(obdData != null && obdData.length > 0){
					processedStr = obdData[0];
					// Process the string and fill the result array
					bitmapDigits = Utils.byteToIntArray(processedStr.getBytes(), processedStr.length());

					if(bitmapDigits != null){
						for(int val:bitmapDigits){

							// Get the first bit 
							arr_ret[count] = val & 0x8 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;

							// Get the second bit 
							arr_ret[count] = val & 0x4 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the third bit 
							arr_ret[count] = val & 0x2 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;


							// Get the fourth bit 
							arr_ret[count] = val & 0x1 ;
							if(arr_ret[count] != 0)
								arr_ret[count] = 1;

							count++;
						}
					}
				}
			}
		}

		// Fill the return values
		int i = 0;
		// Make a temp array for returning the values
		int[] retPidArr = new int[256];
		int index = 0;

		// Slot i stands for PID i+1, so set slots map straight to PID numbers. The result is in
		// ascending order.
		for(i = 0;i <= count ;i++){
			if(arr_ret[i] != 1)
				continue;
			retPidArr[index] = i+1;
			index++;

		}
		// Clip the final array
		return Arrays.copyOfRange(retPidArr, 0, index);
	}

	/**
	 * Get Vehicle Identification Number (VIN) from the device
	 * @return Vehicle Identification Number
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public String readVehicleIdNumber() throws DataReadException,
	InvalidOperationException {

		byte[] data = readObdModePid((char) ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION, Mode9Pid.vehicleIdentificationNumber,0, true);
		if(data == null)
			return null;
		// Process the extracted data into numbers or DTC's
		String[] obdData = processObdData(data, 6, (char) ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION, Mode9Pid.vehicleIdentificationNumber);
		if(obdData == null || obdData.length <= 0)
			return null;

		return Utils.toAsciiString(obdData[0]);
	}

	/**
	 * Validate the data read from the device to determine if any exception has occurred
	 * @param data Data read from the device
	 * @return Validated data
	 * @throws DataReadException
	 */

	private byte[] validateData(byte[] data, boolean canThrowExp) throws DataReadException {

		// The last byte is a status from the service. A value of 1 means success and is stripped;
		// any other value throws when canThrowExp is set and otherwise yields null. Null or empty
		// input always yields null without throwing.
		if(data != null && data.length > 0){

			byte statusByte = data[data.length-1];
			if(statusByte == 1){
				// Strip the trailing status byte
				byte[] retArr = new byte[data.length - 1];
				System.arraycopy(data, 0, retArr , 0, retArr.length);
				return retArr;
			}
			else{
				if(canThrowExp)
					throw new DataReadException("Data read exception raised with error code "+statusByte,statusByte);
			}
		}

		return null;
	}

	/**
	 * Get calibration ID from the vehicle
	 * @return The requested calibration ID
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public String readCalibrationId() throws DataReadException,
	InvalidOperationException {

		byte[] data = readObdModePid((char) ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION, Mode9Pid.calibrationId, 0,true);
		if(data == null)
			return null;
		// Process the extracted data into numbers or DTC's
		String[] obdData = processObdData(data, 6, (char) ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION, Mode9Pid.calibrationId);
		if(obdData == null || obdData.length <= 0)
			return null;

		return Utils.toAsciiString(obdData[0]);
	}

	/**
	 * Gets the ECU or controller name from the device
	 * @return Electronic Control Unit's name
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */

	public String[] readECUName() throws DataReadException,
	InvalidOperationException {

		byte[] data = readObdModePid((char) ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION, Mode9Pid.ECUName, 0,true);

		String[] obdData = processObdData(data, 6, (char) ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION, Mode9Pid.ECUName);
		if(obdData == null)
			return obdData;

		// Make sure each string is in ASCII format
		int len = obdData.length;

		// There is one name per CAN message. An entry that cannot be converted to ASCII keeps its
		// original text.
		for(int i = 0;i < len;i++){
			String asciiString = Utils.toAsciiString(obdData[i]);
			if(asciiString != null)
				obdData[i] = asciiString ;
		}
		return obdData;
	}

	/**
	 * Method to read the PID from the already registered PIDS
	 * @param RegistrationId Registered ID that was obtained during registration
	 * @param PID Particular PID that was registered with the service call
	 * @return Data read from the vehicle for the given PID
	 * @throws InvalidOperationException
	 * @throws DataReadException
	 */

	public int[] readRegisteredPid(int RegistrationId, int PID) throws InvalidOperationException, DataReadException{

		if(mService != null){
			if(!mIsHwOpened)
				throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
			try {
				byte[] data = mService.readObdPidFromRegList(RegistrationId, PID);
				if(data == null)
					return null;
				// An id not registered through this instance leaves the mode 0, so no
				// mode-specific start offset is applied.
				char obdMode = 0;
				if(mModeRegIdMap != null && mModeRegIdMap.containsKey(RegistrationId))
					obdMode = mModeRegIdMap.get(RegistrationId);
				data = validateProcessObdData(data, obdMode, PID, true);
				return formObdDataToInt(data);  
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			}
		}
		else
			throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED);

	}

	/**
	 * Process the data read from the vehicle depending on the type of mode and PID
	 * @param data Data read from the vehicle
	 * @param validIndex Valid Index from the data where the data is present
	 * @param obdMode Current mode of operation
	 * @param pid Current PID that was requested
	 * @return Extracted data from the vehicle separated depending on the starting of next cycle or depending on
	 * the useful bytes read
	 */

	private String[] processObdData(byte[] data, int validIndex, char obdMode, int pid) {
		if(data == null || data.length == 0)
			return null;
		String dataStr = new String(data);                               
		// Check if it contains multiple CAN frames 
		if(dataStr.contains(":")){

			// split the whole string by using carriage return (\r)
			String[] obdMessages = dataStr.split("\r");
			// A ':' marks a response split over several CAN frames. Only the text after the colon
			// of each frame line is kept, and frames are concatenated with whitespace removed.
			int dataLength = 0;

			// Create array list for adding the split data
			ArrayList<String> dataObject = new ArrayList<String>();
			StringBuilder builder = new StringBuilder();

			for(int index = 0; index < obdMessages.length; index++){

				String str = obdMessages[index];
				// Make a check if the message contains CAN frame div
				if(str.contains(":")){
					String[] parts = str.split(":");
					if(parts.length > 1){
						String frameData = parts[1];
						if(frameData != null){
							String updateFrameData = frameData.trim().replaceAll("\\s+", "");
							builder.append(updateFrameData);
						}
					}
				}else if(str.trim().length() == 3){
					// A three-character line without ':' is a hex byte count that starts a new
					// message. The message built so far is closed first, keeping text from
					// validIndex up to the previous length, or to the end if fewer characters
					// arrived.
					if(builder.length() > 0){
						if(builder.length() >= dataLength){
							dataObject.add(builder.substring(validIndex,dataLength));
						}else{
							dataObject.add(builder.substring(validIndex));	
						}
						builder.setLength(0);	
						builder.trimToSize();
					}
					// Two characters per byte, so a count of "014" expects 40 characters, counted
					// from the start of the message including the validIndex prefix.
					dataLength = Integer.parseInt(str.trim(), 16) * 2;

				}

			}

			// The last message has no header after it, so it is closed here.
			if(builder.length() >= dataLength){
				dataObject.add(builder.substring(validIndex,dataLength));
			}else{
				dataObject.add(builder.substring(validIndex));	
			}
			String[] newObdData = new String[dataObject.size()];
			newObdData = dataObject.toArray(newObdData);
			return newObdData;
		}else {
			
			String[] obdData = dataStr.split("\r");
			
			if(obdData.length == 0)
				return null;
			
			// For mode 9 PIDs 2 and 4 on a single-frame response, all lines are joined after
			// cutting validIndex characters from each. A leading "SEARCHING" status line is
			// skipped.
			if(obdMode == ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION && (pid == Mode9Pid.calibrationId || pid == Mode9Pid.vehicleIdentificationNumber)){
				
				int start = 0;
				String curntData = obdData[0];
				if(curntData.contains("SEARCHING"))
					start = 1;
				
				StringBuilder bldr = new StringBuilder();
				for(int index = start;index < obdData.length;index++){
					bldr.append(obdData[index].substring(validIndex).trim().replaceAll("\\s+", ""));
				}
				
				return new String[]{bldr.toString()};
			}
			
			String dataToProcess = obdData[0];

			// Otherwise only one line is used: the second when it is longer than the first, or
			// when the first is a "SEARCHING" status line.
			if(obdData.length > 1){
				if(obdData[0].length() < obdData[1].length())
					dataToProcess = obdData[1];
				else if(obdData[0].contains("SEARCHING"))
					dataToProcess = obdData[1];
			}
			

			// Locate the echoed PID in the response and take the bytes after it
			if(pid != -1 && obdMode != ObdConfig.MODE_REQUEST_FREEZE_FRAME && !(obdMode == ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION && pid == Mode9Pid.calibrationVerificationNumbers)){

				// The PID is matched as two upper-case hex digits, so 0x0C is searched as "0C",
				// and everything after its first occurrence past the two-digit mode echo is the
				// payload. DTC reads (pid -1), mode 2 and mode 9 PID 6 skip this search and cut at
				// validIndex instead. Null is returned when the PID text is not found.
				StringBuilder pidBuilder = new StringBuilder();
				if(pid <= 0x0F)
					pidBuilder.append("0");
				pidBuilder.append(Integer.toHexString(pid));
				int resultIndex = dataToProcess.indexOf(pidBuilder.toString().toUpperCase(Locale.getDefault()), 2);
				if(resultIndex != -1){
					
					dataStr = dataToProcess.substring(resultIndex + pidBuilder.length());
					dataStr = dataStr.trim().replaceAll("\\s+", "");
					// An odd digit count cannot form whole bytes, so the leading character is
					// dropped.
					if(dataStr != null && dataStr.length()%2 != 0){
						dataStr = dataStr.substring(1);
					}
					return new String[]{dataStr};
				}
				else
					return null;
			}
			else{

				dataStr = dataToProcess.substring(validIndex);
				dataStr = dataStr.trim().replaceAll("\\s+", "");
				return new String[]{dataStr};
			}
		}
	}

	/**
	 * Take the data from the device for a particular request without registering
	 * @param obdmode The mode for which the Pid shall be read
	 * @param pid The PID to be read
	 * @param freezeFrameNum The freeze frame number which is to be filled
	 * @param canThrowExp Depending on the value of this variable exception might be thrown
	 * @return Data read from the vehicle for the given Pid
	 * @throws DataReadException
	 * @throws InvalidOperationException
	 */
	
	private byte[] readObdModePid(char obdmode,int pid, int freezeFrameNum, boolean canThrowExp) throws DataReadException, InvalidOperationException{

		if(mService != null){

			if(!mIsHwOpened)
				throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);

			try {
				byte[] data = mService.readObdPid(obdmode, pid,freezeFrameNum);		
				data = validateData(data, canThrowExp);
				return data;

			} catch (RemoteException e) {
				Log.i(tag, "-> *******Reading PID data failed, An Exception occured");
				e.printStackTrace();
				return null;

			}
		}
		else
			throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED);
	}

	/**
	 * Add new pids to the registration queue
	 * @param registrationId The registration id which needs to be added with the new PIDS
	 * @param pids Pids that need to be added to the registered queue
	 * @return The status of the operation
	 */

	public int addNewPidsToRegList(int registrationId,int[] pids){

		if(mService != null){

			if(!mIsHwOpened)
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			try {

				return mService.addNewPidsToRegList(registrationId, pids);     

			} catch (RemoteException e) {
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
			}

		}
		else
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
	}

	/**
	 * Remove pids from the registration queue
	 * @param registrationId The registration id from which the PIDS need to be removed
	 * @param pids Pids that need to be removed from the registered queue
	 * @return Status of the operation
	 */
	
	public int removePidsFromRegList(int registrationId,int[] pids){

		if(mService != null){

			if(!mIsHwOpened)
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			try {

				return mService.removePidsFromRegList(registrationId, pids);     

			} catch (RemoteException e) {
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
			}

		}
		else
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
	}

	/**
	 * Stub which the service will call using AIDL when it has new data which needs to be reported 
	 */
	
	private IObdCallBack obdCallBack = new IObdCallBack.Stub() {

		
		@Override
		public int getClientProcessId() throws RemoteException {
			return android.os.Process.myPid();
		}


		@Override
		public synchronized void receiveOBDData(byte[] data, int PID, char mode, int regID,
				boolean dataChange, long timeSt) throws RemoteException {
			// Get the report thread of the received registration id
			ObdRegThreadMapObject mapObject = mRegThreadMap == null ? null : mRegThreadMap.get(regID);
			if(mapObject == null)
				return;

			if(!mapObject.getReportThread().isRunning()){
				mapObject.getReportThread().start();
			}
			ObdData obdData = new ObdData(PID, mode, data, timeSt, regID, dataChange);
			mapObject.getReportThread().pushDataToQueue(obdData);
		}
	};

	/**
	 * Convert the byte array data to int array
	 * @param data Data which need to be converted
	 * @return The converted integer array containing the data
	 */
	
	private int[] formObdDataToInt(byte[] data){
		if(data != null){
			
			int bLen = data.length;
			if(bLen > 1){
				int[] retData = Utils.byteToIntArray(data, bLen);
				if(retData != null){
					
					int len = retData.length;
					if(len > 1){
						int[] finalData = null;
						if(len % 2 == 0)
							finalData = new int[len/2];
						else{
							finalData = new int[((len/2) + 1)];
						}
						
						// Consecutive values are paired as high and low nibble, so [4,1,0,0xC]
						// becomes [0x41, 0x0C]. With an odd count the last value stays on its own.
						// Input shorter than two bytes, or fewer than two converted values, gives
						// null.
						for(int index = 0 ;index < finalData.length; index++){
							int lastIndex = (2*index)+ 1;
							if(lastIndex == len)
								finalData[index] = retData[2*index];
							else
								finalData[index] = (retData[2*index] <<4)  | retData[(2*index)+ 1];
						}
						return finalData;
					}
					else
						return null;
				}
			
			}
		}
		return null;
	}
	
	/**
	 * Validate and process the data read from the device to separate the string at data read point
	 * @param data Original data read from the device
	 * @param mode Current mode of operation
	 * @param pid Current PID being read
	 * @param canThrowExp Depending on the value of this variable exception might be thrown
	 * @return The processed data
	 * @throws DataReadException
	 */
	
		private byte[] validateProcessObdData(byte[] data, char mode, int pid, boolean canThrowExp) throws DataReadException{
		
		data = validateData(data, canThrowExp);
		if(data == null)
			return null;
		
		// The start index matters only where processObdData cuts at a fixed offset. Mode 9 PIDs 2,
		// 4, 6 and 0x0A skip six characters, mode 1 PIDs 0x78 and 0x79 skip four, and all others
		// skip none.
		int dataProcessStartIndex = 0;
		if(mode == ObdConfig.MODE_REQUEST_VEHICLE_INFORMATION)
		{
			switch(pid){
			case Mode9Pid.vehicleIdentificationNumber:
			case Mode9Pid.calibrationId:
			case Mode9Pid.calibrationVerificationNumbers:
			case Mode9Pid.ECUName:
				dataProcessStartIndex = 6;
				break;
			}
		}
		else if(mode == ObdConfig.MODE_REQUEST_LIVEDATA)
		{
			switch(pid){
			case Mode1Mode2Pid.exhaustGasTemperatureBank1:
			case Mode1Mode2Pid.exhaustGasTemperatureBank2:
				dataProcessStartIndex = 4;	
				break;
			}
		}
		
		String[] obdData = processObdData(data, dataProcessStartIndex, mode, pid);
		// If nothing can be extracted, the validated data is returned as it came from
		// validateData.
		if(obdData != null && obdData.length > 0){
			data = formDataFromResponseString(obdData);
		}
		return data;
		
	}
		/**
		 * Form data in byte form from the string data read from the device
		 * @param obdData Originally read data from the vehicle in the string form
		 * @return Data in the byte form
		 */
		private byte[] formDataFromResponseString(String[] obdData){
			
			byte[] data = null;
			int dataLen = obdData.length;
			// Several messages are rejoined with '\r' after every entry but the last index, the
			// separator processObdData splits on. Null entries are skipped. A single message is
			// returned as its bytes.
			if(dataLen > 1){
				// Append original record separator back to the data string
				ArrayList<byte[]> dataObjs = new ArrayList<byte[]>();
				byte[] dataStrArr = null;
				int byteListSize = 0;
				for(int i = 0;i < dataLen ;i++){
					
					String dataStr = obdData[i];
					if(dataStr == null)
						continue;
					
					if(i != dataLen - 1)
						dataStr = dataStr + '\r';
						
					dataStrArr = dataStr.getBytes();
					byteListSize += dataStrArr.length;
					dataObjs.add(dataStrArr);
				}
				
				if(byteListSize > 0){
					
					data = new byte[byteListSize];
					int prevCopiedPos = 0;
					int dataStrArrLen = 0;
					for(byte[] bArr:dataObjs){
						
						try{
							dataStrArrLen = bArr.length;
							System.arraycopy(bArr, 0, data, prevCopiedPos, dataStrArrLen);
							prevCopiedPos += dataStrArrLen;
						}catch(Exception e){
							
							e.printStackTrace();
						}
					}
				}	
			}	
			else
			{
				data = obdData[0].getBytes();
			}
			return data;
	}
	/**
	 * Request the service to open the OBD hardware and report the result
	 * through the hardware status callback
	 */
	private void requestHwOpen() {

		try {
			if(isBoundToService()){
				if (mService != null) {
					// Opening is attempted only while not yet open, so later calls keep the
					// earlier result. The listener is told the current flag in every case,
					// including failure and when not bound.
					if (!mIsHwOpened) 
						mIsHwOpened = mService.openObd();      
					Log.i(tag,"HW open status->*************" + mIsHwOpened);
				}
			}
			else
				Log.i(tag,"HW open failed->*************Config null, define config while connecting");
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		IHardwareStatusListener hardwareStatusListener = getCallback();
		if (hardwareStatusListener != null) {
			hardwareStatusListener.onHardwareOpenStatus(mIsHwOpened);
		}

	}

	@Override
	protected void doDeInitServiceTasks() {

		if(mRegThreadMap == null)
			return;

		Set<Integer> keySet = mRegThreadMap.keySet();
		if(keySet == null)
			return;

		// Iterate over a copy as deregistration removes entries from the map
		for(Integer regId:new ArrayList<Integer>(keySet))
			deRegisterItaObdPid(regId);

	}

	@Override
	protected String getServiceActionName() {
		return OBD_SERVICE_ACTION;
	}

	@Override
	protected void onCommServiceConnected(ComponentName name, IBinder service) {

		Log.i(tag,"Service connected");
		if(service != null){
			mService = IItaObdStnComm.Stub.asInterface(service);
			mIsHwOpened = false;
		}
		if(mService != null)
			setIsBound(true);
		// Hardware open is requested as soon as the binder arrives. Until it succeeds, the APIs
		// return -101 or throw InvalidOperationException with that code.
		requestHwOpen();

	}

	@Override
	protected void onCommServiceDisConnected(ComponentName name) {

		Log.i(tag,"Service disconnected");
	}

	/**
	 * Read the currently selected OBD protocol of the device
	 * @return Protocol description reported by the device
	 */

	public String readSelectedProtocol() throws InvalidOperationException{

		if(mService != null){
			try {
				if(!mIsHwOpened)
					throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
				byte[] protocol = mService.sendSTNCommand("ATDP\r");

				if(protocol == null)
					return null;
				if(protocol.length == 0)
					return null;
				return new String(protocol);
			} catch (RemoteException e) {
				e.printStackTrace();
				return null;
			}
		}
		else
			throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED);
	}

	@Override
	protected void onHwStateChanged(HwState state) {

	}

	@Override
	public final void reportData(ObdData data, IOBDDataChangeListener iOBDDataChangeListener) {

		if(data == null)
			return;
		if(iOBDDataChangeListener != null){
			
			int regId = data.getRegistrationId();
			char mode = data.getMode();
			int pid = data.getPid();
			try{
				
				byte[] packedData = data.getData();
				packedData = validateProcessObdData(packedData, mode, pid, true);
				
				int[] obdData = formObdDataToInt(packedData);
				if(obdData == null)
					return;
				
				boolean isDataChanged = data.isObdDataChanged();
				long timeSt = data.getTimeStamp();
				
				// onObdDataChange fires only when the service flagged a change, and always before
				// onCyclicObdData, which fires for every sample. A failing status drops the sample
				// after logging it, and data that cannot be converted is dropped silently.
				if(isDataChanged)
					iOBDDataChangeListener.onObdDataChange(obdData, pid, mode, regId, timeSt);
				iOBDDataChangeListener.onCyclicObdData(obdData, pid, mode, regId, timeSt);
				
			}
			catch(DataReadException e)
			{
				Log.i(tag, "Exception for pid "+pid+" with mode "+(int)mode+" with exception msg "+e.getMessage());
			}
         }
	}

	public int selectECU(int canHeaderId){
		
		if(mService != null){
			if(!mIsHwOpened)
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			
			// Only the low 24 bits are used, sent as three zero-padded hex bytes, so 0x7E0 sends
			// "ATSH 0007e0\r".
			int highByte = (canHeaderId >> 16) & 0xFF;
			int middleByte = (canHeaderId >> 8) & 0xFF;
			int lowByte = canHeaderId & 0xFF;
			
			StringBuilder ecuSelComm = new StringBuilder();
			ecuSelComm.append("ATSH ");
			
			if(highByte <= 0x0F)
				ecuSelComm.append("0");
			ecuSelComm.append(Integer.toHexString(highByte));
			if(middleByte <= 0x0F)
				ecuSelComm.append("0");
			ecuSelComm.append(Integer.toHexString(middleByte));
			if(lowByte <= 0x0F)
				ecuSelComm.append("0");
			ecuSelComm.append(Integer.toHexString(lowByte));
			ecuSelComm.append('\r');
			
			byte[] response;
			try {
				response = mService.sendSTNCommand(ecuSelComm.toString());
				if(response == null || response.length <= 0)
					return ErrorCodes.ERROR_CODE_FAILURE;
				String res = new String(response);
				// Success (1) requires "OK" in the reply. A missing or other reply gives -105, a
				// remote failure -104, no service -103 and closed hardware -101.
				if(!res.contains("OK"))
					return ErrorCodes.ERROR_CODE_FAILURE;
				return 1;
			} catch (RemoteException e) {
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
			}
		}
		return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
	}
}
