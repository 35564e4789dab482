// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.chart.renderer.xy;

public interface XYItemRenderer extends org.jfree.chart.renderer.xy.XYItemRenderer {

	/** Draws the series with a line of the given width. */
	void setSeriesStroke(int series, float width);
}
