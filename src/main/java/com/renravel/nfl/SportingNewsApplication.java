/*
 * Application subclass that sets the loading-screen activity class when it is constructed. On
 * creation it builds push options from the "Notifications" config map, starts the push library
 * with them and registers the broadcast receiver for push events.
 */
package com.renravel.nfl;

import android.util.Log;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.RenravelActivityBase;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.nfl.util.PushBroadcastReceiver;

import java.util.HashMap;

public class SportingNewsApplication extends RenravelApplicationBase {

	public SportingNewsApplication() {
		// Set in the constructor, so the static loading class is in place before any activity
		// starts.
		RenravelActivityBase.LOADING_CLASS = LoadingScreenActivity.class;
	}
	
	@Override
	public void onCreate() {
		// The base class's onCreate runs before the config map is read.
		super.onCreate();
		
		// configure push notifications from the "Notifications" settings
		AirshipConfigOptions options = new AirshipConfigOptions();
		HashMap<?, ?> config = ConfigManager.getInstance().hashmapForKey("Notifications");
		// The unboxing cast means this entry must be present and Boolean, or a
		// NullPointerException or ClassCastException is thrown.
		boolean inprod = (Boolean) config.get("InProduction");
		options.iapEnabled = false;
		options.inProduction = inprod;
		// Each option calls toString on its config entry, so every one of these keys must be
		// present.
		options.productionAppKey = config.get("ProductionKey").toString();
		options.productionAppSecret = config.get("ProductionSecret").toString();
		options.developmentAppKey = config.get("DebugKey").toString();
		options.developmentAppSecret = config.get("DebugSecret").toString();
		options.c2dmSender = config.get("C2dmSender").toString();		
		options.transport = config.get("Transport").toString();
		
		
		Log.d(getClass().getName(), "Configuring push, " +
				"inProd? " + inprod + ", " +
				"prod key:" + options.productionAppKey + ", " +
				"debug key: " + options.developmentAppKey);

        // takeOff runs only after every option is set, and the intent receiver is registered after
        // takeOff.
        UAirship.takeOff(this, options);
        
        // register implementation class to receive notification events
        PushManager.shared().setIntentReceiver(PushBroadcastReceiver.class);
	}
	
}
