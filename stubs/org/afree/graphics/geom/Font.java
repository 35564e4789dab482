// Stand-in for AFreeChart (not served by any registry here): hands the work on to JFreeChart.
package org.afree.graphics.geom;

import android.graphics.Typeface;

public class Font extends java.awt.Font {

	/** Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC have AWT's style values. */
	public Font(Typeface typeface, int style, int size) {
		super(typeface == Typeface.MONOSPACE ? MONOSPACED : typeface == Typeface.SERIF ? SERIF : SANS_SERIF, style, size);
	}
}
