package com.intel.telematics.comm;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.telematics.aidl.IItaJ1939Comm;
import com.intel.telematics.aidl.IJ1939CallBack;
import com.intel.telematics.exception.InvalidOperationException;
import com.intel.telematics.utils.ErrorCodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Client-side manager for the J1939 service. It opens the hardware once the service connects, and
 * it passes samples from the single binder callback to one report thread per listener.
 */
public class J1939CommManager extends BaseCommManager {


    private String tag = J1939CommManager.class.getSimpleName();
    private IItaJ1939Comm mService;
    private boolean mIsHwOpened = false;
    /**
     * Keyed by the registration ID the service returns. If one listener registers several times,
     * several IDs map to the same object and share one report thread.
     */
    private Hashtable<Integer, J1939RegThreadMapObject> mRegThreadMap;

    /**
     * @param context - host Application context for using internally
     */

    public J1939CommManager(Context context) {
        super(context);
    }

    /**
     * @param pgnList         - an int array specifying the pgns list need to register.
     * @param j1939DataLister - an Oject of IJ1939DataLister subclass used to report  all the data
     *                        belongs to pgnList. Host application will implement the abstract methods of
     *                        this interface to get J1939 data
     * @return positive, negative or zero value. a. Positive value means registration is Done
     *         successfully. b. zero value or Negetive value means registration failed.
     *         A positive value is taken as key and a thread for reporting the J1939 data belongs to pgnList
     *         will be created
     */

    public int registerPgnList(int[] pgnList, IJ1939DataListner j1939DataLister) {
        // Return codes used across this class: -103 when no service is bound, -101 when the
        // hardware is not open, and -104 when the remote call throws.
        if (mService != null) {
            if (!mIsHwOpened) {
                return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
            }
            int regStatus;
            try {
                // Every registration passes the same callback. The registration ID sent back with
                // each sample is what routes that sample to a listener.
                regStatus = mService.registerPgnList(pgnList, mJ1939callback);
                if (regStatus <= 0) {
                    return regStatus;
                }
                if (mRegThreadMap == null) {
                    mRegThreadMap = new Hashtable<Integer, J1939RegThreadMapObject>();
                }

                Collection<J1939RegThreadMapObject> values = mRegThreadMap.values();
                J1939RegThreadMapObject newMapObject = null;
                // An entry whose listener equals this one is reused, so all of a listener's data
                // arrives in order on one thread.
                for (J1939RegThreadMapObject mapObject : values) {
                    if (mapObject.getReportThread().getAssociatedCallBack().equals(j1939DataLister))// Listner already there,
                    // so thread also should be available.
                    {
                        newMapObject = mapObject;
                        break;
                    }
                }
                // The thread is created here but not started. It starts on the first sample for
                // one of its registrations.
                if (newMapObject == null) {
                    newMapObject = new J1939RegThreadMapObject();
                    J1939DataReportThread reportThread = new J1939DataReportThread(j1939DataLister);
                    newMapObject.setReportThread(reportThread);
                }

                newMapObject.addToMappedRegistrations(regStatus);
                mRegThreadMap.put(regStatus, newMapObject);
                return regStatus;
            } catch (RemoteException e) {
                e.printStackTrace();
                return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
            }
        }
        return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
    }

    /**
     * Called on a binder thread. It only enqueues, so listener callbacks run on the report thread
     * instead.
     */
    private IJ1939CallBack mJ1939callback = new IJ1939CallBack.Stub() {

        @Override
        public synchronized void receiveJ1939Data(int pgn, int[] data, int src, int priority, int registID, long timeStamp)
                throws RemoteException {

            // Samples whose registration ID is not in the map are dropped.
            J1939RegThreadMapObject mapObject = mRegThreadMap == null ? null : mRegThreadMap.get(registID);
            if (mapObject != null) {
                // The report thread is started on the first sample for any of its registrations.
                if (!mapObject.getReportThread().isRunning()) {
                    mapObject.getReportThread().start();
                }
                J1939Data j1939Data = new J1939Data(pgn, data, src, priority, timeStamp,
                        registID);
                mapObject.getReportThread().pushDataToQueue(j1939Data);
            }
        }

        @Override
        public int getClientProcessId() throws RemoteException {
            int processId = android.os.Process.myPid();
            Log.i(tag, "Package Name-->" + getContext().getPackageName()
                    + " and process id--->" + processId);
            return processId;
        }
    };

    /**
     * Deregisters every PGN registration held by this manager.
     */

    @Override
    protected final void doDeInitServiceTasks() {
        // Deregisters every known ID. Each ID with status 1 is removed from the map, and its
        // thread stops once its last ID is gone.
        if (mRegThreadMap != null) {
            Set<Integer> regIDCollection = mRegThreadMap.keySet();
            if (regIDCollection != null) {
                // iterate over a copy, deRegisterPgnList removes entries from the map
                Iterator<Integer> iterator = new ArrayList<Integer>(regIDCollection).iterator();
                while (iterator.hasNext()) {
                    J1939CommManager.this
                            .deRegisterPgnList(iterator.next());
                }
            }
        }

    }

    /**
     * @param registartionID inorder to stop reveing j1939 data under that registration ID, User
     *                       can pass the same Id and stop receving J1939 data
     * @return if this operation is success returns Sucess code or Negetive value or zero indicates
     *         failure
     */

    public int deRegisterPgnList(int registartionID) {
        if (mService != null) {
            if (!mIsHwOpened) {
                return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
            }

            try {
                int sts = mService.deRegisterpgnList(registartionID);
                // Only a status of 1 drops the local entry. Any other status leaves the map and
                // the thread unchanged.
                if (sts == 1) {
                    J1939RegThreadMapObject mapObj = mRegThreadMap.remove(registartionID);
                    mapObj.removeMappedRegistration(registartionID);
                }
                return sts;

            } catch (RemoteException e) {
                e.printStackTrace();
                return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
            }
        }
        return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
    }

    /**
     * @param registartionID
     * @param pgnToBeReadOnce
     * @return an Array containing requested pgn data
     */

    public int[] readPgn(int registartionID, int pgnToBeReadOnce)
            throws InvalidOperationException {
        if (mService != null) {
            if (!mIsHwOpened) {
                throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
            }

            try {
                int[] data = mService.readPgn(registartionID, pgnToBeReadOnce);
                if (data != null) {
                    // A single-element reply carries an error code rather than data. It is thrown
                    // after narrowing to a byte. A null reply is returned as null, and an empty one
                    // as a message with no data bytes.
                    if (data.length == 1) {
                        byte errorCode = (byte) data[data.length - 1];
                        throw new InvalidOperationException(errorCode);
                    }
                }
                return data;
            } catch (RemoteException e) {
                Log.i(tag, "-> ******* Reading the pgns*****, An Exception occured");
                e.printStackTrace();
                // Unlike the other checks, a failed remote call gives null rather than an
                // exception.
                return null;
            }

        }
        throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED);
    }

    /**
     * @param registartionID
     * @param oldPgns        (Array of pgn to be removed)
     * @return the result reported by the service, or a negative error code
     */

    public int removePgnFromRegList(int registartionID,
                                    int[] oldPgns) {
        if (mService != null) {
            if (!mIsHwOpened) {
                return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
            }

            try {
                return mService.removePgnFromRegList(registartionID, oldPgns);
            } catch (RemoteException e) {
                Log.i(tag, "-> ******* Removing the  the regPgns*****, An Exception occured");
                e.printStackTrace();
                return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
            }

        }
        return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;

    }

    /**
     * @param registartionID
     * @param newPgnList
     * @return the result reported by the service, or a negative error code
     */

    public int addNewPgnToRegList(int registartionID, int[] newPgnList) {
        if (mService != null) {
            if (!mIsHwOpened) {
                return ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED;
            }

            try {
                return mService.addNewPgnToRegList(registartionID, newPgnList);
            } catch (RemoteException e) {
                Log.i(tag, "-> ******* Addingthe  the newregPgnsList*****, An Exception occured");
                e.printStackTrace();
                return ErrorCodes.ERROR_CODE_REMOTE_INVOCATION_ERROR;
            }
        }
        return ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED;
    }

    /**
     * @return the device serial number, or null if it could not be read.
     */

    public String getDeviceSerialNumber() throws InvalidOperationException {
        if (mService != null) {
            if (!mIsHwOpened) {
                throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
            }
            try {
                // Sends the command string through the service and decodes the reply bytes with
                // the platform default charset. The result is null when there is no reply or the
                // call fails.
                byte[] serial = mService.sendSTNCommand("STSN\r");
                if (serial != null) {
                    return new String(serial);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;

        }
        throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED);

    }

    /**
     * @return the protocol currently selected by the device, or null if it could not be read.
     */


    public String readSelectedProtocol() throws InvalidOperationException {
        if (mService != null) {
            try {
                if (!mIsHwOpened) {
                    throw new InvalidOperationException(ErrorCodes.ERROR_CODE_HW_NOT_INITIALIZED);
                }
                byte[] proto = mService.sendSTNCommand("ATDP\r");
                if (proto != null) {
                    // An empty reply is treated like no reply and yields null.
                    if (proto.length != 0) {
                        return new String(proto);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;

        }
        throw new InvalidOperationException(ErrorCodes.ERROR_CODE_SERVICE_NOT_INITIALIZED);
    }

    @Override
    protected final void onCommServiceConnected(ComponentName name, IBinder iBinder) {
        Log.i(tag, "Service connected");
        // With a null binder, any earlier proxy is kept; a new one has not opened the hardware yet.
        if (iBinder != null) {
            mService = IItaJ1939Comm.Stub.asInterface(iBinder);
            mIsHwOpened = false;
        }
        if (mService != null) {
            setIsBound(true);
        }
        // Runs on every connection. The status listener is told the result even when binding did
        // not succeed.
        requestHwOpen();
    }

    private void requestHwOpen() {
        try {
            if (isBoundToService()) {
                // The hardware is opened only while the flag is false. A failed open leaves it
                // false, so the next connection tries again.
                if (mService != null && !mIsHwOpened)
                {
                    mIsHwOpened = mService.openJ1939();
                }
                Log.i(tag, "HW open status->*************" + mIsHwOpened);
            } else {
                Log.i(tag, "HW open failed->*************Config null, define config while connecting");
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        IHardwareStatusListener hardwareStatusListener = getCallback();
        if (hardwareStatusListener != null) {
            hardwareStatusListener.onHardwareOpenStatus(mIsHwOpened);
        }
    }


    @Override
    protected void onCommServiceDisConnected(ComponentName name) {
        Log.i(tag, "Service disconnected");
    }


    @Override
    protected void onHwStateChanged(HwState currentState) {
    }

    @Override
    protected final String getServiceActionName() {
        // Action string that identifies the J1939 service.
        return J1939_SERVICE_ACTION;
    }
}
