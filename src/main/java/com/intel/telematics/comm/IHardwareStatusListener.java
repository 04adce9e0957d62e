/*
 * Receives false after a failed bind, otherwise the openCan result.
 */
package com.intel.telematics.comm;

public interface IHardwareStatusListener {
	void onHardwareOpenStatus(boolean status);

}
