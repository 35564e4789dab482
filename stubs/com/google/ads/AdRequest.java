// Stand-in for the AdMob SDK's AdRequest (not served by any registry here).
package com.google.ads;

public class AdRequest {
}
