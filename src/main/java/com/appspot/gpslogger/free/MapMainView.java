/*
 * An Android map screen shows a local HTML map page in a WebView and drives it by loading
 * "javascript:" URLs. The extra "storeCurrentMode" picks one of two modes. In current mode,
 * location updates from the enabled providers recenter the map and refresh the speed and altitude
 * labels. In reference mode, a stored route log is loaded in onCreate and drawn as a chart, and
 * once the page finishes loading, TkFoxClient calls dataDisp to send the route's segments to the
 * page. The static current_mode, together with dispRouteNo and locationLogArray, is the state
 * shared between onCreate, the page callback, the location callback and the button handlers.
 */
package com.appspot.gpslogger.free;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.appspot.gpslogger.free.chart.ChartActivity;
import com.appspot.gpslogger.free.chart2.OverlaidXYPlotView;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MyLocationOverlay;

import java.util.List;
import java.util.Locale;

/**
 * 地図を表示するメインモジュール
 *
 */
public class MapMainView extends MapActivity implements LocationListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Static, so it outlives this instance; onCreate and onCheckedChanged set it, and TkFoxClient
	 * and onLocationChanged read it to choose the mode.
	 */
	private static boolean current_mode = true;
	private static boolean satellite_mode = false;
	private static int zoom_level = Const.ZOOM;
	private WebView webView = null;
	private MyLocationOverlay myLocation = null;
	private TextView text_currentLogName = null;
	private TextView text_speed = null;
	private TextView text_altitude = null;
	/**
	 * Stored points of the route dispRouteNo; stays null when no log data is returned, and several
	 * branches in onCreate test that null.
	 */
	private Location[] locationLogArray = null;

	/**
	 * onDestroy 破棄
	 *
	 * @return なし
	 */
	protected void onDestroy() {
		myLocation = null;
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * 画面作成
	 *
	 * @param savedInstanceState
	 *            [in] バンドル
	 * @return なし
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// リソースデータを読み込む元を設定
		Resources res = getResources();
		// 引数を取得
		Intent intent = getIntent();
		// Defaults to true when the extra is absent, so a plain Intent to this class opens in
		// current mode.
		current_mode = intent.getBooleanExtra("storeCurrentMode", true);
		if (current_mode == true) {
			setContentView(R.layout.map_gamen);
		} else {
			setContentView(R.layout.map_reference_gamen);
		}

		// 位置データを得るプロバイダを取得
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only providers enabled at this moment are registered; with a minimum distance of 0,
		// update frequency is limited by time alone.
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			// 有効なプロバイダすべてに自分を登録する
			locationManager.requestLocationUpdates(provider,
					Const.GET_GPS_TIMMING, 0, this);
		}

		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		// JavaScriptを使用する
		WebSettings webSettings = webView.getSettings();
		// Needed for the moveMap, putPolyLine and dispPoly calls made through loadUrl.
		webSettings.setJavaScriptEnabled(true);
		Locale locale = Locale.getDefault();
		// 日本語だった場合の処理
		if (locale.equals(Locale.JAPAN)) {
			// Locale.equals compares language and country, so only ja_JP gets the Japanese page;
			// plain "ja" gets the default page.
			webView.loadUrl("file:///android_asset/mapgamen_ja.html");
		} else {
			webView.loadUrl("file:///android_asset/mapgamen.html");
		}

		// 初期位置へ地図を移動する
		if (webView != null) {
			webView.loadUrl("javascript:moveMap(35.170694,136.881637);");
		}
		// JavaScriptのalertは表示せずに閉じる
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Confirming closes the alert without showing it, and returning true tells the
				// WebView the alert was handled.
				result.confirm();
				return true;
			}
		});

		// Replaces the plain client set earlier, so page loads also drive the progress indicator
		// and, in reference mode, dataDisp.
		webView.setWebViewClient(new TkFoxClient());
		text_speed = (TextView) findViewById(R.id.text_speed);
		// テキストビューを変更する
		text_speed.setText(res.getString(R.string.current_speed));
		text_altitude = (TextView) findViewById(R.id.text_altitude);
		text_altitude.setText(res.getString(R.string.current_altitude));
		// -1 means the caller passed no route number.
		dispRouteNo = intent.getIntExtra("STORE_LOG_DATA_ID", -1);

		DataAccess data = new DataAccess(MapMainView.this);

		// locationLogArray is an instance field, so it is still null in a new activity and this
		// branch runs on every creation.
		if (locationLogArray == null || dispRouteNo != -1) {
			if (dispRouteNo == -1) {
				// 走行ログ用から最大の番号を抜き出す
				dispRouteNo = (Integer) data.getMaxValue(
						MapMainView.this, Const.ROUTE_LOG_TABLE_NAME,
						"route_no", "Integer");
			}
			// getMaxValue can yield null, for example when the log table is empty; route 0 is then
			// used.
			if (dispRouteNo == null) {
				dispRouteNo = 0;
			}

			locationLogArray = data.getLocationLogData(MapMainView.this,
					dispRouteNo);
		}

		// 接続クローズ
		data.close();

		// 閉じる
		Button button_Return = (Button) findViewById(R.id.returnButton);
		// ボタンにリスナーを設定する
		button_Return.setOnClickListener(this);

		// リファレンス
		Button reference_button = (Button) findViewById(R.id.reference_button);
		// 統計情報
		Button statistics_button = (Button) findViewById(R.id.statistics_button);

		// ボタンにリスナーを設定する
		reference_button.setOnClickListener(this);
		// ボタンにリスナーを設定する
		statistics_button.setOnClickListener(this);

		// 現在ロギングしているもの
		if (current_mode == true || locationLogArray == null) {
			// Live logging or no stored log: the reference and statistics buttons are disabled and
			// the label reads "logging:N".
			reference_button.setEnabled(false);
			statistics_button.setEnabled(false);

			text_currentLogName = (TextView) findViewById(R.id.text_current_lognam);
			text_currentLogName.setText(res.getString(R.string.logging) + ":"
					+ (Integer.toString(dispRouteNo)));
		}
		// 過去ロギングしているもの
		if (current_mode != true) {
			// 列データを表示
			if (locationLogArray != null) {
				// 構築
				OverlaidXYPlotView mView = (OverlaidXYPlotView) findViewById(R.id.chart_area);
				// 引数としてあたえた位置情報をもとにグラフをつくるための処理を行う
				mView.setLocationLogArray(locationLogArray);
				// グラフを生成する
				mView.createChart();

				// テキストの状態を変更
				text_speed.setText("");
				text_altitude.setText("");
			} else {
				text_currentLogName.setText(res.getString(R.string.reference)
						+ ":" + (Integer.toString(dispRouteNo)));

			}
		}

		System.gc();

		// Keeps the display on while this screen exists; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Called from onPageFinished in reference mode, after the page's JavaScript functions exist.
	 * For each pair of neighbouring points whose first point has nonzero speed, it appends that
	 * segment's two latitudes and two longitudes, then hands both lists to the page.
	 */
	private void dataDisp() {
		if (locationLogArray != null) {
			Resources res = getResources();
			DataAccess data = new DataAccess(MapMainView.this);
			if (dispRouteNo >= 0) {
				String logName = data.getLogNoToLogName(MapMainView.this,
						dispRouteNo);
				text_currentLogName = (TextView) findViewById(R.id.text_current_lognam);
				text_currentLogName.setText(res.getString(R.string.reference)
						+ ":" + (Integer.toString(dispRouteNo)) + " "
						+ logName);
			}
			Point start = new Point();
			Point end = new Point();
			// 最大速度を取得する
			String getMaxSpeed = (String) data.getMaxValue(MapMainView.this,
					Const.ROUTE_LOG_TABLE_NAME, "speed", "String");
			data.close();
			if (getMaxSpeed != null) {
				// 先頭の位置へ地図を移動する
				if (locationLogArray.length > 0) {
					if (webView != null) {
						webView.loadUrl("javascript:moveMap("
								+ locationLogArray[0].getLatitude() + ","
								+ locationLogArray[0].getLongitude() + ", false);");
					}
				}

				StringBuffer latBuf = new StringBuffer();
				StringBuffer lonBuf = new StringBuffer();
				StringBuffer colorBuf = new StringBuffer();
				int color = 0;
				// Each segment needs point i+1, so the last point only ends a segment; a one-point
				// log produces empty lists.
				for (int i = 0; i < locationLogArray.length; i++) {
					if (i + 1 == locationLogArray.length) {
						break;
					}
					start.lat = locationLogArray[i].getLatitude(); // 緯度
					start.lon = locationLogArray[i].getLongitude(); // 経度
					end.lat = locationLogArray[i + 1].getLatitude(); // 緯度
					end.lon = locationLogArray[i + 1].getLongitude(); // 経度
					float speed = locationLogArray[i].getSpeed();
					speed = Util.getKmH(speed); // km/hに換算
					if (speed != 0){
						if(speed <= 255){
							float wk = Float.parseFloat(getMaxSpeed);
							// m/sなので、それをkm/hに変換する
							wk = wk * 60 * 60 / 1000;
							// Scales speed onto 0–255 against the maximum: at 18 km/h with a 36
							// km/h maximum, dispColor is 127.5, giving red 127 and green 127.
							float dispColor = (255 / wk) * speed;
							color = Color.argb(255,(int)(255-dispColor) , (int) dispColor, 0);
						} else {
							color = Color.argb(255, 0, Color.CYAN, 0);
						}

						if (i != 0) {
							colorBuf.append(",");
						}
						colorBuf.append(String.valueOf(color));
						// Separators go only between segment pairs, so three moving points give
						// latitudes "a,b,b,c".
						if (latBuf.length() > 0) {
							latBuf.append(",");
							lonBuf.append(",");
						}
						latBuf.append(start.lat);
						latBuf.append(",");
						latBuf.append(end.lat);
						lonBuf.append(start.lon);
						lonBuf.append(",");
						lonBuf.append(end.lon);
					}

				}
				// The latitude and longitude lists share one order, so entry k of each forms one
				// vertex; the colour argument is a fixed string.
				webView.loadUrl("javascript:putPolyLine('" + latBuf.toString()
						+ "','" + lonBuf.toString() + "', '#FF0000');");
				// Runs after putPolyLine so the page draws the line just passed in.
				webView.loadUrl("javascript:dispPoly();");
				System.gc();
			}
		}
	}

	/**
	 * onStart onStart
	 *
	 * @return なし
	 */
	@Override
	protected void onStart() {
		super.onStart();
		System.gc();
	}

	/**
	 * onResume MapMainViewON時の処理
	 *
	 * @return なし
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (myLocation != null) {
			myLocation.enableCompass();
		}

		System.gc();
	}

	/**
	 * onPause MapMainView.OFF時の処理
	 *
	 * @return なし
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (myLocation != null) {
			myLocation.disableCompass();
		}

		System.gc();
	}

	/**
	 * isRouteDisplayed 経路を表示しているかどうか
	 *
	 * @return 結果
	 */
	protected boolean isRouteDisplayed() {
		// MapActivity requires this override; no route is reported as displayed.
		return false;
	}

	/**
	 * onKeyDown ハードウェアボタンのコントロール
	 *
	 * @param keyCode
	 *            [in] キーコード
	 * @param event
	 *            [in] イベント
	 * @return 結果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Returning true with no further handling swallows these keys.
		case KeyEvent.KEYCODE_S:// Sキー
		case KeyEvent.KEYCODE_Z: // Zキー
			// 何もせずにキーを消費する
			break;
		case KeyEvent.KEYCODE_BACK:
			// 地図画面を開き直してから既定の処理に任せる
			Intent intent = new Intent(MapMainView.this, MapMainView.class);
			startActivity(intent);
			finish();
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * An inner class, so it can call the activity's progress indicator and dataDisp.
	 */
	public class TkFoxClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			setProgressBarIndeterminateVisibility(false);

			// Route data is sent only after the page has loaded, because the JavaScript functions
			// it calls live in that page.
			if (current_mode != true) {
				dataDisp();
			}
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			setProgressBarIndeterminateVisibility(true);
		}
	}

	// 位置が更新された時の処理
	@Override
	public void onLocationChanged(Location location) {
		// In reference mode, updates still arrive but change nothing on screen.
		if (current_mode == true) {
			Resources res = getResources();

			// 地図を現在位置へ移動する
			if (webView != null) {
				webView.loadUrl("javascript:moveMap('" + location.getLatitude()
						+ "','" + location.getLongitude() + "', true);");
			}
			dispCurrentMark(res, location);

			// 速度と高度を表示する
			float speed = location.getSpeed();
			// The casting truncates, so 12.9 km/h shows as 12.
			int iSpeed = (int) Util.getKmH(speed);
			text_speed.setText(res.getString(R.string.current_speed) + iSpeed
					+ res.getString(R.string.kmh));
			text_altitude.setText(res.getString(R.string.current_altitude)
					+ location.getAltitude() + res.getString(R.string.m));
		}
	}

	// 現在位置のマークは描画しない
	private void dispCurrentMark(Resources res, Location location) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * An Integer, not an int, so the null result of getMaxValue can be held and then replaced by 0
	 * in onCreate.
	 */
	Integer dispRouteNo = null;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// Request code 3 matches the startActivityForResult call for the reference button.
		case 3: // ログ選択画面からの戻り
			Bundle bundle = intent != null ? intent.getExtras() : null;
			if (bundle != null) {
				int route_no = intent.getExtras().getInt("STORE_LOG_DATA_ID");

				// 再度参照をかける
				DataAccess data = new DataAccess(MapMainView.this);
				locationLogArray = data.getLocationLogData(MapMainView.this,
						route_no);

				// 接続クローズ
				data.close();

				// Restarts this activity in the same mode with the chosen route, so that onCreate
				// loads and displays the selected log; the current instance then finishes.
				Intent intent2 = new Intent(MapMainView.this, MapMainView.class);
				intent2.putExtra("storeCurrentMode", current_mode);
				intent2.putExtra("STORE_LOG_DATA_ID", route_no);
				startActivity(intent2);
				finish();
			}
		}
	}

	// ラジオボタンをタッチした時の処理
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.reference_button) {
			// Only the reference button changes the mode; the new value takes effect on the next
			// onCreate or page load.
			current_mode = isChecked;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnButton:
			Intent intent = new Intent(MapMainView.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.reference_button:
			Intent intent2 = new Intent(MapMainView.this, AlertDialogList.class);
			startActivityForResult(intent2, 3);
			break;
		case R.id.statistics_button:
			Intent intent3 = new Intent(MapMainView.this, ChartActivity.class);
			// ChartActivity receives the route currently shown, and this screen closes.
			intent3.putExtra("STORE_LOG_DATA_ID", dispRouteNo);
			startActivity(intent3);
			finish();
			break;
		default:
			break;
		}
	}
}
