// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.chart.plot;

public final class PlotOrientation {

	public static final org.jfree.chart.plot.PlotOrientation VERTICAL = org.jfree.chart.plot.PlotOrientation.VERTICAL;
}
