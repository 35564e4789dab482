// Stand-in for the AdMob SDK's AdSize (not served by any registry here).
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
