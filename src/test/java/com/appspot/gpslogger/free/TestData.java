package com.appspot.gpslogger.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Fixes and stored routes for the tests, and what Android does around the app.
 */
public class TestData {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static Location fix(String provider, double lat, double lon, float speed, double altitude, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setAltitude(altitude);
		location.setAccuracy(5f);
		location.setTime(time);
		// Android hands on fixes no closer in elapsed time than the interval asked for.
		location.setElapsedRealtimeNanos(time * 1000000L);
		return location;
	}

	/** Three moving GPS fixes about a kilometre apart; each route starts at its own time and place. */
	public static Location[] route(int routeNo) {
		long start = 1700000000000L + routeNo * 3600000L;
		return new Location[] { fix("gps", 35.1 + routeNo, 136.9, 10f, 10, start),
				fix("gps", 35.11 + routeNo, 136.9, 5f, 20, start + 600000L),
				fix("gps", 35.12 + routeNo, 136.91, 2f, 30, start + 1200000L) };
	}

	public static void store(int routeNo, Location... fixes) throws IOException {
		DataAccess data = new DataAccess(context());
		for (Location fix : fixes) {
			data.insertRouteLogTable(context(), false, routeNo, fix);
		}
		data.close();
	}

	public static void assertFix(Location expected, Location actual) {
		assertEquals(expected.getProvider(), actual.getProvider());
		assertEquals(expected.getLatitude(), actual.getLatitude(), 0);
		assertEquals(expected.getLongitude(), actual.getLongitude(), 0);
		assertEquals(expected.getAltitude(), actual.getAltitude(), 0);
		assertEquals(expected.getSpeed(), actual.getSpeed(), 0);
		assertEquals(expected.getAccuracy(), actual.getAccuracy(), 0);
		assertEquals(expected.getTime(), actual.getTime());
	}

	/** As Android does, hands binders of GpsLoggerFreeService to the activities that bind it. */
	public static GpsLoggerFreeService bindableService() {
		GpsLoggerFreeService service = Robolectric.buildService(GpsLoggerFreeService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context(), GpsLoggerFreeService.class), service.onBind(null));
		return service;
	}

	/** Clicks the view as a user does: it must be shown and enabled. */
	public static void click(Activity activity, int id) {
		shadowOf((View) activity.findViewById(id)).checkedPerformClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
