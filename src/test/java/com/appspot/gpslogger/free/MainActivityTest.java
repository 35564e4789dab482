/*
 * Exercises the main menu end to end under Robolectric. It covers enabling buttons from stored
 * logs and GPX files, starting logging on a new or continued route, the GPS-off prompt, GPX export
 * and import, the interval setting, and leaving. Every test registers a real service binder first.
 * The helpers click or answer a dialog and then run the main looper, so queued work settles before
 * the asserts.
 */
package com.appspot.gpslogger.free;

import static com.appspot.gpslogger.free.TestData.assertFix;
import static com.appspot.gpslogger.free.TestData.click;
import static com.appspot.gpslogger.free.TestData.context;
import static com.appspot.gpslogger.free.TestData.idle;
import static com.appspot.gpslogger.free.TestData.route;
import static com.appspot.gpslogger.free.TestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Export writes its GPX files into this folder on external storage, and a GPX file placed here
	 * is enough to enable import.
	 */
	private final File logDir = new File(Environment.getExternalStorageDirectory(), "GpsLoggerFree");

	@Before
	public void bindService() {
		// Registers the service's binder so that any bind made while a test runs gets connected.
		TestData.bindableService();
	}

	private static MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static MainActivity menu() {
		// Opens the menu the way the launcher does, using the package's launch intent.
		return open(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Answers Yes and waits for the worker thread to dismiss its progress dialog. */
	private static void answerYesAndWait() throws InterruptedException {
		answer(DialogInterface.BUTTON_POSITIVE);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls up to 500 times at 20 ms, about ten seconds in all. It runs the looper on each
		// pass so that main-thread work left by the export or import can take effect.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertFalse(progress.isShowing());
	}

	private static Intent nextService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** Asserts that logging started on the route: the service with it, then the live map. */
	private static void assertLogging(MainActivity menu, int routeNo) {
		Intent service = nextService();
		assertEquals(GpsLoggerFreeService.class.getName(), service.getComponent().getClassName());
		assertEquals(routeNo, service.getIntExtra("ROUTE_LOG_NO_EXTRA_ID", -1));
		Intent map = shadowOf(menu).getNextStartedActivity();
		assertEquals(MapMainView.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("storeCurrentMode", false));
		assertEquals(routeNo, map.getIntExtra("STORE_LOG_DATA_ID", -1));
		assertTrue(menu.isFinishing());
		// Clears the started-service record, so a later assertLogging in the same test reads the
		// next start rather than this one.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
	}

	@Test
	public void menuOpensFromTheLauncherAndEnablesExportAndImport() throws Exception {
		assertEquals(MainActivity.class.getName(), context().getPackageManager()
				.getLaunchIntentForPackage(context().getPackageName()).getComponent().getClassName());
		MainActivity menu = menu();
		// With no stored log and no GPX file, both buttons start disabled.
		assertFalse(menu.findViewById(R.id.button_data_export).isEnabled());
		assertFalse(menu.findViewById(R.id.button_data_inport).isEnabled());

		store(0, route(0));
		logDir.mkdirs();
		// One stored route plus one empty .gpx file are enough to enable export and import on a
		// freshly opened menu.
		new File(logDir, "a.gpx").createNewFile();
		menu = menu();
		assertTrue(menu.findViewById(R.id.button_data_export).isEnabled());
		assertTrue(menu.findViewById(R.id.button_data_inport).isEnabled());
	}

	@Test
	public void startLogsIntoRouteZeroOnAnEmptyStore() {
		MainActivity menu = menu();
		click(menu, R.id.button_start);
		// An empty store has no route maximum, so logging begins at route 0 without asking
		// anything.
		assertLogging(menu, 0);
	}

	@Test
	public void startAsksWhetherToContinueTheLastRoute() throws Exception {
		store(3, route(0));
		MainActivity menu = menu();
		click(menu, R.id.button_start);
		// With route 3 stored, Yes continues route 3. No starts route 4, one past the maximum.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertLogging(menu, 3);

		menu = menu();
		click(menu, R.id.button_start);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertLogging(menu, 4);
	}

	@Test
	public void startWithGpsOffOffersTheLocationSettings() {
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity menu = menu();
		click(menu, R.id.button_start);
		assertEquals(context().getString(R.string.gps_on_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The menu stays open while the GPS prompt is showing, and Yes opens the system location
		// settings.
		assertFalse(menu.isFinishing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
	}

	/** The export as the export chooser asks for it: MainActivity opened with the routes, then Yes. */
	private static void export(Integer... routeNos) throws InterruptedException {
		// Opening the menu with route numbers in the extra makes it show the export confirmation,
		// which Yes then accepts.
		open(new Intent(context(), MainActivity.class)
				.putIntegerArrayListExtra("STORE_LOG_DATA_ID", new ArrayList<Integer>(Arrays.asList(routeNos))));
		answerYesAndWait();
	}

	@Test
	public void exportWritesOneGpxFileARoute() throws Exception {
		store(0, route(0));
		store(1, route(1));
		store(2, route(2));
		export(0, 2);

		String[] files = logDir.list();
		Arrays.sort(files);
		// There is one file per exported route. The loop assumes that sorted file names put route
		// 0's file first, so file i is checked against route 2*i.
		assertEquals(2, files.length);
		for (int i = 0; i < 2; i++) {
			String gpx = new String(Files.readAllBytes(new File(logDir, files[i]).toPath()), "UTF-8");
			assertTrue(gpx.startsWith("<?xml"));
			assertTrue(gpx.endsWith("</gpx>"));
			for (Location fix : route(2 * i)) {
				// Each fix must appear as a trkpt whose lat and lon match Java's default text for
				// a double.
				assertTrue(gpx.contains("<trkpt lat=\"" + fix.getLatitude() + "\" lon=\"" + fix.getLongitude() + "\">"));
			}
		}
	}

	@Test
	public void importReplacesTheStoredLogsWithTheExportedFiles() throws Exception {
		store(0, route(0));
		export(0);
		// Route 1 is stored only after the export. Import, which replaces the stored logs, must
		// therefore leave route 1 gone.
		store(1, route(1));

		MainActivity menu = menu();
		click(menu, R.id.button_data_inport);
		answerYesAndWait();

		DataAccess data = new DataAccess(context());
		Location[] imported = data.getLocationLogData(context(), 0);
		// The single exported file brings back route 0's three fixes with every stored field
		// intact.
		assertEquals(3, imported.length);
		for (int i = 0; i < 3; i++) {
			assertFix(route(0)[i], imported[i]);
		}
		assertNull(data.getLocationLogData(context(), 1));
	}

	@Test
	public void settingSavesTheIntervalForTheNextStart() {
		MainActivity menu = menu();
		click(menu, R.id.button_setting);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 2 in the setting list must be saved as the 30000 ms interval, as the asserts below
		// check.
		shadowOf(dialog).clickOnItem(2);
		answer(DialogInterface.BUTTON_POSITIVE);

		// Resetting the shared static to the middle interval proves that the next menu reloads the
		// saved choice instead of keeping the old value.
		Const.GET_GPS_TIMMING = Const.MIDDLE_GPS_TIMMING;
		menu();
		assertEquals(Const.LOW_GPS_TIMMING, Const.GET_GPS_TIMMING);
		Robolectric.buildService(GpsLoggerFreeService.class).create();
		LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		List<LocationRequest> requests = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER);
		// A newly created service must request GPS updates at the saved 30000 ms interval.
		assertEquals(Const.LOW_GPS_TIMMING, requests.get(requests.size() - 1).getIntervalMillis());
	}

	@Test
	public void endFinishesTheMenuAndTheMapReturnsToIt() {
		MainActivity menu = menu();
		click(menu, R.id.button_end);
		// End finishes the menu. The map's return button starts the menu again and finishes the
		// map.
		assertTrue(menu.isFinishing());

		MapMainView map = Robolectric.buildActivity(MapMainView.class).setup().get();
		click(map, R.id.returnButton);
		assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}
}
