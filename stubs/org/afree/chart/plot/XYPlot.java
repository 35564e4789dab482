// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.chart.plot;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;

public class XYPlot extends org.jfree.chart.plot.XYPlot {

	public XYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
		super(dataset, (org.jfree.chart.axis.ValueAxis) domainAxis, (org.jfree.chart.axis.ValueAxis) rangeAxis, renderer);
	}

	public void setRangeAxis(int index, ValueAxis axis) {
		super.setRangeAxis(index, (org.jfree.chart.axis.ValueAxis) axis);
	}

	@Override
	public XYItemRenderer getRenderer(int index) {
		return (XYItemRenderer) super.getRenderer(index);
	}
}
