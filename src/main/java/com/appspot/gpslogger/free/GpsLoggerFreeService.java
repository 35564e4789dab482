/*
 * Runs in the background and records GPS fixes into the route log table under one route number.
 * onCreate subscribes the service to each location provider enabled at that moment, at the
 * interval held in Const.GET_GPS_TIMMING, and creates the DataAccess. onStart then sets the route
 * number from the starting intent. Each fix that passes the filters in onLocationChanged is
 * written through the DataAccess, which is opened and closed around that single insert. Bound
 * clients get a binder whose getService returns this same instance, and onDestroy unsubscribes and
 * closes the database.
 */
package com.appspot.gpslogger.free;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;

/**
 * サービスクラス
 *
 */
public class GpsLoggerFreeService extends Service implements LocationListener {

	public static final String ACTION = "GpsLoggerFreeService Log Service"; 
	
	/**
	 * Route number that stored fixes are filed under; it stays null until onStart runs, and fixes
	 * that arrive before then are not stored.
	 */
	public Integer currentRouteNo = null;
	/**
	 * Coordinates of the last stored fix, used to skip a repeat at the same spot; both are -1
	 * until the first fix is stored.
	 */
	private double preLon = -1;
	private double preLat = -1;
	private DataAccess db = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		LocationManager locationManager;
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) returns only providers enabled now, so a provider enabled later is
		// not subscribed by this instance.
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			// The interval is read once here, so a new value of Const.GET_GPS_TIMMING takes effect
			// only when the service is next created.
			locationManager.requestLocationUpdates(provider, Const.GET_GPS_TIMMING, 0, this);
		}
		
		if (db == null) {
			db = new DataAccess(this);
		}
		
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		if (intent != null) {
			// A missing extra also gives 0, and so does a null intent, as when the system restarts
			// the service.
			currentRouteNo =  intent.getIntExtra("ROUTE_LOG_NO_EXTRA_ID", 0);
		}
		else {
			currentRouteNo = 0;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((LocationManager)getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		
		if (db != null) {
			db.close();
			db = null;
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new GpsLoggerFreeServiceBinder();
	}

	@Override
	public void onRebind(Intent intent) {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind instead of onBind when clients bind
		// again.
		return true;
	}
	
	public void schedule(long delay) {
		
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
		// A fix passes only if its longitude or latitude differs from the last stored one, so two
		// GPS fixes at the same point store one row.
		if ((preLon == location.getLongitude() && preLat == location.getLatitude()) == false) {
			// Fixes from providers other than GPS are dropped, even though every enabled provider
			// is subscribed.
			if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
					&& this.currentRouteNo != null
					&& location != null) {
				
				// These are updated before the insert, so a fix whose insert fails still counts as
				// the last position.
				preLon = location.getLongitude();
				preLat = location.getLatitude();
				
				try {
					if (db != null) {
						db.open(this);
						
						// Persistence position information.
						db.insertRouteLogTable(this, false, this.currentRouteNo, location);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				finally {
					if (db != null) {
						db.close();
					}				
				}
			}
			
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {	
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	class GpsLoggerFreeServiceBinder extends Binder {
		/**
		 * GpsLoggerFreeServiceクラスのオブジェクトを返す
		 * @return GpsLoggerFreeServiceクラスのオブジェクト
		 */
		GpsLoggerFreeService getService() {
			// Returns the running service itself, so a client bound in the same process can call
			// it and read currentRouteNo directly.
			return GpsLoggerFreeService.this;
		}
	}
}
