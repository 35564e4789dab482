// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.chart.axis;

public class NumberAxis extends org.jfree.chart.axis.NumberAxis implements ValueAxis {

	public NumberAxis(String label) {
		super(label);
	}
}
