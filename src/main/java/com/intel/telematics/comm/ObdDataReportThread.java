/*
 * Hands queued OBD readings, on a background thread, to an IReportObdData reporter, together with
 * the change listener fixed at construction. Producers call pushDataToQueue, which enqueues and
 * notifies; run polls in arrival order and waits on a shared lock while the queue is empty, until
 * stopThread clears the flag and interrupts it.
 */
package com.intel.telematics.comm;

import java.util.concurrent.ConcurrentLinkedQueue;

class ObdDataReportThread extends Thread {

	/**
	 * Does the delivery of each reading, so the thread itself only queues and dispatches.
	 */
	interface IReportObdData 
	{
		void reportData(ObdData obdData, IOBDDataChangeListener obdDataChangeListener);
	}
	
	private IReportObdData mIReportObdData;
	private ConcurrentLinkedQueue<ObdData> mRxDataQueue;
	private volatile boolean isThreadRunning=false;
	private IOBDDataChangeListener mObdDataChangeListener;
	private Object waitLock=new Object(); 
	
	ObdDataReportThread(IReportObdData iReportObdData,IOBDDataChangeListener iobdDataChangeListener) 
	{
	    mIReportObdData=iReportObdData;
		mObdDataChangeListener=iobdDataChangeListener;
		mRxDataQueue = new ConcurrentLinkedQueue<ObdData>();
	}

	public IOBDDataChangeListener getAssociatedCallBack()
	{
		return mObdDataChangeListener;
	}
	
	public boolean isRunning() 
	{
		return isThreadRunning;
	}
	
	public void stopThread() 
	{
		if(isThreadRunning)
		{
			isThreadRunning=false;
			this.interrupt();
		}
	}

	public void pushDataToQueue(ObdData obdData)
	{
		if(obdData!=null)
		{
			if(mRxDataQueue==null)
			{
				mRxDataQueue = new ConcurrentLinkedQueue<ObdData>();
			}
			mRxDataQueue.add(obdData);
			synchronized (waitLock) {
			waitLock.notify();	
			}
		}
	}
	
	@Override
	public void start() 
	{
		isThreadRunning=true;
		super.start();
	}
	
	@Override
	public void run()
	{
	     ObdData obdData ;
		while(isThreadRunning)
		{
			obdData=mRxDataQueue.poll();
			if(obdData!=null)
			{
			    mIReportObdData.reportData(obdData,mObdDataChangeListener);
			}
			else
			{
			    try 
			    {
				    synchronized (waitLock) {
					// Re-checked under the lock, so a reading pushed between the poll and this
					// block keeps the thread from waiting.
					if(mRxDataQueue.isEmpty())
						waitLock.wait();
					}
			    } 
			    catch (InterruptedException e)
			    {
				    e.printStackTrace();
			    }
			}
		}
	}
	
}
