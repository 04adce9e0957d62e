/*
 * Holds one OBD reading: PID, mode, raw bytes, timestamp, registration ID and a flag telling
 * whether the data changed, all set once in the constructor.
 */
package com.intel.telematics.comm;

import java.util.Arrays;

public class ObdData
{
    private int pid;
    private char mode;
    private byte[] data;
    private long timeStamp;
    private int registrationId;
    private boolean isObdDataChanged;


    public ObdData(int pid, char mode, byte[] data,
                   long timeStamp, int registrationId, boolean isObdDataChanged)
    {
        this.pid = pid;
        this.mode = mode;
        // The caller's array is kept by reference, so later writes by the caller show through
        // here, while getData hands out copies.
        this.data = data;
        this.timeStamp = timeStamp;
        this.registrationId = registrationId;
        this.isObdDataChanged = isObdDataChanged;
    }

    public boolean isObdDataChanged()
    {
        return isObdDataChanged;
    }

    public int getPid()
    {
        return pid;
    }

    public char getMode()
    {
        return mode;
    }

    /**
     * Creating new instance and passed to respective method which is requesting this information.
     */
    public byte[] getData()
    {
        // A null array gives null; otherwise a copy of equal length, so callers cannot alter the
        // stored bytes.
        if (data != null)
        {
            return Arrays.copyOf(data, data.length);
        }
        return null;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public int getRegistrationId()
    {
        return registrationId;
    }


}
