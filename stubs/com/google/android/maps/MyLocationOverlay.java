// Stand-in for the Google Maps v1 add-on's MyLocationOverlay (not served by any registry here):
// there is no compass to switch.
package com.google.android.maps;

public class MyLocationOverlay {

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
