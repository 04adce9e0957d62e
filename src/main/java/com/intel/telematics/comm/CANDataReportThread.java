/*
 * Delivers queued CAN frames to one listener on its own thread, off the binder thread. Producers
 * call pushDataToQueue, which appends to a concurrent queue and then notifies waitLock. run polls
 * until the queue is empty, then waits on waitLock. stopThread clears the running flag and
 * interrupts the wait so the loop ends.
 */
package com.intel.telematics.comm;

import java.util.concurrent.ConcurrentLinkedQueue;

public class CANDataReportThread extends Thread {
	
	private ConcurrentLinkedQueue<CanData> mRxDataQueue;
	/**
	 * Volatile because the worker reads it while other threads write it.
	 */
	private volatile boolean isThreadRunning = false;
	private ICANDataListner mCanDataChangeListener;
	private Object waitLock = new Object();

	CANDataReportThread(ICANDataListner canDataListener) {
		this.mCanDataChangeListener = canDataListener;
		mRxDataQueue = new ConcurrentLinkedQueue<CanData>();
	}

	public ICANDataListner getAssociatedCallBack() {
		return mCanDataChangeListener;
	}

	public boolean isRunning() {
		return isThreadRunning;
	}
	
	public void stopThread()
	{
		if (isThreadRunning) {
			isThreadRunning = false;
			interrupt();
		}
	}

	public void pushDataToQueue(CanData canData) {
		if (canData == null) {
			return;
		}
		if (mRxDataQueue == null) {
			mRxDataQueue = new ConcurrentLinkedQueue<CanData>();
		}
		mRxDataQueue.add(canData);
		synchronized (waitLock) {
			waitLock.notify();
		}
	}

	@Override
	public void start() {
		// The flag is set before the thread starts, so run's loop does not exit on its first
		// check.
		isThreadRunning = true;
		super.start();
	}

	@Override
	public void run() {
		while (isThreadRunning) {
			CanData canData = mRxDataQueue.poll();
			if (canData != null) {
				if (null != mCanDataChangeListener) {
					mCanDataChangeListener.onCanDataReceived(canData.getData(),canData.getCanId(),canData.getRegistrationId(),canData.getTimeStamp());
				}
			} else {
				try {	
					synchronized (waitLock) {
						// Checking again under the lock prevents a missed wake-up: a frame added
						// earlier skips the wait, and a frame added later notifies only after this
						// thread is waiting.
						if (mRxDataQueue.isEmpty()) {
							waitLock.wait();
						}
					}
				} catch (InterruptedException e) {
					// An interrupt from stopThread ends up here; the loop condition is then false
					// and run returns.
					e.printStackTrace();
				}
			}
		}
	}
}
