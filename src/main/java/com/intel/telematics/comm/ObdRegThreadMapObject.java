/*
 * Tracks which registration IDs share one OBD report thread, and stops that thread when removing
 * an ID leaves none.
 */
package com.intel.telematics.comm;

import java.util.ArrayList;

class ObdRegThreadMapObject {
	private ArrayList<Integer> mappedRegistrations;

	private ObdDataReportThread mReportThread;

	public ObdDataReportThread getReportThread() {
		return mReportThread;
	}

	public void setReportThread(ObdDataReportThread mReportThread) {
		this.mReportThread = mReportThread;
	}

	public void stopReportThread() {
		if (mReportThread != null) {
			mReportThread.stopThread();
		}
	}

	public void addToMappedRegistrations(int registrationId) {
		if (mappedRegistrations == null) {
			mappedRegistrations = new ArrayList<Integer>();
		}
		mappedRegistrations.add(registrationId);
	}

	public void removeMappedRegistration(int registrationId) {
		if (mappedRegistrations != null) {
			// Removing from an already empty list does nothing, so stopReportThread runs only when
			// a removal empties it.
			if (mappedRegistrations.isEmpty()) {
				return;
			}
			// The Integer cast removes by value rather than by index.
			mappedRegistrations.remove((Integer) registrationId);
			if (mappedRegistrations.isEmpty()) {
				stopReportThread();
			}
		}
	}

}
