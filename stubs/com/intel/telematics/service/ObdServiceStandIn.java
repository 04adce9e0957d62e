// Stand-in for the telematics service, which is another program: its OBD-II side, a simulated
// vehicle whose ECUs answer each request with the reply that setReply gave it.
package com.intel.telematics.service;

import android.app.Application;
import android.os.RemoteException;

import com.intel.telematics.aidl.IItaObdStnComm;
import com.intel.telematics.aidl.IObdCallBack;
import com.intel.telematics.utils.ErrorCodes;

import java.util.Arrays;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ObdServiceStandIn extends IItaObdStnComm.Stub {

	private static final class Poll {
		final char mode;
		final IObdCallBack callBack;
		final Timer timer = new Timer(true);
		final Map<Integer, byte[]> latest = new ConcurrentHashMap<>();

		Poll(char mode, IObdCallBack callBack) {
			this.mode = mode;
			this.callBack = callBack;
		}
	}

	private final Map<String, String> replies = new ConcurrentHashMap<>();
	private final Registrations<Poll> registrations = new Registrations<>();
	private final StnDevice stnDevice = new StnDevice();
	private volatile boolean attached = true;

	public static ObdServiceStandIn install(Application app) {
		ObdServiceStandIn service = new ObdServiceStandIn();
		ServiceHost.install(app, "com.intel.telematics.service.obd", service);
		return service;
	}

	/**
	 * What the vehicle answers to one request, as the adapter prints it with spaces off: "010C" gets
	 * "410C1AF8".
	 */
	public void setReply(String request, String reply) {
		replies.put(request, reply);
	}

	public void setAttached(boolean attached) {
		this.attached = attached;
	}

	public StnDevice getStnDevice() {
		return stnDevice;
	}

	@Override
	public boolean openObd() {
		return attached;
	}

	/** The reply's bytes and then one status byte; mode 04 clears the stored codes. */
	@Override
	public byte[] readObdPid(char obdmode, int pid, int freezeFrameNum) {
		if (obdmode == 0x04) {
			replies.put("03", "4300");
			return withStatus("44", ErrorCodes.ERROR_CODE_OK);
		}
		StringBuilder request = new StringBuilder(String.format("%02X", (int) obdmode));
		if (pid >= 0)
			request.append(String.format("%02X", pid));
		if (obdmode == 0x02)
			request.append(String.format("%02X", freezeFrameNum));
		String reply = replies.get(request.toString());
		if (reply == null)
			return withStatus("NO DATA", ErrorCodes.ERROR_CODE_NO_DATA_AVAILABLE);
		return withStatus(reply, ErrorCodes.ERROR_CODE_OK);
	}

	private static byte[] withStatus(String reply, byte status) {
		byte[] data = Arrays.copyOf(reply.getBytes(), reply.length() + 1);
		data[reply.length()] = status;
		return data;
	}

	/** Polls the PIDs every PollingTime ms and hands each reply to the callback. */
	@Override
	public int registerObdPid(char obdmode, int PollingTime, int[] Pids, IObdCallBack callBack) {
		final Poll poll = new Poll(obdmode, callBack);
		final int registrationId = registrations.register(Pids, poll);
		poll.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				poll(registrationId, poll);
			}
		}, PollingTime, PollingTime);
		return registrationId;
	}

	private void poll(int registrationId, Poll poll) {
		// Under the poll's lock, so that nothing is delivered once deRegisterItaObdPid returns.
		synchronized (poll) {
			for (int pid : registrations.ids(registrationId)) {
				byte[] reply = readObdPid(poll.mode, pid, 0);
				boolean changed = !Arrays.equals(reply, poll.latest.put(pid, reply));
				try {
					poll.callBack.receiveOBDData(reply, pid, poll.mode, registrationId, changed, System.currentTimeMillis());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public int deRegisterItaObdPid(int RegistrationId) {
		Poll poll = registrations.deRegister(RegistrationId);
		if (poll == null)
			return 0;
		synchronized (poll) {
			poll.timer.cancel();
		}
		return 1;
	}

	/** The PID's latest polled reply, read now when not polled yet. */
	@Override
	public byte[] readObdPidFromRegList(int RegistrationId, int PID) {
		Poll poll = registrations.get(RegistrationId);
		if (poll == null || !registrations.holds(RegistrationId, PID))
			return new byte[] { ErrorCodes.ERROR_CODE_INVALID_PID };
		byte[] latest = poll.latest.get(PID);
		return latest != null ? latest : readObdPid(poll.mode, PID, 0);
	}

	@Override
	public int addNewPidsToRegList(int registrationId, int[] pids) {
		return registrations.addIds(registrationId, pids);
	}

	@Override
	public int removePidsFromRegList(int registrationId, int[] pids) {
		return registrations.removeIds(registrationId, pids);
	}

	@Override
	public byte[] sendSTNCommand(String command) {
		return stnDevice.command(command);
	}
}
