/*
 * Main screen for starting GPS logging, viewing routes on the map, exporting or importing logs,
 * and choosing the GPS update interval. The start button finds the highest stored route number and
 * lets the user continue that route or begin the next one. It then starts and binds
 * GpsLoggerFreeService with that number and, if GPS is allowed, opens MapMainView. Export and
 * import show a progress dialog and do their work in run() on a new thread, which picks the job by
 * execId; the handler then dismisses the dialog on the UI thread. The chosen interval is kept in
 * Const.GET_GPS_TIMMING and in shared preferences, which onCreate reads back.
 */
package com.appspot.gpslogger.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, Runnable {

	/**
	 * A new dialog is created for each import or export; the worker thread advances it and the
	 * handler dismisses it.
	 */
	private ProgressDialog mProgressDialog;
	private GpsLoggerFreeService mGpsLoggerFreeService;
	private GpsLoggerFreeReceiver receiver = null;
	/**
	 * Route number sent to the service by startService; the start button sets it from the highest
	 * stored route_no.
	 */
	private Integer currentRouteNo = 0;
	
	/**
	 * Button id that tells run() which job to perform; it is set before the worker thread starts.
	 */
	private int execId = 0;	
	/**
	 * Routes chosen for export, taken from the intent that reopened this screen.
	 */
	private ArrayList<Integer> inportExportRouteNoList;
	/**
	 * File names found in the GpsLoggerFree folder when the import was confirmed; inportData walks
	 * them in this order.
	 */
	List<String> inportFileList = null;
	
	/**
	 * The handler is built on the UI thread along with the activity, so the message sent from the
	 * worker thread is handled back on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) { 
			mProgressDialog.dismiss();
	}};
	
    /**
     * Labels of the three interval choices, filled each time the setting dialog opens; result_item
     * keeps the label clicked last.
     */
    String[] str_items = new String[3];
    String result_item = "";
    
    //サービスとの接続設定
 	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mGpsLoggerFreeService = ((GpsLoggerFreeService.GpsLoggerFreeServiceBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mGpsLoggerFreeService = null;
		}
	};

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        Button button_Start = (Button)findViewById(R.id.button_start);
        button_Start.setOnClickListener(this);
        
        Button button_MapView = (Button)findViewById(R.id.button_mapview);
        button_MapView.setOnClickListener(this);
        
        Button button_End = (Button)findViewById(R.id.button_end);
        button_End.setOnClickListener(this);
        
        Button button_Setting = (Button)findViewById(R.id.button_setting);
        button_Setting.setOnClickListener(this);   

        Button button_Export = (Button)findViewById(R.id.button_data_export);
        button_Export.setOnClickListener(this);
        
        Button button_Inport = (Button)findViewById(R.id.button_data_inport);
        button_Inport.setOnClickListener(this);
        
        // AdMob Setting
        AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        LinearLayout layout=(LinearLayout)findViewById(R.id.mainLayout);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
        
        // Screen allways on.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        	
        // Service stop.
        stopService();
        
        // The receiver is created only after stopService, so that call finds receiver null and
        // just stops the service.
        receiver = new GpsLoggerFreeReceiver();
        
        // Setting GPS update timing.
        SharedPreferences pref = getSharedPreferences( "com.appspot.gpslogger.free", Activity.MODE_PRIVATE );
        // Restores the interval saved by the setting dialog, or uses the middle interval if none
        // was saved; the service reads this value when it is created.
        Const.GET_GPS_TIMMING = pref.getInt("GPS_UPDATE_TIMMING", Const.MIDDLE_GPS_TIMMING);

        // Receive Intent 
        Intent intent = getIntent();
        if(intent != null){
        	// This list is present when the screen is reopened with routes picked for export, and
        	// the user confirms before the export begins.
        	ArrayList<Integer> exportRouteList = intent.getIntegerArrayListExtra("STORE_LOG_DATA_ID");        	
        	if (exportRouteList != null){
	        	showYesNoMessageDialog(exportRouteList
						, R.string.data_export_dialog_title
						, R.string.data_export_dialog_message, R.id.button_data_export);
        	}
        }
        
        // EXPORTボタンの有効、無効チェック
        Util util = new Util();
        // A null list means no logged routes exist, so there is nothing to export.
        CharSequence[] routeNoList = util.getLogDataAllay(this);
        if (routeNoList == null){
        	button_Export.setEnabled(false);
        }
        else {
        	button_Export.setEnabled(true);
        }
        
        // INPORTボタンの有効、無効チェック
    	File dir = Environment.getExternalStorageDirectory();
    	// If the external storage directory is missing, the import button is left as it is.
    	if (dir.exists()) {
    		String dispDir = dir.getAbsolutePath() + "/GpsLoggerFree";
    		// An empty GpsLoggerFree folder disables import.
    		List<String> fileList =  Util.getDirFileList(dispDir); 
    		if (fileList.size() <= 0){
    			button_Inport.setEnabled(false);
    		}
    		else {
    			button_Inport.setEnabled(true);
    		}
    	}

    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Once the service is connected, releases the receiver and the binding that startService left.
    	if (mGpsLoggerFreeService != null) {
    		unbindService(serviceConnection);
    		unregisterReceiver(receiver);
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return true;
    }
    
	@Override
	public void onClick(View view) {
		Resources res = getResources();
		
		// メインのメニュー選択処理
		switch(view.getId()) {

		// 開始ボタン
		case R.id.button_start:
			
			// The database is opened only to read the highest route number and is closed before
			// any dialog appears.
			DataAccess db = new DataAccess(this); 
			db.open(this);
			
			// Get current route_no.
			this.currentRouteNo = (Integer) db.getMaxValue(this, Const.ROUTE_LOG_TABLE_NAME, "route_no","Integer");
			// Avoid NullPointerException
			if (this.currentRouteNo == null){
				this.currentRouteNo = 0;
			}
			
			if (db != null) {
				db.close();
			}
			
			Util util = new Util();
			CharSequence[] routeNoList = util.getLogDataAllay(this);
			// With no logged routes, logging starts at once; otherwise Yes appends to the highest
			// route and No starts the next one, so a highest route of 3 gives route 3 or route 4.
			if (routeNoList == null){
				startLog();
			}
			else {
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(res.getString(R.string.log_continue_title));
				ad.setMessage(res.getString(R.string.log_continue__message)).setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startLog();
					}
				});
				// YesNo Dialog
				ad.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						currentRouteNo = currentRouteNo + 1;
						startLog();
					}
				});

				ad.show();
			}
			
			break;
			
		// 地図で確認
		case R.id.button_mapview:
			Intent intent = new Intent(this, MapMainView.class);
			// Opens the map with storeCurrentMode false, unlike startLog, which passes true along
			// with a route number; this screen then closes.
			intent.putExtra("storeCurrentMode", false);
			startActivity(intent);
			finish();
			break;

		// データエクスポート
		case R.id.button_data_export:
			// Export first goes through AlertDialogMultiChoice and this screen closes; onCreate
			// asks for confirmation when an intent brings a STORE_LOG_DATA_ID list.
			Intent intent2 = new Intent(this, AlertDialogMultiChoice.class);
			intent2.putExtra("storeCurrentMode", false);
			startActivity(intent2);
			finish();
			break;

		// ファイルインポート
		case R.id.button_data_inport:
			showImportExportMessageDialog(R.string.data_inport_dialog_title
					, R.string.data_inport_dialog_message, R.id.button_data_inport);
			break;
			
		// 設定ボタン
		case R.id.button_setting:
			showRaioDialog();
			break;
		
		// 終了ボタン
		case R.id.button_end:
			this.finish();
			break;
		
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation and runs the job for the given button id only on Yes; No just closes
	 * the dialog.
	 */
	private void showImportExportMessageDialog(int titleId, int messageId, int id) {
		
		Resources res = getResources();
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(res.getString(titleId));
		ad.setMessage(res.getString(messageId)).setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startInportExportData(id);
			}
		});
		// YesNo Dialog
		ad.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});

		ad.show();
	}
	
	/**
	 * The service starts before the GPS check, so it runs even when GPS is off; the map opens only
	 * when chkGpsService returns true, and otherwise the user stays here with the settings prompt.
	 */
	private void startLog() {
		
		startService();
		
		if (chkGpsService()) {
			Intent intent = new Intent(this, MapMainView.class);
			intent.putExtra("storeCurrentMode", true);
			// MapMainView receives the same route number the service logs under.
			intent.putExtra("STORE_LOG_DATA_ID", this.currentRouteNo);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Works like showImportExportMessageDialog, but also carries the route list through to the
	 * job.
	 */
	private void showYesNoMessageDialog(ArrayList<Integer> routeNoList, int titleId
			, int messageId, int id) {
		
		Resources res = getResources();
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(res.getString(titleId));
		ad.setMessage(res.getString(messageId)).setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startInportExportData(routeNoList, id);
			}
		});
		// YesNo Dialog
		ad.setNegativeButton(res.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});

		ad.show();

	}	

	/**
	 * Prepares the progress dialog for the job named by id and then runs run() on a new thread;
	 * for an import it counts the files first, so the bar's maximum is the file count, or 0 when
	 * the list is null.
	 */
	private void startInportExportData(int id){
		
		Resources res = getResources();
		this.execId = id;
		mProgressDialog = new ProgressDialog(this);
		
		if (id == R.id.button_data_export) {
			mProgressDialog.setTitle(res.getString(R.string.data_export_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		else if(id == R.id.button_data_inport) {
			File dir = Environment.getExternalStorageDirectory();
			String dispDir = dir.getAbsolutePath() + "/GpsLoggerFree";
			// inportData reads this list later on the worker thread, so it must be filled before
			// the thread starts.
			this.inportFileList = Util.getDirFileList(dispDir); 
			int size = 0;
			if (this.inportFileList != null){
				size = this.inportFileList.size();
			}
			
			mProgressDialog.setMax(size);
			mProgressDialog.setTitle(res.getString(R.string.data_import_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		else {
			mProgressDialog.setTitle(res.getString(R.string.data_read_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		mProgressDialog.setMessage(res.getString(R.string.data_init_dialog_message));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		
		// The dialog is shown before the thread starts, so run() and the handler both work on a
		// dialog that is already visible.
		mProgressDialog.show();
		
		Thread thread = new Thread(MainActivity.this);
		thread.start();		
	}
	
	/**
	 * Export version: it stores the route list for run() and sets the bar's maximum to the list
	 * size.
	 */
	private void startInportExportData(ArrayList<Integer> routeNoList, int id){
		
		Resources res = getResources();
		this.inportExportRouteNoList = routeNoList;
		this.execId = id;
		mProgressDialog = new ProgressDialog(this);
		
		if (id == R.id.button_data_export) {
			mProgressDialog.setTitle(res.getString(R.string.data_export_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(this.inportExportRouteNoList.size());
		}
		else if(id == R.id.button_data_inport) {
			File dir = Environment.getExternalStorageDirectory();
			String dispDir = dir.getAbsolutePath() + "/GpsLoggerFree";
			this.inportFileList = Util.getDirFileList(dispDir); 
			int size = 0;
			if (this.inportFileList != null){
				size = this.inportFileList.size();
			}
			
			mProgressDialog.setMax(size);
			mProgressDialog.setTitle(res.getString(R.string.data_import_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		else {
			mProgressDialog.setTitle(res.getString(R.string.data_read_message));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		mProgressDialog.setMessage(res.getString(R.string.data_init_dialog_message));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		
		mProgressDialog.show();
		
		Thread thread = new Thread(MainActivity.this);
		thread.start();
	}

	@Override
	public void run() {
		
		// Memory release.
		System.gc();
		
		// Runs off the UI thread; exportData is given the dialog so it can report progress.
		if (this.execId == R.id.button_data_export){
			File dir = Environment.getExternalStorageDirectory();
			String dispDir = dir.getAbsolutePath() + "/GpsLoggerFree";
			Util util = new Util();
			util.exportData(this, this.inportExportRouteNoList, dispDir, mProgressDialog);
		}
		else if (this.execId == R.id.button_data_inport){
			inportData();
		}

		// Sent after either job returns, including an import that stopped early because no files
		// were found, so the dialog is always dismissed.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Stores each file's points under a route number equal to the file's position in the list, so
	 * the first file becomes route 0 and the second becomes route 1. Only the very first point of
	 * the first file is inserted with the flag set to true.
	 */
	private void inportData() {

		File dir = Environment.getExternalStorageDirectory();
		if (dir.exists()) {
			
			DataAccess data = new DataAccess(this);
			LocationLogAccess locationLogAccess = null;
			
			try {
				
				// An empty list ends the import here, and the finally block still closes the
				// DataAccess.
				if (this.inportFileList.size() <= 0) {
					return;
				}
				
				String filePath = dir.getAbsolutePath() + "/GpsLoggerFree";
				for (int index = 0; index < this.inportFileList.size(); index++){
					
					// Each file is parsed whole into memory before any of its points are inserted.
					locationLogAccess = Util.parseXmlLogFile(filePath + "/" + this.inportFileList.get(index));
					
					if (index == 0){
						// Insert location information.
						for(int point = 0; point < locationLogAccess.locationList.size(); point++){
							if (point == 0){
								data.insertRouteLogTable(this, true, index, locationLogAccess.locationList.get(point));
							}
							else {
								data.insertRouteLogTable(this, false, index, locationLogAccess.locationList.get(point));
							}
						}
					}
					else {
						// Insert location information.
						for(int point = 0; point < locationLogAccess.locationList.size(); point++){
							data.insertRouteLogTable(this, false, index, locationLogAccess.locationList.get(point));
						}
					}
					
					// Advances the bar once per file, from the worker thread.
					mProgressDialog.setProgress(index);
				}
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				//データベース接続クローズ
				data.close();
			}
		}
	}
	
	/**
	 * Returns true when the allowed-providers setting contains gps. Otherwise it shows a dialog
	 * whose OK button opens the location settings, and returns false at once without waiting for
	 * the user.
	 */
	private boolean chkGpsService() {
		
		boolean gpsEnabled = false;
		Resources res = getResources();
		
		// GPSセンサーが利用可能か確認
		String gps = android.provider.Settings.Secure.getString(getContentResolver(),
		                                                        android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		//GPSセンサーが利用可能になっているか確認
		if(gps.indexOf("gps", 0)<0){
		    //GPSセンサーが利用可能でない場合
		    AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
		    gsDialog.setTitle(res.getString(R.string.gps_on_title));
		    gsDialog.setMessage(res.getString(R.string.gps_on_message));
		    gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int which) {
		            //OKを押したとき、GPSセンサーを利用可能にする設定画面へ遷移
		            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		            intent.addCategory(Intent.CATEGORY_DEFAULT);
		            startActivity(intent);
		        }
		    }).create().show();
		} else {
		    // GPSセンサーが利用可能な場合
			gpsEnabled = true;
		}

		return gpsEnabled;
	}
	
	private void showRaioDialog()
	{
	    // ラジオボタンで選択する文字列リスト
	    Resources res = getResources();
	    str_items[0] = res.getString(R.string.high_message);
	    str_items[1] = res.getString(R.string.middle_message);
	    str_items[2] = res.getString(R.string.low_message);

	    // 初期値
	    int def_index = 0;
	    // A stored interval that matches none of the three constants preselects the first item.
	    if (Const.GET_GPS_TIMMING == Const.HIGH_GPS_TIMMING){
	    	def_index = 0;
	    }
	    else if (Const.GET_GPS_TIMMING == Const.MIDDLE_GPS_TIMMING){
	    	def_index = 1;
	    }
	    else if (Const.GET_GPS_TIMMING == Const.LOW_GPS_TIMMING){
	    	def_index = 2;
	    }
	    
	    // ダイアログ生成
	    new AlertDialog.Builder(this)
	            .setIcon( R.drawable.gpsloggerfree_48 )
	            .setTitle( res.getString(R.string.dialog_message_gps_speed) )
	            .setSingleChoiceItems( str_items, def_index,
	                    new DialogInterface.OnClickListener()
	                    {
	                        // クリック時の処理
	                        // whichButton :  選択された項目のインデックス
	                        public void onClick( DialogInterface dialog, int whichButton )
	                        {
	                        	// Only the label is kept here; the Setting button maps it back to
	                        	// an interval.
	                        	result_item = str_items[whichButton];
	                        }
	                    } )
	            .setPositiveButton( res.getString(R.string.setting_button), new DialogInterface.OnClickListener()
	                    {
	                        public void onClick( DialogInterface dialog, int whichButton )
	                        {
	                        	//選択項目に応じてGPS取得間隔を設定
		                    	Resources res = getResources();
		                    	
		                    	// A label that matches no choice leaves the interval unchanged,
		                    	// but the value is still saved below.
		                    	if (result_item.equals(res.getString(R.string.high_message))){
		                    		Const.GET_GPS_TIMMING = Const.HIGH_GPS_TIMMING;
		                    	}
		                    	else if (result_item.equals(res.getString(R.string.middle_message))){
		                    		Const.GET_GPS_TIMMING = Const.MIDDLE_GPS_TIMMING;
		                    	}
		                    	else if (result_item.equals(res.getString(R.string.low_message))){
		                    		Const.GET_GPS_TIMMING = Const.LOW_GPS_TIMMING;
		                    	} 
		                    	
		                    	// GPS取得間隔をPreferencesに保存
		                    	SharedPreferences pref = getSharedPreferences( "com.appspot.gpslogger.free", Activity.MODE_PRIVATE );
		                    	SharedPreferences.Editor editor = pref.edit();
		                    	editor.putInt( "GPS_UPDATE_TIMMING", Const.GET_GPS_TIMMING );
		                    	// commit writes synchronously, so onCreate reads the new interval
		                    	// on the next launch.
		                    	editor.commit();
		                        
	                        }
	                    } )
	            .setNegativeButton( res.getString(R.string.cancel), new DialogInterface.OnClickListener()
	                    {
	                        // キャンセル時の処理
	                        public void onClick( DialogInterface dialog, int whichButton )
	                        {
	                            // 何もしない
	                        }
	                    } )
	            .show();
	}
	
    /**
     * Passes currentRouteNo as the extra that the service's onStart reads; each call also
     * registers the receiver again.
     */
    private void startService() {
    	
  		// Start GpsLoggerFreeService.
  		Intent intent = new Intent(this, GpsLoggerFreeService.class);
  		
  		//パラメータをintentに保存
  		intent.putExtra("ROUTE_LOG_NO_EXTRA_ID", currentRouteNo);
  		
  		startService(intent);
  		
  		IntentFilter filter = new IntentFilter(GpsLoggerFreeService.ACTION); 
  		registerReceiver(receiver,filter);
  		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  		unbindService(serviceConnection);
  		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Stops the logging service if it is running, and unregisters the receiver only when one
     * exists.
     */
    private void stopService() {
      		
    	// Stop GpsLoggerFreeService.
  		Intent intent = new Intent(this, GpsLoggerFreeService.class);
  		
  		stopService(intent);
  		if(receiver!=null) unregisterReceiver(receiver);
    }

	
	private class GpsLoggerFreeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
		
	}
    
}
