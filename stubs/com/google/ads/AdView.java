// Stand-in for the AdMob SDK's AdView (not served by any registry here): a view that shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/** Requests nothing: no ad is shown. */
	public void loadAd(AdRequest request) {
	}
}
