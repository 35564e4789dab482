/*
 * Holds a log's name, time and creator text and its ordered locations, as returned by
 * Util.parseXmlLogFile.
 */
package com.appspot.gpslogger.free;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 *	位置情報を保存するためのオブジェクト
 * 
 *
 */
public class LocationLogAccess {

	String logName = null;
	String logTime = null;
	String creator = null;
	List<Location> locationList = new ArrayList<Location>();
}
