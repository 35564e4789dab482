// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.data.xy;

public interface IntervalXYDataset extends XYDataset, org.jfree.data.xy.IntervalXYDataset {
}
