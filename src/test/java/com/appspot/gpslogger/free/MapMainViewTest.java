/*
 * Checks both map modes. Review mode draws a stored route as a polyline once the page reports it
 * has loaded. Live mode follows each location update with speed, altitude and a map move. A
 * WebView shadow records every loadUrl, so the JavaScript calls the activity sends can be compared
 * as plain strings.
 */
package com.appspot.gpslogger.free;

import static com.appspot.gpslogger.free.TestData.click;
import static com.appspot.gpslogger.free.TestData.context;
import static com.appspot.gpslogger.free.TestData.fix;
import static com.appspot.gpslogger.free.TestData.idle;
import static com.appspot.gpslogger.free.TestData.route;
import static com.appspot.gpslogger.free.TestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapMainViewTest.RecordingWebView.class)
public class MapMainViewTest {

	/** Keeps every URL that the page is given, JavaScript calls included. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		final List<String> urls = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			urls.add(url);
			// Passing the call on to the stock shadow keeps its last-loaded URL correct for the
			// live-map test.
			super.loadUrl(url);
		}
	}

	private static String text(MapMainView map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void savedRouteIsDrawnOnceThePageHasLoaded() throws Exception {
		Location[] fixes = route(0);
		store(0, fixes);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(menu, R.id.button_mapview);
		MapMainView map = Robolectric.buildActivity(MapMainView.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) map.findViewById(R.id.webview);
		RecordingWebView page = Shadow.extract(webView);

		// Robolectric loads no real page, so the test fires the page-finished callback itself. The
		// last two URLs recorded after it are the drawing calls.
		page.getWebViewClient().onPageFinished(webView, "file:///android_asset/mapgamen.html");
		List<String> calls = page.urls.subList(page.urls.size() - 2, page.urls.size());
		// Three fixes give two segments, and each segment lists both of its ends. The middle fix
		// therefore appears twice, in the order 0,1,1,2.
		String lats = fixes[0].getLatitude() + "," + fixes[1].getLatitude() + "," + fixes[1].getLatitude() + "," + fixes[2].getLatitude();
		String lons = fixes[0].getLongitude() + "," + fixes[1].getLongitude() + "," + fixes[1].getLongitude() + "," + fixes[2].getLongitude();
		assertEquals("javascript:putPolyLine('" + lats + "','" + lons + "', '#FF0000');", calls.get(0));
		assertEquals("javascript:dispPoly();", calls.get(1));
		// The label is "Log:" plus the route number plus the same name that DataAccess builds from
		// the first fix's time.
		assertEquals("Log:0 GpsLoggerFree" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(fixes[0].getTime())),
				text(map, R.id.text_current_lognam));
	}

	@Test
	public void liveMapFollowsEachLocationUpdate() {
		ActivityController<MapMainView> controller = Robolectric.buildActivity(MapMainView.class,
				new Intent(context(), MapMainView.class).putExtra("STORE_LOG_DATA_ID", 0)).setup();
		MapMainView map = controller.get();
		WebView webView = (WebView) map.findViewById(R.id.webview);
		// Live mode shows "Logging:" and the route number before any fix arrives.
		assertEquals("Logging:0", text(map, R.id.text_current_lognam));

		ShadowLocationManager locationManager = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
		locationManager.simulateLocation(fix("gps", 35.25, 136.75, 10f, 42.5, 1700000000000L));
		idle();
		// A speed of 10 m/s is shown as 36 km/h (10 × 3.6), and an altitude of 42.5 m is printed
		// unchanged.
		assertEquals("Speed: 36km/h", text(map, R.id.text_speed));
		assertEquals("Altitude: 42.5m", text(map, R.id.text_altitude));
		// The live map moves to the fix, passing latitude and longitude as quoted strings and true
		// as the third argument.
		assertEquals("javascript:moveMap('35.25','136.75', true);", shadowOf(webView).getLastLoadedUrl());

		controller.destroy();
		// Destroying the live map must drop its GPS update request.
		assertTrue(locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}
}
