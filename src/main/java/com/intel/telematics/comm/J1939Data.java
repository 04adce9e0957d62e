package com.intel.telematics.comm;

import java.util.Arrays;

/**
 * One received J1939 sample, passed from the binder callback to a report thread.
 */
public  class J1939Data
{
    private int pgn;
    private int[] data;
    private int src;
    private int destn;
    private int priority;
    private long timeStamp;
    private int regId;

    /**
     * The data array is stored as given, not copied.
     */
    public J1939Data(int pgn, int[] data, int src,
                     int priority, long timeStamp, int regId)
    {
        this.pgn = pgn;
        this.data = data;
        this.src = src;
        this.priority = priority;
        this.timeStamp = timeStamp;
        this.regId = regId;
    }
    public int getPgn()
    {
        return pgn;
    }

    /**
     * To avoid passing the reference ,the array is copied by creating new instance and passed to
     * respective method which is requesting this information.
     */
    public int[] getData()
    {
        // Every call returns a fresh copy, so callers cannot change the stored array. Null data
        // stays null.
        if (data != null)
        {
            return Arrays.copyOf(data, data.length);
        }
        return null;
    }

    public int getSrc()
    {
        return src;
    }

    public int getPriority()
    {
        return priority;
    }
    public long getTimeStamp()
    {
        return timeStamp;
    }

    public int getRegId()
    {
        return regId;
    }
}
