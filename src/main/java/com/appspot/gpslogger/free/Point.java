package com.appspot.gpslogger.free;

/**
 * Class Point GPSログの位置データ
 *
 */
public class Point {
	/**
	 * 緯度
	 */
	double lat;
	/**
	 * 経度
	 */
	double lon;
}
