/*
 * Helpers for a GPS logger: they list stored routes for display, export routes to GPX files, read
 * GPX files back into a LocationLogAccess, convert m/s speeds to km/h, measure distance and list
 * or delete files. Export and import work as a pair. After each closing trkpt tag, exportData
 * writes "provider,time" as bare text, and parseXmlLogFile reads that text back to set each
 * point's provider. Database reads go through a DataAccess that is opened for each call or route
 * and closed right after.
 */
package com.appspot.gpslogger.free;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Util {

	/**
	 * ログリスト配列を取得
	 * @param context
	 * @return ログリスト配列
	 */
	public CharSequence[] getLogDataAllay(Context context) {
        // Stays null when no maximum route_no is found or getLogNoList returns null. Otherwise it
        // holds one "route_no yyyy/MM/dd HH:mm:ss" string for each entry.
        CharSequence[] dispString = null;
		DataAccess data = new DataAccess(context);
		Integer dispRouteNo = (Integer)data.getMaxValue(context, Const.ROUTE_LOG_TABLE_NAME, "route_no", "Integer");
		if(dispRouteNo != null) {
			Long route_no;
			List<?> logList = data.getLogNoList(context);
			data.close();
			if(logList != null) {
				dispString = new CharSequence[logList.size()];
		    		for(int i=0; i<logList.size(); i++) {
		    			// Each entry is an Object[] with the route number as a Long at index 0 and
		    			// a millisecond timestamp as a Long at index 1; the casts fail if the
		    			// types differ.
		    			Object[]wk = (Object[]) logList.get(i);
		    			route_no = (Long)wk[0];
		    			Long time = (Long)wk[1];
		    			// Formats in the device's default time zone, so the same log shows
		    			// different clock times on devices set to different zones.
		    			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
			    		Date dateTime = new Date(time);

			    		dispString[i] = route_no+" "+sdf1.format(dateTime);
		    		}
		    	data.close();
			}
		}
		data.close();
		return dispString;
	}

	/**
	 * データエクスポート
	 * @param context			コンテキスト
	 * @param exportRouteNoList	ルートNoリスト
	 * @param strWorkPath		作業パス
	 * @param progressDialog	プログレスダイアログ
	 */
	public void exportData(Context context, ArrayList<Integer> exportRouteNoList, String strWorkPath, ProgressDialog progressDialog){

		BufferedWriter bw = null;
		SimpleDateFormat sdf;

		// A null list exports nothing.
		if (exportRouteNoList != null) {
	    	//SDカードマウント確認
	    	File sd = Environment.getExternalStorageDirectory(); 	//SDカードのディレクトリを取得
	    	// The work directory is only created when external storage exists and is writable; if
	    	// the directory is still missing, opening the file throws FileNotFoundException, which
	    	// is caught and ends the export of every remaining route.
	    	if (sd.exists() && sd.canWrite()) { 					//SDカードがマウントされているかを確認
	    		File dir = new File(strWorkPath); 					//ディレクトリ作成
	    		dir.mkdir();
	    	}

				DataAccess data = null;
				try {
					//位置ログデータを取得
					for (int i=0; i<exportRouteNoList.size(); i++){
						// Each route gets its own DataAccess, closed straight after the read and
						// set to null so the finally block does not close it again.
						data = new DataAccess(context);
						Location[] redList = data.getLocationLogData(context, exportRouteNoList.get(i));
						data.close();
						data = null;
						bw = null;
						if (redList != null) {
							for (int j=0; j<redList.length; j++){
								//Export処理
								Date dateTime = new Date(redList[j].getTime());
								SimpleDateFormat sdf1 = null;
								
								// The file is opened on the first point only, so its name comes
								// from that point's time: "GpsLoggerFree" plus 14 digits. Opening
								// with append false means two routes starting in the same second
								// write to the same file, and the later one replaces the earlier.
								if (j==0) {
									// ファイルOPEN
									sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
									String strFileNoDateTime = sdf.format(dateTime);
									String strFilePath = strWorkPath + "/GpsLoggerFree"+strFileNoDateTime +".gpx";
									bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(strFilePath, false), "UTF-8"));

									//XMLヘッダ
									String strXmlData = "";
									strXmlData = strXmlData + "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>";
									strXmlData = strXmlData + "<gpx version=\"1.1\"";				//ヘッダ1
									strXmlData = strXmlData + " creator=\"com.appspot.gpslogger.free\"";		//ヘッダ2
									strXmlData = strXmlData + " xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1";
									strXmlData = strXmlData + " http://www.topografix.com/gpx/1/1/gpx.xsd\"";
									strXmlData = strXmlData + " xmlns=\"http://www.topografix.com/GPX/1/1\"";
									strXmlData = strXmlData + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";
									strXmlData = strXmlData + "<metadata>";
									// This pattern yields text such as "yyyy-MM-dd HH:mm:ss+0900";
									// parseXmlLogFile removes the space before it parses with
									// "yyyy-MM-ddHH:mm:ssZ".
									sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
									strXmlData = strXmlData + " <time>" +sdf1.format(dateTime) +"</time>";
									strXmlData = strXmlData + "</metadata>";
									strXmlData = strXmlData + "<trk>";
									// The track name equals the file name without ".gpx".
									strXmlData = strXmlData + "<name>GpsLoggerFree" +strFileNoDateTime +"</name>";
									strXmlData = strXmlData + "<trkseg>";
									strXmlData = strXmlData + "\n";
									//Dataを書き込むときは、writeを使う
									bw.write(strXmlData);
								}
								String strXmlData = "";
								//XML Trkpt
								strXmlData = strXmlData + "<trkpt lat=\"" +redList[j].getLatitude()+"\"";
								strXmlData = strXmlData + " lon=\"" +redList[j].getLongitude()+"\">";
								strXmlData = strXmlData + " <ele>" +redList[j].getAltitude()+"</ele>";
								sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);
								strXmlData = strXmlData + " <time>" +sdf1.format(dateTime)+"</time>";
								strXmlData = strXmlData + "<extensions>";
								strXmlData = strXmlData + " <speed>" +redList[j].getSpeed()+"</speed>";
								strXmlData = strXmlData + "<accuracy>" +redList[j].getAccuracy()+"</accuracy>";
								strXmlData = strXmlData + "</extensions>";
								strXmlData = strXmlData + " </trkpt>";
								//------------------------------------------
								//LogData設定
								strXmlData = strXmlData + redList[j].getProvider()+",";
								strXmlData = strXmlData + redList[j].getTime();
								strXmlData = strXmlData + "\n";
								bw.write(strXmlData);
							}
								//trk終了タグ
								String strXmlData = "";
								strXmlData = strXmlData + "</trkseg>";
								strXmlData = strXmlData + "</trk>";
								strXmlData = strXmlData + "</gpx>";
								bw.write(strXmlData);
								bw.close();
								bw = null;

								//Progressbar 更新
								if (progressDialog != null) {
									// Progress is set to the zero-based index of the route just
									// written, so after the first route it reads 0.
									progressDialog.setProgress(i);
								}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}   finally {
					//Close処理
					if( data != null ){
						data.close();
						data = null;
					}
					if( bw != null ){
						try {
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		}
	}

	/**
	 * KmHスピード算出処理
	 * @param speed  	m/sスピード
	 * @return			kmHスピード(int)
	 */
	public int getKmH(int speed) {
		int kmhSpeed;
		// Integer arithmetic truncates the result: 10 m/s gives 36000 / 1000 = 36, but 1 m/s gives
		// 3600 / 1000 = 3, not 3.6. Speeds above 596523 overflow the multiplication.
		kmhSpeed = speed * 60*60 / 1000;
		return kmhSpeed;
	}

	/**
	 * KmHスピード算出処理
	 * @param speed  	m/sスピード
	 * @return			kmHスピード（float）
	 */
	public static float getKmH(float speed) {
		// Keeps the fraction, so 1 m/s gives 3.6.
		return speed * 60*60 / 1000;
	}

	/**
	 * KmHスピード算出処理
	 * @param speed  	m/sスピード
	 * @return			kmHスピード（double）
	 */
	public static double getKmH(double speed) {
		return (speed * 60*60 / 1000);
	}

	/**
	 * 距離算出ヘルパー
	 * @param location1 start地点
	 * @param location2	end地点
	 * @return			距離(m)
	 */
	public static float getDistanceBetween(Location location1, Location location2) {
		float fResult[] = new float[1];
		// With a one-element array, Location.distanceBetween fills in only the distance in metres,
		// not the bearings.
		Location.distanceBetween(location1.getLatitude(), location1.getLongitude() , location2.getLatitude() , location2.getLongitude(), fResult);
		return fResult[0];
	}

	/**
	 * ファイルリスト取得
	 * @param serchPath	検索するファイルパス
	 * @return 			ファイルリスト
	 */
	public static List<String> getDirFileList(String serchPath) {
		List<String> fileList = new ArrayList<String>();
		File dir = new File(serchPath);
		// listFiles returns null when the path is not a readable directory, and the method then
		// returns an empty list. The list holds bare names, not full paths.
		File[] files = dir.listFiles();

		if (files != null) {
			for (int i=0; i<files.length; i++) {
				fileList.add(files[i].getName());
			}
		}
	    return fileList;
	}

	/**
	 * GPXファイルロード処理
	 * @param path				ファイルパス
	 * @return					ログデータ
	 */
	@SuppressLint("SimpleDateFormat")
	public static LocationLogAccess parseXmlLogFile(String path) {

		// On a parse or I/O error the stack trace is printed and the points read up to that moment
		// are still returned.
		LocationLogAccess locationLogData = new LocationLogAccess();
		BufferedReader br = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					new File(path))));
			xpp.setInput(br);
			Location location = null;

			int eventType;
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// The first time element found (the metadata time) is kept as raw text in logTime.
				// Every later one is parsed into the current point, so a time that comes before
				// any trkpt would hit a null location.
				if("time".equals(xpp.getName())) {
					if (eventType == XmlPullParser.START_TAG) {
						eventType = xpp.next();
						String w = xpp.getText();
						if (locationLogData.logTime == null) {
							locationLogData.logTime = w;
						} else {
							try {
								w = w.replace("/", "-");
								w = w.replace(" ", "");
								// Slashes become dashes and spaces are removed, so both the
								// exported "yyyy-MM-dd HH:mm:ssZ" form and a slash-separated date
								// reduce to this pattern; the Z part takes the offset from the
								// text.
								Long t = new SimpleDateFormat("yyyy-MM-ddHH:mm:ssZ").parse(w).getTime();
								location.setTime(t);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Only the first name is stored, which in exported files is the track name; the
				// same check also matches the end tag, but by then logName is already set.
				if("name".equals(xpp.getName())) {
					eventType = xpp.next();
					if (locationLogData.logName == null) {
						locationLogData.logName = xpp.getText();
					}
				}
				// This only matches an element named creator; it does not match the creator
				// attribute that exportData writes on the gpx tag.
				if("creator".equals(xpp.getName())) {
					eventType = xpp.next();
					if (locationLogData.creator == null) {
						locationLogData.creator = xpp.getText();
					}
				}
				if("trkpt".equals(xpp.getName())) {
					if (eventType == XmlPullParser.START_TAG) {
						// Each trkpt start tag begins a new Location, and the ele, speed, accuracy
						// and time branches below fill it in until the end tag adds it to the
						// list.
						location = new Location("");
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							String key = xpp.getAttributeName(i);
							String value = xpp.getAttributeValue(i);
							if ("lat".equals(key)) {
								location.setLatitude(Double.parseDouble(value));
							} else if ("lon".equals(key)) {
								location.setLongitude(Double.parseDouble(value));
							}
						}
					} else if(eventType == XmlPullParser.END_TAG) {
						// The text right after the closing trkpt tag is the "provider,time" suffix
						// from exportData; without it the provider defaults to "gps".
						eventType = xpp.next();
						String wk = xpp.getText();
						if (wk != null) {
							location.setProvider(wk.split(",")[0]);
						} else {
							location.setProvider("gps");
						}

						//リストに追加
						locationLogData.locationList.add(location);
					}
				} else if ("ele".equals(xpp.getName())) {
					// next() moves to the text and nextTag() moves to the end tag, which the
					// loop's own next() then passes over, so these branches run only for start
					// tags.
					eventType = xpp.next();
					location.setAltitude(Double.parseDouble(xpp.getText()));
					xpp.nextTag();
				} else if ("speed".equals(xpp.getName())) {
					eventType = xpp.next();
					location.setSpeed(Float.parseFloat(xpp.getText()));
					xpp.nextTag();
				} else if ("accuracy".equals(xpp.getName())) {
					eventType = xpp.next();
					location.setAccuracy(Float.parseFloat(xpp.getText()));
					xpp.nextTag();
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if( br != null ){
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return locationLogData;
	}

	/**
	 * ログファイル削除
	 * @param name
	 */
    public static void delete(String name){
        // Works depth-first: children are deleted before their directory, since File.delete does
        // not remove a directory that still has entries. A missing path is ignored.
        File f = new File(name);
        if(f.exists()){
            if(f.isFile())
                f.delete();
            else if(f.isDirectory()){
                File[] files = f.listFiles();
                for(int i=0; i < files.length; i++){
                    delete(files[i].toString());
                }
                f.delete();
            }
        }
    }

}
