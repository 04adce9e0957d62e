/*
 * Client for the CAN service. It binds through the base class using the CAN action, opens CAN
 * interface 1 when connected, and offers registration, read and STN command calls. Each call
 * returns an error code or throws InvalidOperationException when no service is held or the
 * hardware is not open. Frames from the service arrive on mCanCallback, are looked up by
 * registration id in mRegThreadMap and are queued to the report thread of the listener that
 * registered them. Registrations made with the same listener share one thread, which starts on its
 * first frame.
 */
package com.intel.telematics.comm;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.telematics.aidl.ICanCallBack;
import com.intel.telematics.aidl.IItaCanStnComm;
import com.intel.telematics.exception.InvalidOperationException;
import com.intel.telematics.utils.ErrorCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;

public class CanCommManager extends BaseCommManager {
	private String tag = CanCommManager.class.getSimpleName();
	/**
	 * Reset for each new binder so openCan runs again for it; the public calls refuse to work
	 * while it is false.
	 */
	private boolean mIsHwOpened = false; 
	private IItaCanStnComm mService;
	/**
	 * Maps a registration id to its thread object. Several keys point to the same object when they
	 * were registered with the same listener.
	 */
	private Hashtable<Integer, CANRegThreadMapObject> mRegThreadMap;
	/**
	 * Interface number passed to openCan.
	 */
	private int itacaninterface = 1;
	
	public CanCommManager(Context context) {
		super(context);
	}

	@Override
	protected void doDeInitServiceTasks() {
		if (mRegThreadMap == null){
			return;
		}
		Set<Integer> ids = mRegThreadMap.keySet();
		if (ids == null){
			return;
		}
		// copy the keys, deRegisterCanIds removes entries from the map
		for(Integer regId : new ArrayList<Integer>(ids)){
			deRegisterCanIds(regId);
		}
	}

	@Override
	protected void onCommServiceConnected(ComponentName comp, IBinder binder) {
		Log.i(tag, "Service connected");
			// A null binder means a replay from initServiceConnection, so the existing mService
			// and open state are kept.
			if(binder!=null){
				mService = IItaCanStnComm.Stub.asInterface(binder);
				mIsHwOpened = false;
			}
			if(mService!=null){
				setIsBound(true);
			}
			try {
				// Runs on every connect. requestHwOpen skips openCan once the hardware is open on this
				// binder and always reports the current state to the listener.
				requestHwOpen(itacaninterface);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	}

	/**
	 * When not bound, openCan is skipped and the listener gets the current flag, which may be
	 * false.
	 */
	private void requestHwOpen(int canInterface) throws RemoteException{
			if(isBoundToService()){
				if(mService!=null && !mIsHwOpened){
					mIsHwOpened = mService.openCan(canInterface);
				}
				Log.i(tag, "HW open status->*************" + mIsHwOpened);
			}else{
				Log.i(tag, "HW open failed->*************Config null, define config while connecting");
			}
	
			IHardwareStatusListener hardwareStatusListener = getCallback();
			if(hardwareStatusListener!=null){
				hardwareStatusListener.onHardwareOpenStatus(mIsHwOpened);
			}
	}

	@Override
	protected void onCommServiceDisConnected(ComponentName comp) {
		Log.i(tag, "Service disconnected");
	}

	@Override
	protected String getServiceActionName() {
		return CAN_SERVICE_ACTION;
	}

	/*
	 * Public APIs defined for client usage 
	 */
	
	public int registerCanIds(int[] protocolSpecificData,ICANDataListner callBack) {
		if(mService!=null){
			if(mIsHwOpened==false){
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			}
	
			try{
				// The service receives the shared mCanCallback, not the client listener; routing
				// to the listener happens locally through the map.
				int regId = mService.registerCanId(protocolSpecificData,mCanCallback);
				if(regId <= 0){
					return regId;
				}
				if (mRegThreadMap == null) {
					mRegThreadMap = new Hashtable<Integer, CANRegThreadMapObject>();
				}
				Collection<CANRegThreadMapObject> values = mRegThreadMap.values();
				CANRegThreadMapObject newMapObject =null;
				for(CANRegThreadMapObject mapObject : values){
					if(mapObject.getReportThread().getAssociatedCallBack().equals(callBack)){
						newMapObject = mapObject;
						break;
					}
				}
				if(newMapObject==null){
					newMapObject = new CANRegThreadMapObject();
					CANDataReportThread reportThread = new CANDataReportThread(callBack);
					newMapObject.setReportThread(reportThread);
				}
				newMapObject.addToMappedRegistrations(regId);
				mRegThreadMap.put(regId, newMapObject);
				return regId;
			}catch(RemoteException e){
				Log.i(tag, "-> ******* Registering PID'S, An Exception occured");
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;	
			}
		}else{
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED; 
		}
	}

	/**
	 * Sends the STSN command and decodes the reply with the platform default charset. A
	 * RemoteException falls through to the remote-invocation error thrown at the end.
	 */
	public String getDeviceSerialNumber() throws InvalidOperationException {
		if(mService!=null){
			if(mIsHwOpened==false){
				throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
			}
			try {
				byte[] serialNo = mService.sendSTNCommand("STSN\r");
				if(serialNo==null){
					return null;
				}
				return new String(serialNo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED); 
		}
		throw new InvalidOperationException(ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR);
	}
	
	/**
	 * The map is updated only when the service returns 1. Continuing the example, deregistering 3
	 * leaves [5] and the thread keeps running; deregistering 5 empties the list and stops the
	 * thread.
	 */
	public int deRegisterCanIds(int regkey) {
		if(mService!=null){	
			if(mIsHwOpened==false){
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			}
			try{
				int sts = mService.deRegisterCanIds(regkey);
				if(sts==1){
					CANRegThreadMapObject mapObj = mRegThreadMap.remove(regkey);
					mapObj.removeMappedRegistration(regkey);
				}
				return sts;
			}catch (RemoteException e) {
				Log.i(tag, "-> ******* DeRegistering CanID, An Exception occured");
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
			}
		}else{
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED; 
		}
	}

	public int[] readCanId(int registartionKey,int canId) throws InvalidOperationException {
		if(mService!=null){
			if(mIsHwOpened==false){
				throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
			}
			try{
				int[] data = mService.readCanId(registartionKey, canId); 
				// A one-element reply carries an error code instead of data; for example, {-5}
				// throws with code -5. An empty reply is a frame with no data bytes.
				if (data != null && data.length == 1) {
					// The cast keeps only the low 8 bits, so a code of 300 arrives as 44.
					byte errorCode = (byte)data[data.length-1];
					throw new InvalidOperationException(errorCode);
				}
				return data;
			}catch (RemoteException e) {
				Log.i(tag, "-> ******* reading canId's....., An Exception occured");
				e.printStackTrace();
			}
		}else{
			throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED); 
		}
		throw new InvalidOperationException(ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR);
	}

	/**
	 * Passes the service's status through unchanged.
	 */
	public int removeCanIdsFromRegList(int registrationKey, int[] oldCanids) {
		if(mService!=null){
			if(mIsHwOpened==false){
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			}
			try {
				return mService.removeCanIdsFromRegList(registrationKey, oldCanids);
			}catch (RemoteException e) {
				Log.i(tag, "-> ******* removeCanIdsFromRegList....., An Exception occured");
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
			}
		}else{
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED; 
		}
	}
	/**
	 * Synchronized so that concurrent binder calls check and start a thread one at a time. Frames
	 * for registration ids not in the map are dropped.
	 */
	private ICanCallBack mCanCallback = new ICanCallBack.Stub() {
		@Override
		public synchronized void receiveCanData(int[] data, int canId, int registrationId, long TimeStamp) throws RemoteException {
			CANRegThreadMapObject mapObject = mRegThreadMap == null ? null : mRegThreadMap.get(registrationId);
			if(mapObject!=null){
				if(!mapObject.getReportThread().isRunning()){
					mapObject.getReportThread().start();
				}
				CanData canData = new CanData(canId, data, TimeStamp,registrationId);
				mapObject.getReportThread().pushDataToQueue(canData);
			}
		}

		@Override
		public int getClientProcessId() throws RemoteException {
			int processId = android.os.Process.myPid();
			Log.i(tag, "Package Name-->" + getContext().getPackageName()
					+ " and process id--->" + processId);
			return processId;	
		}
	};

	/**
	 * Passes the service's status through unchanged.
	 */
	public int addNewCanIdsToRegList(int regKey, int[] newIds) {
		if(mService!=null){
			if(mIsHwOpened==false){
				return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
			}
			try {
				return mService.addNewCanIdsToRegList(regKey, newIds); 
			}catch (RemoteException e) {
				Log.i(tag, "-> ******* getRegisteredCanIdlist, An Exception occured");
				e.printStackTrace();
				return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
			}
		}else{
			return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED; 
		}
	}

	/**
	 * Sends ATDP and returns the raw reply as a string, or null if the reply is null or empty. The
	 * hardware check throws InvalidOperationException, which is not caught by the RemoteException
	 * handler.
	 */
	public String readSelectedProtocol() throws InvalidOperationException {
		if(mService!=null){
			try{
				if(mIsHwOpened==false){
					throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
				}
				byte[] response = mService.sendSTNCommand("ATDP\r");
				if(response==null || response.length==0){
					return null;
				}
				return new String(response);
			}catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED); 
		}
		throw new InvalidOperationException(ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR);
	}

	@Override
	protected void onHwStateChanged(HwState hwState) {
		
	}
}
