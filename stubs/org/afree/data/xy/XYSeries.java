// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.data.xy;

public class XYSeries extends org.jfree.data.xy.XYSeries {

	public XYSeries(String key) {
		super(key);
	}
}
