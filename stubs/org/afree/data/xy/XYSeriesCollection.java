// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.data.xy;

public class XYSeriesCollection extends org.jfree.data.xy.XYSeriesCollection implements IntervalXYDataset {

	public XYSeriesCollection(XYSeries series) {
		super(series);
	}
}
