/*
 * Checks J1939CommManager against a J1939ServiceStandIn installed fresh for each test. It covers
 * the connection life cycle, and a restarted service being asked to open the hardware again. It
 * also covers the codes returned before connecting or with no adapter, routing of registered PGNs
 * to the right listeners, and reading messages back. It distinguishes a one-element reply, which
 * is thrown as an error code, from an empty one, which is returned as empty data. Delivery is
 * asynchronous, so tests wait on what a Messages listener recorded. Deregistration tests pause
 * before and after counting.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.intel.telematics.service.J1939ServiceStandIn;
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
public class J1939CommManagerTest {

	/**
	 * PGNs registered across the tests; 65262, sent in one test, is deliberately never registered.
	 */
	private static final int ENGINE_SPEED = 61444;
	private static final int VEHICLE_SPEED = 65265;

	/** Each message heard, as its PGN, source and data. */
	private static class Messages implements IJ1939DataListner {
		/**
		 * Copy-on-write, because the test thread polls it while callbacks append from the
		 * delivering thread.
		 */
		final List<String> heard = new CopyOnWriteArrayList<>();

		@Override
		public void onJ1939DataReceived(int pgn, int[] data, int sourceId, int destinationId, int priority, long timestamp) {
			// The source is recorded in decimal, so data {2} from 0x17 on PGN 65265 becomes "65265
			// from 23 [2]".
			heard.add(pgn + " from " + sourceId + " " + Arrays.toString(data));
		}
	}

	private Application app;
	private J1939ServiceStandIn bus;
	private J1939CommManager manager;
	/**
	 * Open statuses reported by each connect, or restart, in order.
	 */
	private final List<Boolean> heard = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A new service is installed before the manager is made, so no registration or attached
		// flag carries over between tests.
		bus = J1939ServiceStandIn.install(app);
		manager = new J1939CommManager(app);
	}

	/** Sends the message once and waits until the listener hears it. */
	private void sendUntilHeard(Messages messages, int pgn, int src, int... data) throws InterruptedException {
		// Built as Messages records it. src is the first trailing int and only the rest are data,
		// so sendUntilHeard(m, ENGINE_SPEED, 0x00, 1) sends {1} from source 0.
		String message = pgn + " from " + src + " " + Arrays.toString(data);
		bus.sendMessage(pgn, data, src, 3);
		eventually(message, () -> messages.heard.contains(message));
	}

	@Test
	public void connectsOpensTheHardwareAndDisconnects() {
		assertTrue(connect(manager, heard));
		assertEquals(true, heard.get(0));
		int regId = manager.registerPgnList(new int[] { ENGINE_SPEED }, new Messages());
		// A message is sent while registered, so the read after disconnecting shows the bus keeps
		// no data for the registration.
		bus.sendMessage(ENGINE_SPEED, new int[] { 1 }, 0, 3);

		manager.deInitServiceConnection();

		assertFalse(manager.isBoundToService());
		// Exactly one unbind, releasing the binding connect made.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertArrayEquals(new int[] { ErrorCodes.ERROR_CODE_NO_DATA_AVAILABLE }, bus.readPgn(regId, ENGINE_SPEED));
	}

	@Test
	public void aRestartedServiceIsAskedToOpenTheHardware() {
		connect(manager, heard);
		// A new, detached instance replaces the bound one. The manager must ask it to open the
		// hardware, so the statuses read true from the first service and false from the restarted
		// one.
		J1939ServiceStandIn restarted = new J1939ServiceStandIn();
		restarted.setAttached(false);

		restartService(app, restarted);
		assertEquals(Arrays.asList(true, false), heard);
		// Calls after the restart see the restarted service's missing adapter and answer -101.
		assertEquals(-101, manager.registerPgnList(new int[] { ENGINE_SPEED }, new Messages()));
	}

	@Test
	public void callsBeforeConnectingAndWithNoAdapterAttachedFail() throws Exception {
		// Before any connection, calls answer -103. readPgn throws instead, and the code is taken
		// from the exception.
		assertEquals(-103, manager.registerPgnList(new int[] { ENGINE_SPEED }, new Messages()));
		assertEquals(-103, invalidOperationCode(() -> manager.readPgn(1, ENGINE_SPEED)));

		// Detached adapter: the open status is false and calls answer -101, including
		// addNewPgnToRegList on registration 1, which was never made, and the thrown serial-number
		// read.
		bus.setAttached(false);
		connect(manager, heard);
		assertEquals(false, heard.get(0));
		assertEquals(-101, manager.registerPgnList(new int[] { ENGINE_SPEED }, new Messages()));
		assertEquals(-101, manager.addNewPgnToRegList(1, new int[] { VEHICLE_SPEED }));
		assertEquals(-101, invalidOperationCode(() -> manager.getDeviceSerialNumber()));
	}

	@Test
	public void monitorsRegisteredPgns() throws Exception {
		connect(manager, heard);
		Messages messages = new Messages();

		int regId = manager.registerPgnList(new int[] { ENGINE_SPEED }, messages);
		// Source 0x00 with data F0 7D 7D 40 1F; readPgn then returns only the five data bytes.
		sendUntilHeard(messages, ENGINE_SPEED, 0x00, 0xF0, 0x7D, 0x7D, 0x40, 0x1F);
		assertArrayEquals(new int[] { 0xF0, 0x7D, 0x7D, 0x40, 0x1F }, manager.readPgn(regId, ENGINE_SPEED));
		// Adding a PGN to a live registration answers 1 and routes it to the same listener, as do
		// remove and deregister below.
		assertEquals(1, manager.addNewPgnToRegList(regId, new int[] { VEHICLE_SPEED }));
		sendUntilHeard(messages, VEHICLE_SPEED, 0x17, 0x00, 0x20, 0x1C);
		assertEquals(1, manager.removePgnFromRegList(regId, new int[] { VEHICLE_SPEED }));
		assertEquals(1, manager.deRegisterPgnList(regId));
	}

	@Test
	public void eachListenerHearsOnlyItsRegisteredPgns() throws Exception {
		connect(manager, heard);
		Messages engine = new Messages();
		Messages cluster = new Messages();
		manager.registerPgnList(new int[] { ENGINE_SPEED }, engine);
		manager.registerPgnList(new int[] { VEHICLE_SPEED }, cluster);

		// 65262 belongs to neither listener. The cluster's record shows source 0x17 as 23, and the
		// set comparison ignores order and repeats.
		bus.sendMessage(65262, new int[] { 9 }, 0, 6);
		sendUntilHeard(engine, ENGINE_SPEED, 0x00, 1);
		sendUntilHeard(cluster, VEHICLE_SPEED, 0x17, 2);
		assertEquals(Collections.singleton(ENGINE_SPEED + " from 0 [1]"), new HashSet<>(engine.heard));
		assertEquals(Collections.singleton(VEHICLE_SPEED + " from 23 [2]"), new HashSet<>(cluster.heard));
	}

	@Test
	public void aOneElementReplyIsThrownAsItsErrorCodeAndAnEmptyOneIsEmptyData() throws Exception {
		connect(manager, heard);
		int regId = manager.registerPgnList(new int[] { ENGINE_SPEED }, new Messages());

		// No message has arrived yet, so the service's one-element no-data reply is thrown as its
		// code.
		assertEquals(ErrorCodes.ERROR_CODE_NO_DATA_AVAILABLE, invalidOperationCode(() -> manager.readPgn(regId, ENGINE_SPEED)));
		// readPgn is called right after sending, with no wait, and must return an empty array.
		// Only a one-element reply is read as a code.
		bus.sendMessage(ENGINE_SPEED, new int[0], 0, 3);
		assertArrayEquals(new int[0], manager.readPgn(regId, ENGINE_SPEED));
	}

	@Test
	public void aListenerKeepsHearingItsOtherRegistrationAfterOneIsDeregistered() throws Exception {
		connect(manager, heard);
		Messages messages = new Messages();
		int first = manager.registerPgnList(new int[] { ENGINE_SPEED }, messages);
		// The same listener backs two registrations, and deregistering the first must not stop
		// delivery for the second.
		manager.registerPgnList(new int[] { VEHICLE_SPEED }, messages);
		sendUntilHeard(messages, ENGINE_SPEED, 0x00, 1);

		manager.deRegisterPgnList(first);
		sendUntilHeard(messages, VEHICLE_SPEED, 0x17, 2);
	}

	@Test
	public void nothingIsDeliveredAfterDeregistering() throws Exception {
		connect(manager, heard);
		Messages messages = new Messages();
		int regId = manager.registerPgnList(new int[] { ENGINE_SPEED }, messages);
		sendUntilHeard(messages, ENGINE_SPEED, 0x00, 1);

		manager.deRegisterPgnList(regId);
		// The first pause lets queued messages arrive before counting. The second leaves time for
		// a wrongly delivered message to appear.
		Thread.sleep(200);
		int before = messages.heard.size();
		bus.sendMessage(ENGINE_SPEED, new int[] { 2 }, 0, 3);
		Thread.sleep(100);
		assertEquals(before, messages.heard.size());
	}

	@Test
	public void aMessagePushedAsTheReportThreadFindsItsQueueEmptyIsDelivered() throws Exception {
		Messages messages = new Messages();
		// Drives the report thread with no service. A message pushed just as the thread finds its
		// queue empty must still be delivered, and stopThread ends the thread afterwards.
		J1939DataReportThread reportThread = new J1939DataReportThread(messages);

		pushBeforeItWaits(reportThread, () -> reportThread.pushDataToQueue(new J1939Data(ENGINE_SPEED, new int[] { 1 }, 0, 3, 0, 1)));
		eventually("the message", () -> messages.heard.contains(ENGINE_SPEED + " from 0 [1]"));
		reportThread.stopThread();
	}

	@Test
	public void readsAdapterInformation() throws Exception {
		// Values set before connecting must come back unchanged through the manager.
		bus.getStnDevice().setSerialNumber("110012345678");
		bus.getStnDevice().setProtocol("SAE J1939 (CAN 29/250)");
		connect(manager, heard);

		assertEquals("110012345678", manager.getDeviceSerialNumber());
		assertEquals("SAE J1939 (CAN 29/250)", manager.readSelectedProtocol());
	}
}
