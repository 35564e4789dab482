package com.appspot.gpslogger.free;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 走行ログのデータベースアクセス。open() opens the store for writing; the queries open it
 * themselves, and close() closes it until the next open or query.
 *
 */
public class DataAccess extends SQLiteOpenHelper {

	public DataAccess(Context context) {
		super(context, "GpsLoggerFree.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Const.ROUTE_LOG_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_no INTEGER, latitude REAL,"
				+ " longitude REAL, altitude REAL, speed REAL, accuracy REAL, provider TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 書き込み用に開く
	 * @param context
	 */
	public void open(Context context) {
		getWritableDatabase();
	}

	/**
	 * 位置情報を登録する
	 * @param context
	 * @param init		true: 登録前に全ログを削除する(インポートの最初の1件)
	 * @param routeNo	ルートNo
	 * @param location	位置情報
	 * @throws IOException	登録できなかった場合
	 */
	public void insertRouteLogTable(Context context, boolean init, int routeNo, Location location) throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		if (init) {
			db.delete(Const.ROUTE_LOG_TABLE_NAME, null, null);
		}
		ContentValues values = new ContentValues();
		values.put("route_no", routeNo);
		values.put("latitude", location.getLatitude());
		values.put("longitude", location.getLongitude());
		values.put("altitude", location.getAltitude());
		values.put("speed", location.getSpeed());
		values.put("accuracy", location.getAccuracy());
		values.put("provider", location.getProvider());
		values.put("time", location.getTime());
		if (db.insert(Const.ROUTE_LOG_TABLE_NAME, null, values) == -1) {
			throw new IOException("route " + routeNo + " not stored");
		}
	}

	/**
	 * ルートの位置情報を記録順に取得
	 * @param context
	 * @param routeNo	ルートNo
	 * @return			位置情報配列(ログがない場合はnull)
	 */
	public Location[] getLocationLogData(Context context, int routeNo) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT latitude, longitude, altitude, speed, accuracy, provider, time FROM "
				+ Const.ROUTE_LOG_TABLE_NAME + " WHERE route_no = ? ORDER BY _id", new String[] { String.valueOf(routeNo) });
		Location[] locations = null;
		if (cursor.getCount() > 0) {
			locations = new Location[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				locations[i] = new Location(cursor.getString(5));
				locations[i].setLatitude(cursor.getDouble(0));
				locations[i].setLongitude(cursor.getDouble(1));
				locations[i].setAltitude(cursor.getDouble(2));
				locations[i].setSpeed(cursor.getFloat(3));
				locations[i].setAccuracy(cursor.getFloat(4));
				locations[i].setTime(cursor.getLong(6));
			}
		}
		cursor.close();
		return locations;
	}

	/**
	 * 最大値を取得
	 * @param context
	 * @param table		テーブル名
	 * @param column	カラム名
	 * @param type		"Integer" または "String"
	 * @return			最大値(データがない場合はnull)
	 */
	public Object getMaxValue(Context context, String table, String column, String type) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(" + column + ") FROM " + table, null);
		Object max = null;
		if (cursor.moveToFirst() && !cursor.isNull(0)) {
			max = "Integer".equals(type) ? (Object) cursor.getInt(0) : cursor.getString(0);
		}
		cursor.close();
		return max;
	}

	/**
	 * ログ一覧を取得
	 * @param context
	 * @return	ルートNo順の {Long ルートNo, Long 最初の位置の時刻}
	 */
	public List<Object[]> getLogNoList(Context context) {
		List<Object[]> logList = new ArrayList<Object[]>();
		// With MIN(_id), SQLite takes time from the route's first row.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT route_no, time, MIN(_id) FROM "
				+ Const.ROUTE_LOG_TABLE_NAME + " GROUP BY route_no ORDER BY route_no", null);
		while (cursor.moveToNext()) {
			logList.add(new Object[] { cursor.getLong(0), cursor.getLong(1) });
		}
		cursor.close();
		return logList;
	}

	/**
	 * ルートNoからログ名を取得(エクスポートのトラック名と同じ)
	 * @param context
	 * @param routeNo	ルートNo
	 * @return			"GpsLoggerFree"+最初の位置の時刻(yyyyMMddHHmmss)
	 */
	public String getLogNoToLogName(Context context, int routeNo) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT time FROM " + Const.ROUTE_LOG_TABLE_NAME
				+ " WHERE route_no = ? ORDER BY _id LIMIT 1", new String[] { String.valueOf(routeNo) });
		String logName = null;
		if (cursor.moveToFirst()) {
			logName = "GpsLoggerFree" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(cursor.getLong(0)));
		}
		cursor.close();
		return logName;
	}
}
