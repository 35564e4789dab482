/*
 * Drives both log choosers against three stored routes, numbered 0 to 2. The single-choice chooser
 * is reached from the map's reference button, and the multi-choice chooser from the menu's export
 * button. Each test checks what its chooser hands back.
 */
package com.appspot.gpslogger.free;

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
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogChooserTest {

	@Before
	public void storeRoutes() throws Exception {
		// Routes 0, 1 and 2 each get the three fixes of TestData.route, so both choosers list
		// exactly three entries.
		for (int routeNo = 0; routeNo < 3; routeNo++) {
			store(routeNo, route(routeNo));
		}
	}

	@Test
	public void referenceButtonReopensTheMapOnTheChosenLog() {
		MapMainView map = Robolectric.buildActivity(MapMainView.class,
				new Intent(context(), MapMainView.class).putExtra("storeCurrentMode", false)).setup().get();
		click(map, R.id.reference_button);
		ShadowActivity.IntentForResult chooser = shadowOf(map).getNextStartedActivityForResult();
		// The map asks for a result with request code 3. The result fed back below is matched to
		// the map by that code.
		assertEquals(3, chooser.requestCode);

		AlertDialogList list = Robolectric.buildActivity(AlertDialogList.class, chooser.intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context().getString(R.string.log_list_dialog_title), shadowOf(dialog).getTitle());
		assertEquals(3, shadowOf(dialog).getItems().length);
		// The expected id of 1 below relies on the entries being listed by route number. A single
		// tap finishes the chooser at once, with no confirm button.
		shadowOf(dialog).clickOnItem(1);
		assertTrue(list.isFinishing());

		// Feeds the chooser's result code and intent back to the map. The map must then reopen
		// itself in review mode (storeCurrentMode false) on the chosen route.
		shadowOf(map).receiveResult(chooser.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		Intent reopened = shadowOf(map).getNextStartedActivity();
		assertEquals(MapMainView.class.getName(), reopened.getComponent().getClassName());
		assertFalse(reopened.getBooleanExtra("storeCurrentMode", true));
		assertEquals(1, reopened.getIntExtra("STORE_LOG_DATA_ID", -1));
	}

	/** Export, the checked items, Yes: the chooser's way back to the menu. */
	private static Intent chooseForExport(int... items) {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(menu, R.id.button_data_export);
		AlertDialogMultiChoice choice = Robolectric.buildActivity(AlertDialogMultiChoice.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int item : items) {
			shadowOf(dialog).clickOnItem(item);
		}
		// Yes turns the ticks into a route list and restarts MainActivity. idle() runs the
		// main-thread work queued by the click before the asserts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(choice.isFinishing());
		Intent back = shadowOf(choice).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		return back;
	}

	@Test
	public void exportChooserHandsTheCheckedRoutesToTheMenu() {
		// Ticking entries 0 and 2 must yield routes [0, 2]. Opening the menu with that intent must
		// then raise the export confirmation dialog.
		Intent back = chooseForExport(0, 2);
		assertEquals(Arrays.asList(0, 2), back.getIntegerArrayListExtra("STORE_LOG_DATA_ID"));
		Robolectric.buildActivity(MainActivity.class, back).setup();
		assertEquals(context().getString(R.string.data_export_dialog_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Yes with no ticks sends no extra at all.
		back = chooseForExport();
		assertNull(back.getIntegerArrayListExtra("STORE_LOG_DATA_ID"));
		// Clearing the dialog record lets the null check prove that the menu shows no dialog when
		// nothing was ticked.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class, back).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
