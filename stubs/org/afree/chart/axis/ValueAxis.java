// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.chart.axis;

import java.awt.Font;

public interface ValueAxis {

	void setLabelFont(Font font);

	void setTickLabelFont(Font font);
}
