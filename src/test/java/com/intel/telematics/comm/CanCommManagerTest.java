/*
 * Checks CanCommManager against a CanServiceStandIn installed fresh on the Robolectric application
 * before each test. It covers connecting and disconnecting, the codes returned before connecting
 * or with the adapter detached, delivery of each registered id to the right listener, and reading
 * frames back. It also checks a report thread whose push races its wait. Frames sent on the bus
 * arrive asynchronously, so tests wait with eventually on what a Frames listener recorded rather
 * than asserting right after sending.
 */
package com.intel.telematics.comm;

import static com.intel.telematics.comm.TestSupport.connect;
import static com.intel.telematics.comm.TestSupport.eventually;
import static com.intel.telematics.comm.TestSupport.invalidOperationCode;
import static com.intel.telematics.comm.TestSupport.pushBeforeItWaits;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.intel.telematics.service.CanServiceStandIn;
import com.intel.telematics.utils.ErrorCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CanCommManagerTest {

	/** Each frame heard, as its id in hex and its data. */
	private static class Frames implements ICANDataListner {
		/**
		 * Copy-on-write, because the test thread polls this list while callbacks append to it from
		 * the delivering thread.
		 */
		final List<String> heard = new CopyOnWriteArrayList<>();

		@Override
		public void onCanDataReceived(int[] data, int slaveId, int registrationId, long timestamp) {
			// Ids are recorded as unpadded lowercase hex, so 0x7E8 with data {1} becomes "7e8
			// [1]". sendUntilHeard and the assertions must build their strings the same way.
			heard.add(Integer.toHexString(slaveId) + " " + Arrays.toString(data));
		}
	}

	private Application app;
	private CanServiceStandIn bus;
	private CanCommManager manager;
	/**
	 * Open statuses reported by each connect, in order, so two connects give two entries.
	 */
	private final List<Boolean> heard = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A new service is installed for every test, before the manager is made, so registrations
		// and the attached flag never carry over.
		bus = CanServiceStandIn.install(app);
		manager = new CanCommManager(app);
	}

	/** Sends the frame once and waits until the listener hears it. */
	private void sendUntilHeard(Frames frames, int canId, int... data) throws InterruptedException {
		// Built exactly as Frames records it so that contains can match. The frame is sent once
		// and only the listener's record is polled.
		String frame = Integer.toHexString(canId) + " " + Arrays.toString(data);
		bus.sendFrame(canId, data);
		eventually(frame, () -> frames.heard.contains(frame));
	}

	@Test
	public void connectsOpensTheHardwareAndDisconnects() {
		assertTrue(connect(manager, heard));
		assertEquals(true, heard.get(0));
		int regId = manager.registerCanIds(new int[] { 0x7E8 }, new Frames());
		// A frame goes to the registration while connected, so the read after disconnecting shows
		// the bus keeps no data for it.
		bus.sendFrame(0x7E8, new int[] { 1 });

		manager.deInitServiceConnection();

		assertFalse(manager.isBoundToService());
		// Exactly one unbind: deInitServiceConnection releases the binding that connect made.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertArrayEquals(new int[] { ErrorCodes.ERROR_CODE_NO_DATA_AVAILABLE }, bus.readCanId(regId, 0x7E8));
	}

	@Test
	public void connectingAgainAfterDisconnectingOpensTheHardwareAgain() {
		connect(manager, heard);
		manager.deInitServiceConnection();
		// Detaching before reconnecting makes the second open fail, so the statuses read true and
		// then false.
		bus.setAttached(false);

		assertTrue(connect(manager, heard));
		assertEquals(Arrays.asList(true, false), heard);
		assertEquals(-101, manager.registerCanIds(new int[] { 0x7E8 }, new Frames()));
		manager.deInitServiceConnection();
		// No broadcast receivers may remain on the application after disconnecting, even when the
		// open failed.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void callsBeforeConnectingAndWithNoAdapterAttachedFail() throws Exception {
		// Before any connection, calls answer -103. readCanId returns data, so it throws instead,
		// and the code is taken from the exception.
		assertEquals(-103, manager.registerCanIds(new int[] { 0x7E8 }, new Frames()));
		assertEquals(-103, invalidOperationCode(() -> manager.readCanId(1, 0x7E8)));

		// With the adapter detached, the connection still binds but the open status is false.
		// Every call then answers -101, even for registration id 1, which was never made.
		bus.setAttached(false);
		connect(manager, heard);
		assertEquals(false, heard.get(0));
		assertEquals(-101, manager.registerCanIds(new int[] { 0x7E8 }, new Frames()));
		assertEquals(-101, manager.removeCanIdsFromRegList(1, new int[] { 0x7E8 }));
		assertEquals(-101, invalidOperationCode(() -> manager.readSelectedProtocol()));
	}

	@Test
	public void monitorsRegisteredFrames() throws Exception {
		connect(manager, heard);
		Frames frames = new Frames();

		int regId = manager.registerCanIds(new int[] { 0x7E8, 0x7E9 }, frames);
		sendUntilHeard(frames, 0x7E8, 0x03, 0x41, 0x0D, 0x32);
		assertArrayEquals(new int[] { 0x03, 0x41, 0x0D, 0x32 }, manager.readCanId(regId, 0x7E8));
		// Add, remove and deregister each answer 1 on success, and an id added to a live
		// registration reaches the same listener.
		assertEquals(1, manager.addNewCanIdsToRegList(regId, new int[] { 0x100 }));
		sendUntilHeard(frames, 0x100, 0xAA);
		assertEquals(1, manager.removeCanIdsFromRegList(regId, new int[] { 0x100 }));
		assertEquals(1, manager.deRegisterCanIds(regId));
	}

	@Test
	public void eachListenerHearsOnlyItsRegisteredIds() throws Exception {
		connect(manager, heard);
		Frames engine = new Frames();
		Frames gearbox = new Frames();
		manager.registerCanIds(new int[] { 0x7E8 }, engine);
		manager.registerCanIds(new int[] { 0x7E9 }, gearbox);

		// 0x123 belongs to neither registration. Comparing sets checks that neither listener heard
		// it or the other's id, whatever the order or repeats.
		bus.sendFrame(0x123, new int[] { 9 });
		sendUntilHeard(engine, 0x7E8, 1);
		sendUntilHeard(gearbox, 0x7E9, 2);
		assertEquals(Collections.singleton("7e8 [1]"), new HashSet<>(engine.heard));
		assertEquals(Collections.singleton("7e9 [2]"), new HashSet<>(gearbox.heard));
	}

	@Test
	public void aOneElementReplyIsThrownAsItsErrorCode() {
		connect(manager, heard);
		int regId = manager.registerCanIds(new int[] { 0x7E8 }, new Frames());

		// Nothing was sent to 0x7E8, so the service's answer is the one-element no-data array, and
		// readCanId throws it as a code instead of returning it as a frame.
		assertEquals(ErrorCodes.ERROR_CODE_NO_DATA_AVAILABLE, invalidOperationCode(() -> manager.readCanId(regId, 0x7E8)));
	}

	@Test
	public void aListenerKeepsHearingItsOtherRegistrationAfterOneIsDeregistered() throws Exception {
		connect(manager, heard);
		Frames frames = new Frames();
		int first = manager.registerCanIds(new int[] { 0x7E8 }, frames);
		// The same listener backs two registrations, and deregistering the first must not stop
		// delivery for the second.
		manager.registerCanIds(new int[] { 0x7E9 }, frames);
		sendUntilHeard(frames, 0x7E8, 1);

		manager.deRegisterCanIds(first);
		sendUntilHeard(frames, 0x7E9, 2);
	}

	@Test
	public void nothingIsDeliveredAfterDeregistering() throws Exception {
		connect(manager, heard);
		Frames frames = new Frames();
		int regId = manager.registerCanIds(new int[] { 0x7E8 }, frames);
		sendUntilHeard(frames, 0x7E8, 1);

		manager.deRegisterCanIds(regId);
		// The first pause lets anything already queued arrive before counting. The second leaves
		// time for a wrongly delivered frame to show up.
		Thread.sleep(200);
		int before = frames.heard.size();
		bus.sendFrame(0x7E8, new int[] { 2 });
		Thread.sleep(100);
		assertEquals(before, frames.heard.size());
	}

	@Test
	public void aFramePushedAsTheReportThreadFindsItsQueueEmptyIsDelivered() throws Exception {
		Frames frames = new Frames();
		// The report thread is driven directly, with no service. The frame is pushed just as the
		// thread finds its queue empty and goes to wait, and it must still be delivered.
		CANDataReportThread reportThread = new CANDataReportThread(frames);

		pushBeforeItWaits(reportThread, () -> reportThread.pushDataToQueue(new CanData(0x7E8, new int[] { 1 }, 0, 1)));
		eventually("the frame", () -> frames.heard.contains("7e8 [1]"));
		// Stops the thread so it does not outlive the test.
		reportThread.stopThread();
	}

	@Test
	public void readsAdapterInformation() throws Exception {
		// Adapter details are set before connecting and must come back unchanged through the
		// manager.
		bus.getStnDevice().setSerialNumber("110012345678");
		bus.getStnDevice().setProtocol("ISO 15765-4 (CAN 11/500)");
		connect(manager, heard);

		assertEquals("110012345678", manager.getDeviceSerialNumber());
		assertEquals("ISO 15765-4 (CAN 11/500)", manager.readSelectedProtocol());
	}
}
