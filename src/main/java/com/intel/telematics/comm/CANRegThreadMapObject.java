/*
 * Ties one report thread to the registration ids whose frames it delivers, and stops the thread
 * when the last of those ids is removed.
 */
package com.intel.telematics.comm;

import java.util.ArrayList;

public class CANRegThreadMapObject {

	private CANDataReportThread mReportThread;
	private ArrayList<Integer> mappedRegistrations;
	
	public CANRegThreadMapObject() {
	}
	
	public void stopReportThread()
	{
		if(mReportThread!=null)
			mReportThread.stopThread();
	}

	public CANDataReportThread getReportThread() {
		return mReportThread;
	}

	public void setReportThread(CANDataReportThread mReportThread) {
		this.mReportThread = mReportThread;
	}

	public void addToMappedRegistrations(int registration) {
		if(mappedRegistrations==null){
			mappedRegistrations = new ArrayList<Integer>();
		}
		mappedRegistrations.add(registration);
	}

	/**
	 * Stops the thread only if the list becomes empty after this removal. With {7}, removing 7
	 * stops it; removing 9 leaves {7} and the thread keeps running.
	 */
	public void removeMappedRegistration(int registration) {
		if(mappedRegistrations!=null){
			if(mappedRegistrations.isEmpty()){
				return;
			}
			mappedRegistrations.remove(Integer.valueOf(registration));
			if(mappedRegistrations.isEmpty()){
				stopReportThread();
			}
		}
	}

}
