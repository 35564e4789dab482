/*
 * Starts logging without the main screen. On creation the activity sends itself to the background,
 * starts GpsLoggerFreeService, registers a receiver for the service's ACTION and binds to the
 * service. The intent carries no route number, so the service's onStart files fixes under route 0.
 * Logging lasts only as long as this activity, because onDestroy unbinds, unregisters the receiver
 * and stops the service.
 */
package com.appspot.gpslogger.free;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 外部からサービスを開始するアクティビティー
 * 
 *
 */
public class GpsLoggerFreeStartService extends Activity {

	private final GpsLoggerFreeReceiver	receiver = new GpsLoggerFreeReceiver();
	GpsLoggerFreeService gpsLoggerFreeService;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Once binding completes, this replaces the instance created in startService with the
			// one the system runs.
			gpsLoggerFreeService = ((GpsLoggerFreeService.GpsLoggerFreeServiceBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			gpsLoggerFreeService = null;
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService();
	}

	public void startService() {
		gpsLoggerFreeService = new GpsLoggerFreeService();
		gpsLoggerFreeService.schedule(1000*60);
		
		// Move task to background.
		moveTaskToBack(true);
		
		// Start GpsLoggerFreeService.
		Intent intent = new Intent(this, GpsLoggerFreeService.class);
		
		// The intent has no ROUTE_LOG_NO_EXTRA_ID extra, so the service falls back to route 0.
		startService(intent);
		IntentFilter filter = new IntentFilter(GpsLoggerFreeService.ACTION); 
		registerReceiver(receiver,filter);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		unbindService(serviceConnection);
		// The binding left by this final call is the one onDestroy releases.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unbindService(serviceConnection);
		unregisterReceiver(receiver);
		stopService(new Intent(this, GpsLoggerFreeService.class));
	}
	
	private class GpsLoggerFreeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
		
	}
	
}
