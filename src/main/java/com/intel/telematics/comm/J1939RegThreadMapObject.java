/*
 * Pairs one report thread with the registration IDs that feed it, so several registrations can
 * share one listener's thread, and stops the thread when its last ID is removed.
 */
package com.intel.telematics.comm;

import java.util.ArrayList;

public class J1939RegThreadMapObject
{
    private J1939DataReportThread mReportThread;
    private ArrayList<Integer> mappedRegistrations;
    public void stopReportThread()
    {
        if(mReportThread!=null)
        {
            mReportThread.stopThread();
        }
    }
    public J1939DataReportThread getReportThread()
    {
        return mReportThread;
    }
    public void setReportThread(J1939DataReportThread reportThread)
    {
        this.mReportThread = reportThread;
    }

    public void addToMappedRegistrations(int registrationId)
    {
        if(mappedRegistrations==null)
        {
            mappedRegistrations = new ArrayList<Integer>();
        }
        mappedRegistrations.add(registrationId);
    }

    public void removeMappedRegistration(int registrationId)
    {
        if(mappedRegistrations!=null)
        {
            // An already empty list returns early, so only the removal that empties the list stops
            // the thread.
            if(mappedRegistrations.isEmpty())
            {
                return;
            }
            // The cast makes this remove by value, not by index.
            mappedRegistrations.remove((Integer)registrationId);
            if(mappedRegistrations.isEmpty())
            {
                stopReportThread();
            }
        }
    }
}
