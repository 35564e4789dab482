/*
 * Holds the route table name, the three GPS interval choices in milliseconds and the map zoom.
 * GET_GPS_TIMMING is the one mutable value, and it is shared across the app.
 */
package com.appspot.gpslogger.free;

/**
 * 定数クラス
 *
 */
public class Const {
	/**
	 * 走行ログテーブル名
	 */
	public static final String ROUTE_LOG_TABLE_NAME = "route_log";
	/**
	 * GPS取得間隔(ms)
	 */
	public static final int HIGH_GPS_TIMMING = 1000;
	public static final int MIDDLE_GPS_TIMMING = 5000;
	public static final int LOW_GPS_TIMMING = 30000;
	/**
	 * 現在のGPS取得間隔(ms)。MainActivityが設定から読み込む。
	 */
	public static int GET_GPS_TIMMING = MIDDLE_GPS_TIMMING;
	/**
	 * 地図のズームレベル
	 */
	public static final int ZOOM = 15;
}
