// Stand-in for the telematics service, which is another program: its CAN side, a simulated bus on
// which sendFrame puts frames.
package com.intel.telematics.service;

import android.app.Application;

import com.intel.telematics.aidl.ICanCallBack;
import com.intel.telematics.aidl.IItaCanStnComm;

public class CanServiceStandIn extends IItaCanStnComm.Stub {

	private final Registrations<ICanCallBack> registrations = new Registrations<>();
	private final StnDevice stnDevice = new StnDevice();
	private volatile boolean attached = true;

	public static CanServiceStandIn install(Application app) {
		CanServiceStandIn service = new CanServiceStandIn();
		ServiceHost.install(app, "com.intel.telematics.service.can", service);
		return service;
	}

	/** One frame on the bus: kept as its id's latest and sent to every registration of that id. */
	public void sendFrame(final int canId, final int[] data) {
		registrations.publish(canId, data, (registrationId, callBack) ->
				callBack.receiveCanData(data, canId, registrationId, System.currentTimeMillis()));
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public StnDevice getStnDevice() {
		return stnDevice;
	}

	@Override
	public boolean openCan(int canInterface) {
		return attached;
	}

	@Override
	public int registerCanId(int[] canIds, ICanCallBack callBack) {
		return registrations.register(canIds, callBack);
	}

	@Override
	public int deRegisterCanIds(int registrationId) {
		return registrations.deRegister(registrationId) == null ? 0 : 1;
	}

	@Override
	public int[] readCanId(int registrationId, int canId) {
		return registrations.read(registrationId, canId);
	}

	@Override
	public int addNewCanIdsToRegList(int registrationId, int[] newIds) {
		return registrations.addIds(registrationId, newIds);
	}

	@Override
	public int removeCanIdsFromRegList(int registrationId, int[] oldIds) {
		return registrations.removeIds(registrationId, oldIds);
	}

	@Override
	public byte[] sendSTNCommand(String command) {
		return stnDevice.command(command);
	}
}
