/*
 * Walks one application through all three managers in turn, OBD-II, raw CAN and J1939, and prints
 * each result so the run reads as a transcript. Each section follows the same steps. It installs
 * its service on the Robolectric application and seeds the adapter's serial number and protocol,
 * plus the reply to each request for OBD-II. It then connects a manager, idles the main looper so
 * the binding completes, reads, registers a listener, drives traffic and disconnects. The sections
 * share only the application and printOpenStatus, and each disconnects before the next installs
 * its own service.
 */
package com.intel.telematics.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.intel.telematics.comm.CanCommManager;
import com.intel.telematics.comm.ICANDataListner;
import com.intel.telematics.comm.IHardwareStatusListener;
import com.intel.telematics.comm.IJ1939DataListner;
import com.intel.telematics.comm.IOBDDataChangeListener;
import com.intel.telematics.comm.J1939CommManager;
import com.intel.telematics.comm.OBDCommManager;
import com.intel.telematics.service.CanServiceStandIn;
import com.intel.telematics.service.J1939ServiceStandIn;
import com.intel.telematics.service.ObdServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * An app's use of the library, run inside Robolectric against the stand-in telematics service:
 * mvn -q test -Dtest=TelematicsExample
 */
@RunWith(RobolectricTestRunner.class)
public class TelematicsExample {

	/**
	 * One open-status listener shared by all three managers, so the transcript gets one line per
	 * section saying whether the adapter hardware opened.
	 */
	private final IHardwareStatusListener printOpenStatus = new IHardwareStatusListener() {
		@Override
		public void onHardwareOpenStatus(boolean status) {
			System.out.println("hardware open: " + status);
		}
	};

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The order only shapes the transcript, since each section sets up and disconnects its own
		// service and manager.
		obd(app);
		can(app);
		j1939(app);
	}

	private void obd(Application app) throws Exception {
		System.out.println("== OBD-II");
		// Each setReply maps a request text, such as 010C for mode 01 and PID 0C, to the text the
		// adapter answers with. Every request used below must be seeded before the reads issue it.
		ObdServiceStandIn vehicle = ObdServiceStandIn.install(app);
		vehicle.getStnDevice().setSerialNumber("110012345678");
		vehicle.getStnDevice().setProtocol("ISO 15765-4 (CAN 11/500)");
		// A multi-frame reply is a length line followed by numbered lines, and the manager joins
		// them into one VIN; OBDCommManagerTest asserts the expected value.
		vehicle.setReply("0902", "014\r0:490201314434\r1:47503030523535\r2:42313233343536");
		vehicle.setReply("0904", "49040143414C31\r49040232330000");
		vehicle.setReply("090A", "017\r0:490A0145434D\r1:2D456E67696E65\r2:436F6E74726F6C\r3:000000");
		// The 0100 bitmask has its last bit set, so getSupportedPIDs goes on to request 0120,
		// whose last bit is clear, and the chain ends there.
		vehicle.setReply("0100", "4100BE1FA813");
		vehicle.setReply("0120", "412080000000");
		// The two codes 0133 and C123 print as P0133 and U0123, because the top two bits of each
		// code's first byte pick the letter.
		vehicle.setReply("03", "43020133C123");
		vehicle.setReply("0101", "410182076504");
		// Freeze-frame requests add a frame number after the PID: 020200 gives frame 0's trouble
		// code and 020C00 its PID 0C bytes.
		vehicle.setReply("020200", "4202000133");
		vehicle.setReply("020C00", "420C001AF8");
		vehicle.setReply("010C", "410C1AF8");
		vehicle.setReply("010D", "410D32");

		OBDCommManager obd = new OBDCommManager(app);
		obd.initServiceConnection(printOpenStatus);
		// Under Robolectric the service-connected callback is posted to the main looper, so idling
		// it completes the binding. Calls made before that answer as if never connected.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("serial number: " + obd.getDeviceSerialNumber());
		System.out.println("protocol: " + obd.readSelectedProtocol());
		System.out.println("VIN: " + obd.readVehicleIdNumber());
		System.out.println("calibration id: " + obd.readCalibrationId());
		System.out.println("ECU names: " + Arrays.toString(obd.readECUName()));
		// The mode is passed as a char, so (char) 0x01 means mode 01, not the character '1'.
		System.out.println("supported PIDs: " + hex(obd.getSupportedPIDs((char) 0x01)));
		System.out.println("stored codes: " + Arrays.toString(obd.readStoredDTC((char) 0x03)));
		System.out.println("monitor status: " + hex(obd.getMonitoredDTCStatus()));
		System.out.println("freeze frame 0: code " + obd.getFreezeFrameDTC(0) + ", rpm bytes "
				+ hex(obd.getFreezeFrameData(0x0C, 0)));

		// Registers PIDs 0C and 0D for cyclic polling, with 100 as the rate argument.
		// onCyclicObdData prints every sample, while onObdDataChange prints only when a PID's
		// reply differs, as OBDCommManagerTest checks.
		int regId = obd.registerObdPids((char) 0x01, 100, new int[] { 0x0C, 0x0D }, new IOBDDataChangeListener() {
			@Override
			public void onObdDataChange(int[] data, int pid, char mode, int registrationId, long timeStamp) {
				System.out.println("  changed: pid " + hex(pid) + " = " + hex(data));
			}

			@Override
			public void onCyclicObdData(int[] data, int pid, char mode, int registrationId, long timeStamp) {
				System.out.println("  sample:  pid " + hex(pid) + " = " + hex(data));
			}
		});
		System.out.println("registered PIDs 0C and 0D as " + regId);
		// The pauses let samples of the first 010D reply arrive, then switching the reply to 3C
		// lets the change callback print the new speed.
		Thread.sleep(250);
		vehicle.setReply("010D", "410D3C");
		Thread.sleep(250);
		// Only the data bytes come back, so reply 410C1AF8 prints as 1A F8.
		System.out.println("registered PID 0C read: " + hex(obd.readRegisteredPid(regId, 0x0C)));
		System.out.println("deregistered: " + obd.deRegisterItaObdPid(regId));
		obd.clearStoredDTC();
		// clearStoredDTC empties the stored codes, so the same request now prints [].
		System.out.println("stored codes after clearing: " + Arrays.toString(obd.readStoredDTC((char) 0x03)));
		obd.deInitServiceConnection();
	}

	private void can(Application app) throws Exception {
		System.out.println("== CAN");
		CanServiceStandIn bus = CanServiceStandIn.install(app);
		bus.getStnDevice().setSerialNumber("110012345678");
		bus.getStnDevice().setProtocol("ISO 15765-4 (CAN 11/500)");

		CanCommManager can = new CanCommManager(app);
		can.initServiceConnection(printOpenStatus);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("serial number: " + can.getDeviceSerialNumber());
		System.out.println("protocol: " + can.readSelectedProtocol());
		// Only ids in a registration reach its listener, so the 0x123 frame below is sent but
		// never printed.
		int regId = can.registerCanIds(new int[] { 0x7E8 }, new ICANDataListner() {
			@Override
			public void onCanDataReceived(int[] data, int canId, int registrationId, long timestamp) {
				System.out.println("  heard frame " + hex(canId) + ": " + hex(data));
			}
		});
		System.out.println("registered id 7E8 as " + regId);
		bus.sendFrame(0x7E8, new int[] { 0x03, 0x41, 0x0D, 0x32 });
		bus.sendFrame(0x123, new int[] { 0x01 });
		// Adding 7E9 to the live registration routes the next 7E9 frame to the same listener; the
		// call prints 1 on success.
		System.out.println("added id 7E9: " + can.addNewCanIdsToRegList(regId, new int[] { 0x7E9 }));
		bus.sendFrame(0x7E9, new int[] { 0x02, 0x41, 0x00 });
		bus.sendFrame(0x7E8, new int[] { 0x03, 0x41, 0x0D, 0x3C });
		// Gives the delivery thread time to print the frames before the reads that follow.
		Thread.sleep(100);
		// readCanId returns the frame's data bytes without the id.
		System.out.println("read back 7E8: " + hex(can.readCanId(regId, 0x7E8)));
		System.out.println("removed id 7E9: " + can.removeCanIdsFromRegList(regId, new int[] { 0x7E9 }));
		System.out.println("deregistered: " + can.deRegisterCanIds(regId));
		can.deInitServiceConnection();
	}

	private void j1939(Application app) throws Exception {
		System.out.println("== J1939");
		J1939ServiceStandIn bus = J1939ServiceStandIn.install(app);
		bus.getStnDevice().setSerialNumber("110012345678");
		bus.getStnDevice().setProtocol("SAE J1939 (CAN 29/250)");

		J1939CommManager j1939 = new J1939CommManager(app);
		j1939.initServiceConnection(printOpenStatus);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("serial number: " + j1939.getDeviceSerialNumber());
		System.out.println("protocol: " + j1939.readSelectedProtocol());
		int regId = j1939.registerPgnList(new int[] { 61444 }, new IJ1939DataListner() {
			@Override
			public void onJ1939DataReceived(int pgn, int[] data, int sourceId, int destinationId, int priority,
					long timestamp) {
				System.out.println("  heard PGN " + pgn + " from " + sourceId + ": " + hex(data));
			}
		});
		System.out.println("registered PGN 61444 as " + regId);
		// The third argument is the source address the listener receives, and it prints in
		// decimal, so the 0x17 used below prints as 23.
		bus.sendMessage(61444, new int[] { 0xF0, 0x7D, 0x7D, 0x40, 0x1F }, 0x00, 3);
		// PGN 65262 is not registered, so this message is never printed.
		bus.sendMessage(65262, new int[] { 0x6E }, 0x00, 6);
		System.out.println("added PGN 65265: " + j1939.addNewPgnToRegList(regId, new int[] { 65265 }));
		bus.sendMessage(65265, new int[] { 0x00, 0x20, 0x1C }, 0x17, 6);
		Thread.sleep(100);
		// readPgn returns only the data bytes of the message stored for that PGN.
		System.out.println("read back 61444: " + hex(j1939.readPgn(regId, 61444)));
		System.out.println("removed PGN 65265: " + j1939.removePgnFromRegList(regId, new int[] { 65265 }));
		System.out.println("deregistered: " + j1939.deRegisterPgnList(regId));
		j1939.deInitServiceConnection();
	}

	/**
	 * Formats each value as at least two uppercase hex digits, separated by spaces. For example,
	 * hex(0x41, 0x0D) gives "41 0D" and no values give an empty string. A negative int prints as
	 * eight digits because %X treats it as unsigned.
	 */
	private static String hex(int... values) {
		StringBuilder text = new StringBuilder();
		for (int value : values)
			text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", value));
		return text.toString();
	}
}
