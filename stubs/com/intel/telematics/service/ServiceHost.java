// Stand-in for the telematics service, which is another program: the host's part, which declares a
// stand-in for its intent action and hands its binder to bindService inside Robolectric.
package com.intel.telematics.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.IBinder;

final class ServiceHost {

	private ServiceHost() {
	}

	/** onServiceConnected then runs when the main looper idles. */
	static void install(Application app, String action, IBinder service) {
		ComponentName component = new ComponentName(app.getPackageName(), service.getClass().getName());
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
		shadowOf(app).setComponentNameAndServiceForBindService(component, service);
	}
}
