/*
 * Checks OBDCommManager against an ObdServiceStandIn whose replies are seeded by request text. It
 * covers the connection life cycle and the codes returned before connecting or with no adapter. It
 * covers parsing of single-line, multi-frame and SEARCHING-prefixed replies into VINs, names,
 * trouble codes, supported-PID lists and freeze frames. It also covers cyclic PID monitoring with
 * change detection. setUp seeds 010C and 010D for every test, and each test seeds its other
 * requests before calling the manager. Read calls fail by throwing: connection problems are read
 * with invalidOperationCode, and DataReadException with dataReadCode.
 */
package com.intel.telematics.comm;

import static com.intel.telematics.comm.TestSupport.connect;
import static com.intel.telematics.comm.TestSupport.eventually;
import static com.intel.telematics.comm.TestSupport.invalidOperationCode;
import static com.intel.telematics.comm.TestSupport.pushBeforeItWaits;
import static com.intel.telematics.comm.TestSupport.restartService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.intel.telematics.exception.DataReadException;
import com.intel.telematics.service.ObdServiceStandIn;
import com.intel.telematics.utils.ErrorCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OBDCommManagerTest {

	/** The latest cyclic sample of each PID, how many came in all, and each change heard. */
	private static class Samples implements IOBDDataChangeListener {
		/**
		 * Latest data per PID, overwritten on every cyclic sample. count tallies all samples, so
		 * tests can wait for more to arrive.
		 */
		final Map<Integer, int[]> cyclic = new ConcurrentHashMap<>();
		final AtomicInteger count = new AtomicInteger();
		final List<String> changes = new CopyOnWriteArrayList<>();

		@Override
		public void onObdDataChange(int[] data, int code, char type, int registrationId, long timeStamp) {
			// Changes are recorded as two uppercase hex digits and then the decimal data, so reply
			// 410D32 becomes "0D [50]" and 410D3C becomes "0D [60]".
			changes.add(String.format("%02X ", code) + Arrays.toString(data));
		}

		@Override
		public void onCyclicObdData(int[] data, int code, char type, int registrationId, long timeStamp) {
			cyclic.put(code, data);
			count.incrementAndGet();
		}
	}

	private Application app;
	private ObdServiceStandIn vehicle;
	private OBDCommManager manager;
	/**
	 * Open statuses reported by each connect, or restart, in order.
	 */
	private final List<Boolean> heard = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		vehicle = ObdServiceStandIn.install(app);
		manager = new OBDCommManager(app);
		// Replies for PIDs 0C and 0D are seeded for every test, since the registration tests poll
		// them.
		vehicle.setReply("010C", "410C1AF8");
		vehicle.setReply("010D", "410D32");
	}

	@Test
	public void connectsOpensTheHardwareAndDisconnects() {
		assertTrue(connect(manager, heard));
		assertEquals(true, heard.get(0));
		int regId = manager.registerObdPids((char) 0x01, 50, new int[] { 0x0C }, new Samples());

		manager.deInitServiceConnection();

		assertFalse(manager.isBoundToService());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		// After disconnecting, the service's own read for the registration gives only the
		// invalid-PID status, as a byte array.
		assertArrayEquals(new byte[] { ErrorCodes.ERROR_CODE_INVALID_PID }, vehicle.readObdPidFromRegList(regId, 0x0C));
	}

	@Test
	public void withNoServiceInstalledConnectingFails() {
		// With the service removed from the package manager, binding fails. connect returns false
		// and the listener still gets a false open status.
		shadowOf(app.getPackageManager()).removeService(new ComponentName(app, ObdServiceStandIn.class));
		assertFalse(connect(manager, heard));
		assertEquals(false, heard.get(0));
	}

	@Test
	public void aRestartedServiceIsAskedToOpenTheHardware() {
		connect(manager, heard);
		ObdServiceStandIn restarted = new ObdServiceStandIn();
		restarted.setAttached(false);

		restartService(app, restarted);
		assertEquals(Arrays.asList(true, false), heard);
		// selectECU returns its code directly: -101 once the restarted service reports no adapter.
		assertEquals(-101, manager.selectECU(0x7E0));
	}

	@Test
	public void callsBeforeConnectingAndWithNoAdapterAttachedFail() throws Exception {
		// Before connecting, methods that return a code answer -103, and methods that return data
		// throw with -103.
		assertEquals(-103, manager.registerObdPids((char) 0x01, 50, new int[] { 0x0C }, new Samples()));
		assertEquals(-103, manager.selectECU(0x7E0));
		assertEquals(-103, invalidOperationCode(() -> manager.readVehicleIdNumber()));
		assertEquals(-103, invalidOperationCode(() -> manager.readSelectedProtocol()));

		// Detached adapter: the open status is false and calls answer or throw -101, including
		// registration 1, which was never made.
		vehicle.setAttached(false);
		connect(manager, heard);
		assertEquals(false, heard.get(0));
		assertEquals(-101, manager.registerObdPids((char) 0x01, 50, new int[] { 0x0C }, new Samples()));
		assertEquals(-101, manager.addNewPidsToRegList(1, new int[] { 0x0D }));
		assertEquals(-101, invalidOperationCode(() -> manager.getDeviceSerialNumber()));
		assertEquals(-101, invalidOperationCode(() -> manager.getSupportedPIDs((char) 0x01)));
	}

	@Test
	public void readsAdapterInformation() throws Exception {
		vehicle.getStnDevice().setSerialNumber("110012345678");
		vehicle.getStnDevice().setProtocol("ISO 15765-4 (CAN 11/500)");
		connect(manager, heard);

		assertEquals("110012345678", manager.getDeviceSerialNumber());
		assertEquals("ISO 15765-4 (CAN 11/500)", manager.readSelectedProtocol());
		assertEquals(1, manager.selectECU(0x7E0));
		// The manager sets the adapter header as six lowercase hex digits, so ECU 0x7E0 becomes
		// "0007e0".
		assertEquals("0007e0", vehicle.getStnDevice().getHeader());
	}

	@Test
	public void readsVehicleInformationFromSingleAndMultiFrameReplies() throws Exception {
		// 0902 comes as one multi-frame reply (a length line, then numbered lines) and 0904 as two
		// single-frame lines. Each must be joined into one string.
		vehicle.setReply("0902", "014\r0:490201314434\r1:47503030523535\r2:42313233343536");
		vehicle.setReply("0904", "49040143414C31\r49040232330000");
		// Two multi-frame messages in one reply give two ECU names, in reply order.
		vehicle.setReply("090A", "017\r0:490A0145434D\r1:2D456E67696E65\r2:436F6E74726F6C\r3:000000\r"
				+ "017\r0:490A0154434D\r1:2D5472616E736D\r2:697373696F6E43\r3:746C00");
		connect(manager, heard);

		assertEquals("1D4GP00R55B123456", manager.readVehicleIdNumber());
		assertEquals("CAL123", manager.readCalibrationId());
		assertArrayEquals(new String[] { "ECM-EngineControl", "TCM-TransmissionCtl" }, manager.readECUName());
	}

	@Test
	public void followsTheSupportedPidChainUntilABlocksLastBitIsClear() throws Exception {
		// Each reply's four bytes after the mode and PID are a bitmask whose top bit is the next
		// PID; BE, for example, marks 01 and 03 to 07. The last bit set in 0100 and 0120 leads to
		// 0140, whose last bit is clear, so 0160's all-set mask is never requested and no PID
		// above 0x42 appears.
		vehicle.setReply("0100", "4100BE1FA813");
		vehicle.setReply("0120", "412080000001");
		vehicle.setReply("0140", "414040000000");
		vehicle.setReply("0160", "4160FFFFFFFF");
		connect(manager, heard);

		assertArrayEquals(new int[] { 0x01, 0x03, 0x04, 0x05, 0x06, 0x07, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x13,
				0x15, 0x1C, 0x1F, 0x20, 0x21, 0x40, 0x42 }, manager.getSupportedPIDs((char) 0x01));
	}

	@Test
	public void readsAndClearsTroubleCodes() throws Exception {
		// After 43 comes the code count, 02, then two 2-byte codes. The top two bits pick the
		// letter, so 0133 gives P0133 and C123 gives U0123.
		vehicle.setReply("03", "43020133C123");
		vehicle.setReply("0101", "410181076504");
		connect(manager, heard);

		assertArrayEquals(new String[] { "P0133", "U0123" }, manager.readStoredDTC((char) 0x03));
		// The four bytes after 4101 come back unchanged.
		assertArrayEquals(new int[] { 0x81, 0x07, 0x65, 0x04 }, manager.getMonitoredDTCStatus());
		manager.clearStoredDTC();
		// After clearStoredDTC the same request returns no codes.
		assertEquals(0, manager.readStoredDTC((char) 0x03).length);
	}

	@Test
	public void troubleCodeLettersComeFromTheTopTwoBits() throws Exception {
		// Top bits 00, 01, 10 and 11 give P, C, B and U, so first bytes 0x01, 0x41, 0x81 and 0xC1
		// read as P0133, C0123, B0123 and U0123.
		vehicle.setReply("07", "4304013341238123C123");
		connect(manager, heard);

		assertArrayEquals(new String[] { "P0133", "C0123", "B0123", "U0123" }, manager.readStoredDTC((char) 0x07));
	}

	@Test
	public void readStoredDtcTakesModes3_7And10Only() throws Exception {
		vehicle.setReply("0A", "4A010300");
		connect(manager, heard);

		// Mode 0x0A is accepted like 03 and 07. Any other mode, such as 01, throws
		// DataReadException with code 0.
		assertArrayEquals(new String[] { "P0300" }, manager.readStoredDTC((char) 0x0A));
		assertEquals(0, dataReadCode(() -> manager.readStoredDTC((char) 0x01)));
	}

	@Test
	public void readsFreezeFrames() throws Exception {
		// Requests are mode 02, the PID, then the frame number. For frame 0, 020C00 gives data 1A
		// F8, 020200 the code and 020000 the supported-PID bitmask.
		vehicle.setReply("020C00", "420C001AF8");
		vehicle.setReply("020200", "4202000133");
		vehicle.setReply("020000", "42000098180000");
		connect(manager, heard);

		assertArrayEquals(new int[] { 0x1A, 0xF8 }, manager.getFreezeFrameData(0x0C, 0));
		assertEquals("P0133", manager.getFreezeFrameDTC(0));
		// Bitmask 98 18 00 00 marks PIDs 01, 04, 05, 0C and 0D, with the first byte's top bit
		// standing for PID 01.
		assertArrayEquals(new int[] { 0x01, 0x04, 0x05, 0x0C, 0x0D }, manager.getSupportedPidsForFreezeFrame(0));
	}

	@Test
	public void skipsASearchingLineBeforeTheReply() throws Exception {
		// The status line before the reply is skipped, and only the reply line is parsed.
		vehicle.setReply("0101", "SEARCHING...\r410181076504");
		connect(manager, heard);

		assertArrayEquals(new int[] { 0x81, 0x07, 0x65, 0x04 }, manager.getMonitoredDTCStatus());
	}

	@Test
	public void monitorsRegisteredPidsCyclically() throws Exception {
		connect(manager, heard);
		Samples samples = new Samples();

		// 20 is the rate argument, and both PIDs must be sampled before their values are checked.
		int regId = manager.registerObdPids((char) 0x01, 20, new int[] { 0x0C, 0x0D }, samples);
		eventually("both PIDs", () -> samples.cyclic.containsKey(0x0C) && samples.cyclic.containsKey(0x0D));
		assertArrayEquals(new int[] { 0x1A, 0xF8 }, samples.cyclic.get(0x0C));
		assertArrayEquals(new int[] { 0x32 }, samples.cyclic.get(0x0D));
		vehicle.setReply("010D", "410D3C");
		eventually("the changed speed", () -> samples.changes.contains("0D [60]"));
		int seen = samples.count.get();
		// Waiting for more than four further samples gives repeated identical samples the chance
		// to raise extra changes. 0D [60] must appear exactly once, and 0D [50] at most once, for
		// the first value.
		eventually("more samples", () -> samples.count.get() > seen + 4);
		assertTrue(samples.changes.toString(), Collections.frequency(samples.changes, "0D [50]") <= 1
				&& Collections.frequency(samples.changes, "0D [60]") == 1);
		// readRegisteredPid returns only the data bytes of the registered PID.
		assertArrayEquals(new int[] { 0x1A, 0xF8 }, manager.readRegisteredPid(regId, 0x0C));

		// 0105 is seeded before the PID is added so that its first poll has an answer.
		vehicle.setReply("0105", "41057B");
		assertEquals(1, manager.addNewPidsToRegList(regId, new int[] { 0x05 }));
		eventually("the added PID", () -> samples.cyclic.containsKey(0x05));
		// Removing every PID still leaves a registration that deregisters with 1.
		assertEquals(1, manager.removePidsFromRegList(regId, new int[] { 0x0C, 0x0D, 0x05 }));
		assertEquals(1, manager.deRegisterItaObdPid(regId));
	}

	@Test
	public void aListenerKeepsHearingItsOtherRegistrationAfterOneIsDeregistered() throws Exception {
		connect(manager, heard);
		Samples samples = new Samples();
		int rpm = manager.registerObdPids((char) 0x01, 20, new int[] { 0x0C }, samples);
		// Waiting for the first registration's sample shows polling is running before the second
		// registration and the deregistering.
		eventually("the first registration", () -> samples.cyclic.containsKey(0x0C));
		manager.registerObdPids((char) 0x01, 20, new int[] { 0x0D }, samples);

		manager.deRegisterItaObdPid(rpm);
		eventually("the other registration", () -> samples.cyclic.containsKey(0x0D));
	}

	@Test
	public void nothingIsDeliveredAfterDeregistering() throws Exception {
		connect(manager, heard);
		Samples samples = new Samples();
		int regId = manager.registerObdPids((char) 0x01, 10, new int[] { 0x0C }, samples);
		eventually("a sample", () -> samples.count.get() > 0);

		manager.deRegisterItaObdPid(regId);
		// With rate 10, the first pause lets queued samples settle. An unchanged count over the
		// next 200 ms shows polling stopped.
		Thread.sleep(200);
		int before = samples.count.get();
		Thread.sleep(200);
		assertEquals(before, samples.count.get());
	}

	@Test
	public void aSamplePushedAsTheReportThreadFindsItsQueueEmptyIsDelivered() throws Exception {
		Samples samples = new Samples();
		ObdDataReportThread reportThread = new ObdDataReportThread(manager, samples);
		// The reply reaches the thread as the ASCII text 410D32, followed by
		// ErrorCodes.ERROR_CODE_OK as its last byte.
		byte[] reply = { '4', '1', '0', 'D', '3', '2', ErrorCodes.ERROR_CODE_OK };

		// A sample pushed just as the thread finds its queue empty must still be delivered, and
		// stopThread ends the thread afterwards.
		pushBeforeItWaits(reportThread, () -> reportThread.pushDataToQueue(new ObdData(0x0D, (char) 0x01, reply, 0, 1, false)));
		eventually("the sample", () -> samples.cyclic.containsKey(0x0D));
		reportThread.stopThread();
	}

	@Test
	public void aFailingStatusByteReachesTheCallerWithItsCode() throws Exception {
		connect(manager, heard);
		int regId = manager.registerObdPids((char) 0x01, 1000, new int[] { 0x0C }, new Samples());

		// Only frame 0 is seeded, so frame 1 fails with the no-data code. PID 0D is not in this
		// registration, so reading it fails with the invalid-PID code.
		assertEquals(ErrorCodes.ERROR_CODE_NO_DATA_AVAILABLE, dataReadCode(() -> manager.getFreezeFrameData(0x0C, 1)));
		assertEquals(ErrorCodes.ERROR_CODE_INVALID_PID, dataReadCode(() -> manager.readRegisteredPid(regId, 0x0D)));
	}

	/**
	 * Returns the error code of the DataReadException the call throws; the test fails if nothing
	 * or another type is thrown.
	 */
	private static byte dataReadCode(ThrowingRunnable call) {
		return assertThrows(DataReadException.class, call).getErrorCode();
	}
}
