// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.awt.Font;
import java.awt.image.BufferedImage;

import org.afree.chart.plot.XYPlot;
import org.jfree.chart.JFreeChart;

public class AFreeChart extends JFreeChart {

	public AFreeChart(String title, Font titleFont, XYPlot plot, boolean createLegend) {
		super(title, titleFont, plot, createLegend);
	}

	/** Renders the chart at the area's size and puts its pixels on the canvas. */
	public void draw(Canvas canvas, Rect area) {
		BufferedImage image = createBufferedImage(area.width(), area.height());
		int[] pixels = image.getRGB(0, 0, area.width(), area.height(), null, 0, area.width());
		Bitmap bitmap = Bitmap.createBitmap(pixels, area.width(), area.height(), Bitmap.Config.ARGB_8888);
		canvas.drawBitmap(bitmap, area.left, area.top, null);
	}
}
