/*
 * Delivers queued J1939 messages to one listener on a dedicated thread. Producers call
 * pushDataToQueue, which enqueues a message and wakes the thread, and run drains the queue in
 * arrival order, waiting on a lock while it is empty. The loop ends once stopThread clears the
 * running flag and interrupts the wait.
 */
package com.intel.telematics.comm;

import java.util.concurrent.ConcurrentLinkedQueue;

public class J1939DataReportThread extends Thread
{
    private IJ1939DataListner mJ1939DataListener;
    private ConcurrentLinkedQueue<J1939Data> mRxDataQueue;
    /**
     * Volatile so a stopThread call from another thread is seen by the loop; start sets it, so
     * isRunning is true as soon as start returns.
     */
    private volatile boolean isThreadRunning=false;
    private Object waitLock=new Object();

    J1939DataReportThread(IJ1939DataListner j1939DataListener)
    {
        mJ1939DataListener=j1939DataListener;
        mRxDataQueue = new ConcurrentLinkedQueue<J1939Data>();
    }

    public IJ1939DataListner getAssociatedCallBack()
    {
        return mJ1939DataListener;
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

    public void pushDataToQueue(J1939Data j1939Data){
        if(j1939Data!=null)
        {
            if(mRxDataQueue==null)
            {
                mRxDataQueue = new ConcurrentLinkedQueue<J1939Data>();
            }
            mRxDataQueue.add(j1939Data);
            // Notifying under the lock the loop waits on means the notify either wakes a waiting
            // thread or comes before the loop re-checks isEmpty.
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
        J1939Data j1939Data;
        while(isThreadRunning)
        {
            j1939Data=mRxDataQueue.poll();
            if(j1939Data!=null)
            {

                if(mJ1939DataListener!=null)
                {
                    mJ1939DataListener.onJ1939DataReceived( j1939Data.getPgn(), j1939Data.getData(),
                            j1939Data.getSrc(), j1939Data.getPriority(),  j1939Data.getRegId(),  j1939Data.getTimeStamp());
                }
            }
            else
            {
                try
                {
                    synchronized (waitLock) {
                        // Checked under the lock, so a message pushed after the poll but before
                        // this block is found here and the thread does not sleep on it.
                        if (mRxDataQueue.isEmpty()) {
                            waitLock.wait();
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt from stopThread lands here; the loop then sees the cleared flag
                    // and exits.
                    e.printStackTrace();
                }
            }
        }
    }
}
