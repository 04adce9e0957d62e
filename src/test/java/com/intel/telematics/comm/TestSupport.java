/*
 * Helpers for Robolectric tests of the comm managers. connect must run first, because
 * restartService replays a restart on the connection that the binding left in the app's shadow.
 * Waits on report threads, pushBeforeItWaits among them, rest on eventually: a bounded poll that
 * fails the test rather than letting it hang.
 */
package com.intel.telematics.comm;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.intel.telematics.exception.InvalidOperationException;

import org.junit.function.ThrowingRunnable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Connects a manager as an app does, restarts the service as Android does, reads the code that a
 * call throws, and waits with a bound for what report threads deliver.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Binds; onServiceConnected runs when the main looper idles. Each open status is added to heard. */
	static boolean connect(BaseCommManager manager, List<Boolean> heard) {
		boolean bound = manager.initServiceConnection(heard::add);
		// Runs the tasks already posted to the main looper; without this, heard could still be
		// empty when connect returns.
		shadowOf(Looper.getMainLooper()).idle();
		return bound;
	}

	/** What Android does when the service's process dies and a new one starts: the connection hears both. */
	static void restartService(Application app, IBinder restarted) {
		// With no binding, get(0) throws; with several, only the first one hears the restart.
		ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
		ComponentName component = new ComponentName(app, restarted.getClass());
		connection.onServiceDisconnected(component);
		connection.onServiceConnected(component, restarted);
	}

	/**
	 * Starts a report thread while holding its wait lock, so that it finds its queue empty and is held
	 * before it waits, and pushes then: a push that comes between the two must still be delivered.
	 */
	static void pushBeforeItWaits(Thread reportThread, Runnable push) throws Exception {
		Field waitLock = reportThread.getClass().getDeclaredField("waitLock");
		waitLock.setAccessible(true);
		// While this monitor is held, the thread stops as it tries to take the same lock, and Java
		// reports that as BLOCKED rather than WAITING, which is the state the next line waits for.
		synchronized (waitLock.get(reportThread)) {
			reportThread.start();
			eventually("the report thread to find its queue empty", () -> reportThread.getState() == Thread.State.BLOCKED);
			push.run();
		}
	}

	static byte invalidOperationCode(ThrowingRunnable call) {
		return assertThrows(InvalidOperationException.class, call).getErrorCode();
	}

	static void eventually(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only after the condition is false, so a condition that
			// already holds returns at once.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
