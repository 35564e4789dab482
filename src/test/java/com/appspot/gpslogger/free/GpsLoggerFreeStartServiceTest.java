/*
 * Checks that GpsLoggerFreeStartService is an exported activity that another app can launch. While
 * it lives, it starts and binds GpsLoggerFreeService. When it is destroyed, it unbinds and stops
 * that service.
 */
package com.appspot.gpslogger.free;

import static com.appspot.gpslogger.free.TestData.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GpsLoggerFreeStartServiceTest {

	@Test
	public void anotherAppStartsLoggingThroughTheActivity() throws Exception {
		ComponentName component = new ComponentName("com.appspot.gpslogger.free", "com.appspot.gpslogger.free.GpsLoggerFreeStartService");
		assertTrue(context().getPackageManager().getActivityInfo(component, 0).exported);
		// Registers a real service binder so that the activity's bind call gets connected under
		// Robolectric.
		TestData.bindableService();
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

		ActivityController<GpsLoggerFreeStartService> controller = Robolectric.buildActivity(
				GpsLoggerFreeStartService.class, new Intent().setComponent(component)).setup();
		// setup() runs create, start and resume, so by this point the service must have been
		// started and exactly one connection bound.
		assertEquals(GpsLoggerFreeService.class.getName(), application.getNextStartedService().getComponent().getClassName());
		assertEquals(1, application.getBoundServiceConnections().size());

		controller.destroy();
		// Destroying the activity must release its one binding and issue a stop for the same
		// service class.
		assertEquals(0, application.getBoundServiceConnections().size());
		assertEquals(GpsLoggerFreeService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
	}
}
