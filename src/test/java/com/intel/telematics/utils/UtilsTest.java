/*
 * Checks Utils' hex conversions and its byte search on small inputs, including the cases where
 * byteToIntArray gives null.
 */
package com.intel.telematics.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void convertsHexTextAndFindsBytes() {
		assertEquals("1D4", Utils.toAsciiString("00314434"));
		assertArrayEquals(new int[] { 1, 10, 15, 8 }, Utils.byteToIntArray("1aF8".getBytes(), 4));
		// The test expects the int -1 to match the byte 0xFF, which sits at index 1.
		assertEquals(1, Utils.findIndexOf(new byte[] { 0x41, (byte) 0xFF, 0x0C }, -1));
		assertEquals(-1, Utils.findIndexOf(new byte[] { 0x41 }, 0x0C));
	}

	@Test
	public void byteToIntArrayKeepsOnlyTheHexDigitsAndGivesNullForShortDataOrNone() {
		// The length 3 counts the carriage return, which gives no digit.
		assertArrayEquals(new int[] { 1, 2 }, Utils.byteToIntArray("1\r2".getBytes(), 3));
		assertNull(Utils.byteToIntArray("1A".getBytes(), 4));
		assertNull(Utils.byteToIntArray("NO".getBytes(), 2));
	}
}
