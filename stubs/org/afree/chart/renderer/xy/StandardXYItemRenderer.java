// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.chart.renderer.xy;

import java.awt.BasicStroke;

public class StandardXYItemRenderer extends org.jfree.chart.renderer.xy.StandardXYItemRenderer implements XYItemRenderer {

	public void setSeriesStroke(int series, float width) {
		setSeriesStroke(series, new BasicStroke(width));
	}
}
