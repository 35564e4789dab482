/*
 * Tests the chart screen under Robolectric. The first test stores a route, opens ChartActivity on
 * it and checks that speed and altitude are plotted against distance, that the chart draws, and
 * that the return button opens the map for that route. The second opens the activity with no route
 * id. The third builds the chart view directly to check how a negative altitude is handled.
 */
package com.appspot.gpslogger.free.chart2;

import static com.appspot.gpslogger.free.TestData.click;
import static com.appspot.gpslogger.free.TestData.context;
import static com.appspot.gpslogger.free.TestData.fix;
import static com.appspot.gpslogger.free.TestData.route;
import static com.appspot.gpslogger.free.TestData.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;

import com.appspot.gpslogger.free.MapMainView;
import com.appspot.gpslogger.free.R;
import com.appspot.gpslogger.free.Util;
import com.appspot.gpslogger.free.chart.ChartActivity;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	@Test
	public void chartShowsSpeedAndAltitudeAndReturnsToTheMap() throws Exception {
		Location[] fixes = route(0);
		// The fixes are stored under id 0, the same id the intent passes as STORE_LOG_DATA_ID.
		store(0, fixes);
		ChartActivity activity = Robolectric.buildActivity(ChartActivity.class,
				new Intent(context(), ChartActivity.class).putExtra("STORE_LOG_DATA_ID", 0)).setup().get();
		OverlaidXYPlotView view = (OverlaidXYPlotView) activity.findViewById(R.id.chart_area);

		XYPlot plot = view.chart.getXYPlot();
		XYDataset speed = plot.getDataset(0);
		XYDataset altitude = plot.getDataset(2);
		// Altitude (dataset 2) is drawn against the second range axis, so its scale is separate
		// from speed's.
		assertSame(plot.getRangeAxis(1), plot.getRangeAxisForDataset(2));
		assertEquals(3, speed.getItemCount(0));
		assertEquals(3, altitude.getItemCount(0));
		// Each point sits at the distance travelled up to its fix.
		float distance = 0;
		for (int i = 0; i < 3; i++) {
			distance += i == 0 ? 0 : Util.getDistanceBetween(fixes[i - 1], fixes[i]);
			assertEquals(distance, speed.getXValue(0, i), 0);
			assertEquals(distance, altitude.getXValue(0, i), 0);
			// Location speed is in metres per second, and multiplying by 3.6 gives km/h; the
			// tolerance absorbs float rounding.
			assertEquals(fixes[i].getSpeed() * 3.6, speed.getYValue(0, i), 1e-4);
			assertEquals(fixes[i].getAltitude(), altitude.getYValue(0, i), 0);
		}

		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// A non-zero alpha at the centre pixel shows the chart drew something onto the blank
		// bitmap.
		assertNotEquals(0, Color.alpha(bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2)));

		click(activity, R.id.button_return);
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(MapMainView.class.getName(), map.getComponent().getClassName());
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(map.getBooleanExtra("storeCurrentMode", true));
		assertEquals(0, map.getIntExtra("STORE_LOG_DATA_ID", -1));
	}

	@Test
	public void chartOpensWithoutARoute() {
		ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
		click(activity, R.id.button_return);
		// The lookup default is 0, so the activity must put -1 explicitly when it was opened
		// without a route id.
		assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("STORE_LOG_DATA_ID", 0));
	}

	@Test
	public void negativeAltitudeIsLeftOffTheAltitudeLineOnly() {
		OverlaidXYPlotView view = new OverlaidXYPlotView(context(), null);
		view.setLocationLogArray(new Location[] { fix("gps", 35.1, 136.9, 1f, -3, 0L),
				fix("gps", 35.2, 136.9, 2f, 5, 1000L) });
		XYPlot plot = view.createChart().getXYPlot();
		assertEquals(2, plot.getDataset(0).getItemCount(0));
		// The fix at -3 m is kept in the speed data but dropped from the altitude data, leaving
		// only the 5 m point.
		assertEquals(1, plot.getDataset(2).getItemCount(0));
		assertEquals(5, plot.getDataset(2).getYValue(0, 0), 0);
	}
}
