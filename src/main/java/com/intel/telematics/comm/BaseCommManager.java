/*
 * Binds an Android client to a telematics service that is found by its intent action, and turns
 * the binding callbacks into hooks for subclasses. A subclass supplies the action name.
 * initServiceConnection resolves that action to exactly one service component, binds with
 * auto-create and, if the bind fails, reports false to the hardware status listener.
 * deInitServiceConnection runs the subclass teardown first, then unbinds and unregisters the
 * system-event receiver. mIsBound is shared state: the bind result sets it, subclasses set it
 * through setIsBound, and both a disconnect and a deinit clear it.
 */
package com.intel.telematics.comm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public abstract class BaseCommManager {

	private String tag = BaseCommManager.class.getSimpleName();
	/**
	 * Used to register the receiver, to bind and unbind, and to run the package query that
	 * resolves the service action.
	 */
	private Context mApplicationContext;
	/**
	 * Action strings that subclasses return from getServiceActionName to choose which service to
	 * bind.
	 */
	protected static final String OBD_SERVICE_ACTION = "com.intel.telematics.service.obd";
	protected static final String CAN_SERVICE_ACTION = "com.intel.telematics.service.can";
	protected static final String J1939_SERVICE_ACTION = "com.intel.telematics.service.j1939";
	private IHardwareStatusListener mHardwareStatusListener;
	public enum HwState {
		ON, OFF, WAKE, SLEEP;
	}
	enum HwType {
		SYS_HW_TYPE_GPS, SYS_HW_TYPE_BT, SYS_HW_TYPE_DATA_CONNECTIVITY, SYS_HW_TYPE_WIFI, SYS_HW_TYPE_HOTSPOT, HW_TYPE_SP_TELEMATICS;
	}
	
	/**
	 * The action that the system event receiver's intent filter matches.
	 */
	private static final String EXTRA_INTENT_ACTION_SYS_EVENT = "com.intel.telematics.powermanager.SYS_EVENT";
	private static final String EXTRA_INTENT_HW_TYPE = "extra_hw_type";
	private static final String EXTRA_INTENT_HW_STATE = "extra_hw_state";
	private SystemEventReceiver mReceiver;
	protected static final String POWER_MNGR_SERVICE_ACTION = "com.intel.telematics.service.powermngr";
	/**
	 * True after bindService succeeds or a subclass calls setIsBound(true); deinit and
	 * onServiceDisconnected set it back to false.
	 */
	private boolean mIsBound = false;

	/**
	 * The receiver is registered here, and again by initServiceConnection once
	 * deInitServiceConnection has unregistered it; it is unregistered only there, and only while bound.
	 */
	public BaseCommManager(Context context) {
		mApplicationContext = context;
		registerSystemEventReceiver();
	}
	
	/**
	 * Each call creates and registers a new receiver; a null mReceiver means none is registered,
	 * and initServiceConnection checks for that.
	 */
	private void registerSystemEventReceiver(){
		mReceiver =new SystemEventReceiver();
		IntentFilter filter = new IntentFilter(EXTRA_INTENT_ACTION_SYS_EVENT);
		mApplicationContext.registerReceiver(mReceiver,filter);
	}
	
	private class SystemEventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	protected abstract void onHwStateChanged(HwState hwState);
	/**
	 * Called from the binding callback with the real component and binder, or with both null on a
	 * new thread when initServiceConnection finds the service already bound.
	 */
	protected abstract void onCommServiceConnected(ComponentName comp,IBinder binder);
	protected abstract void onCommServiceDisConnected(ComponentName comp);
	/**
	 * Runs while the service is still bound, before unbindService, so the subclass can still make
	 * calls on the binder.
	 */
	protected abstract void doDeInitServiceTasks();
	/**
	 * Returning null makes initServiceConnection return false without binding and without
	 * notifying the listener.
	 */
	protected abstract String getServiceActionName();


	public boolean isBoundToService() {
		return mIsBound;
	}

	/**
	 * Teardown happens only while bound. mReceiver is nulled so the next initServiceConnection
	 * registers a new receiver. mIsBound is cleared either way.
	 */
	public void deInitServiceConnection() {
		if(isBoundToService()){
				doDeInitServiceTasks();
				mApplicationContext.unbindService(mServiceConnection);
				mApplicationContext.unregisterReceiver(mReceiver);
				mReceiver = null;
		}
		mIsBound = false;
	}

	/**
	 * The listener is stored even when the service is already bound. In that case the method
	 * returns true and replays onCommServiceConnected(null, null) so the subclass reports its
	 * state again. If bindService returns false or throws, the exception is caught, mIsBound stays
	 * false and the listener receives onHardwareOpenStatus(false).
	 */
	public boolean initServiceConnection(IHardwareStatusListener callBack) {
		mHardwareStatusListener = callBack;
		if(!isBoundToService()){
			try {
				String action = getServiceActionName();
				if(action==null){
					return false;
				}
				Intent intent = new Intent(); 
				intent.setAction(action);
				if(mApplicationContext==null){
					Log.i(tag, "Context null");
					return false;
				}
				if(mReceiver == null){
					registerSystemEventReceiver();
				}
				// The implicit action is turned into an explicit component before binding; the
				// bind result becomes the bound flag.
				mIsBound = mApplicationContext.bindService(createExplicitFromImplicitIntent(mApplicationContext, intent), mServiceConnection, Context.BIND_AUTO_CREATE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			new Thread(new Runnable() {
				public void run() {
					onCommServiceConnected(null, null);
				}
			}).start();
		}
		// This runs for a failed bind or an exception above; a null action or a null context has
		// already returned without notifying.
		if(mIsBound == false && callBack != null)
		{
			callBack.onHardwareOpenStatus(false);
		}
		return mIsBound;
	}

	/**
	 * On disconnect the subclass hook runs first and the flag is cleared afterwards, so the next
	 * initServiceConnection binds again.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName comp, IBinder binder) {
			onCommServiceConnected(comp,binder);
		}
		public void onServiceDisconnected(ComponentName comp) {
			onCommServiceDisConnected(comp);
			mIsBound=false;
		}
	};
	/**
	 * Returns null unless exactly one service matches. For example, if two packages declare the
	 * CAN action, the list size is 2 and the result is null. The copy keeps the action and adds
	 * the resolved component.
	 */
	private Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
	    PackageManager pm = context.getPackageManager();
	    List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
	    
	    if (resolveInfo == null ) { 
	        return null; 
	    }
	    if (resolveInfo.size() != 1)  { 
	        return null; 
	    }
	        
	    ResolveInfo serviceInfo = resolveInfo.get(0); 
	    String packageName = serviceInfo.serviceInfo.packageName; 
	    String className = serviceInfo.serviceInfo.name; 
	    ComponentName component = new ComponentName(packageName, className); 
	    Intent explicitIntent = new Intent(implicitIntent); 
	    explicitIntent.setComponent(component);
	    return explicitIntent;
	}
	public void setIsBound(boolean isBound) {
		mIsBound = isBound;
	}
	
	public Context getContext() {
		return mApplicationContext;
	}

	public IHardwareStatusListener getCallback() {
		return mHardwareStatusListener;
	}

}
