package com.intel.telematics.comm;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.intel.telematics.exception.InvalidOperationException;

import org.junit.function.ThrowingRunnable;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Connects a manager as an app does, reads the code that a call throws, and waits with a bound for
 * what report threads deliver.
 */
final class TestSupport {

	private TestSupport() {
	}

	/** Binds; onServiceConnected runs when the main looper idles. Each open status is added to heard. */
	static boolean connect(BaseCommManager manager, List<Boolean> heard) {
		boolean bound = manager.initServiceConnection(heard::add);
		shadowOf(Looper.getMainLooper()).idle();
		return bound;
	}

	static byte invalidOperationCode(ThrowingRunnable call) {
		return assertThrows(InvalidOperationException.class, call).getErrorCode();
	}

	static void eventually(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}
}
