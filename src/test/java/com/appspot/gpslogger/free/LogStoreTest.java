/*
 * Checks how fixes reach the route_log table. The logging service stores GPS fixes under the route
 * number taken from its start intent. DataAccess keys each route's start time on its first row,
 * orders routes by number and wipes the table when asked.
 */
package com.appspot.gpslogger.free;

import static com.appspot.gpslogger.free.TestData.assertFix;
import static com.appspot.gpslogger.free.TestData.context;
import static com.appspot.gpslogger.free.TestData.fix;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogStoreTest {

	@Test
	public void serviceStoresEachNewGpsFixUnderItsRoute() {
		ShadowLocationManager locationManager = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
		// Enabling the network provider lets its fix below be delivered. The count of two then
		// shows that the service stores neither that fix nor the stationary GPS one.
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ServiceController<GpsLoggerFreeService> service = Robolectric.buildService(GpsLoggerFreeService.class,
				new Intent(context(), GpsLoggerFreeService.class).putExtra("ROUTE_LOG_NO_EXTRA_ID", 2)).create().startCommand(0, 1);

		// Two moving GPS fixes, ten minutes apart. The second one's accuracy is raised from 5 to
		// 8, so the round trip proves accuracy is stored per fix.
		Location first = fix("gps", 35.170694, 136.881637, 3.5f, 12.5, 1700000000000L);
		Location second = fix("gps", 35.171, 136.882, 4.25f, 14, 1700000600000L);
		second.setAccuracy(8f);
		locationManager.simulateLocation(first);
		locationManager.simulateLocation(second);
		// A zero-speed GPS fix and a network fix follow, and only the first two fixes may come
		// back.
		locationManager.simulateLocation(fix("gps", 35.171, 136.882, 0f, 14, 1700001200000L));
		locationManager.simulateLocation(fix("network", 35.2, 136.9, 1f, 0, 1700001800000L));
		TestData.idle();

		Location[] stored = new DataAccess(context()).getLocationLogData(context(), 2);
		assertEquals(2, stored.length);
		assertFix(first, stored[0]);
		assertFix(second, stored[1]);

		service.destroy();
		// Destroying the service must remove its GPS update request.
		assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void storeRules() throws Exception {
		DataAccess data = new DataAccess(context());
		// MAX over an empty table is SQL NULL, which getMaxValue returns as null.
		assertNull(data.getMaxValue(context(), Const.ROUTE_LOG_TABLE_NAME, "route_no", "Integer"));

		// A route's first fix names it, even when a later fix carries an earlier time.
		data.insertRouteLogTable(context(), false, 1, fix("gps", 35, 136, 1f, 0, 5000L));
		data.insertRouteLogTable(context(), false, 0, fix("gps", 35, 136, 1f, 0, 3000L));
		data.insertRouteLogTable(context(), false, 0, fix("gps", 35, 136, 1f, 0, 1000L));
		List<Object[]> logList = data.getLogNoList(context());
		assertEquals(2, logList.size());
		// Route 0's time is 3000, taken from its first row by _id, and not the smaller 1000
		// inserted later. Rows come back ordered by route number, so route 0 precedes route 1 even
		// though route 1 was stored first.
		assertArrayEquals(new Object[] { 0L, 3000L }, logList.get(0));
		assertArrayEquals(new Object[] { 1L, 5000L }, logList.get(1));
		// The "Integer" type makes the maximum a boxed Integer, so it equals the int 1.
		assertEquals(1, data.getMaxValue(context(), Const.ROUTE_LOG_TABLE_NAME, "route_no", "Integer"));

		// The import flag empties the store before its fix.
		data.insertRouteLogTable(context(), true, 0, fix("gps", 36, 137, 1f, 0, 7000L));
		// The init flag deleted every row before inserting. Route 1 therefore has no rows and
		// gives null rather than an empty array, and route 0 holds only the new fix.
		assertNull(data.getLocationLogData(context(), 1));
		assertEquals(1, data.getLocationLogData(context(), 0).length);
		data.close();
	}
}
