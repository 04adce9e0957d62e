// Stand-in for the telematics service, which is another program: its J1939 side, a simulated bus on
// which sendMessage puts messages.
package com.intel.telematics.service;

import android.app.Application;

import com.intel.telematics.aidl.IItaJ1939Comm;
import com.intel.telematics.aidl.IJ1939CallBack;

public class J1939ServiceStandIn extends IItaJ1939Comm.Stub {

	private final Registrations<IJ1939CallBack> registrations = new Registrations<>();
	private final StnDevice stnDevice = new StnDevice();
	private volatile boolean attached = true;

	public static J1939ServiceStandIn install(Application app) {
		J1939ServiceStandIn service = new J1939ServiceStandIn();
		ServiceHost.install(app, "com.intel.telematics.service.j1939", service);
		return service;
	}

	/** One message on the bus: kept as its PGN's latest and sent to every registration of that PGN. */
	public void sendMessage(final int pgn, final int[] data, final int src, final int priority) {
		registrations.publish(pgn, data, (registrationId, callBack) ->
				callBack.receiveJ1939Data(pgn, data, src, priority, registrationId, System.currentTimeMillis()));
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public StnDevice getStnDevice() {
		return stnDevice;
	}

	@Override
	public boolean openJ1939() {
		return attached;
	}

	@Override
	public int registerPgnList(int[] pgnList, IJ1939CallBack callBack) {
		return registrations.register(pgnList, callBack);
	}

	@Override
	public int deRegisterpgnList(int registrationId) {
		return registrations.deRegister(registrationId) == null ? 0 : 1;
	}

	@Override
	public int[] readPgn(int registrationId, int pgn) {
		return registrations.read(registrationId, pgn);
	}

	@Override
	public int addNewPgnToRegList(int registrationId, int[] newPgns) {
		return registrations.addIds(registrationId, newPgns);
	}

	@Override
	public int removePgnFromRegList(int registrationId, int[] oldPgns) {
		return registrations.removeIds(registrationId, oldPgns);
	}

	@Override
	public byte[] sendSTNCommand(String command) {
		return stnDevice.command(command);
	}
}
