/*
 * Shows the log entries that Util builds as a one-tap list, and returns the picked route number to
 * the calling activity as a result under STORE_LOG_DATA_ID.
 */
package com.appspot.gpslogger.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * ログ選択ダイアログ。選択したログのルートNoを"STORE_LOG_DATA_ID"で返す。
 *
 */
public class AlertDialogList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 各項目は "route_no yyyy/MM/dd HH:mm:ss"
		final CharSequence[] items = new Util().getLogDataAllay(this);
		new AlertDialog.Builder(this)
				.setTitle(R.string.log_list_dialog_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// The route number is the text before the first space. For "3 2023/11/14
						// 22:13:20" the extra is 3, and an entry that has no leading integer makes
						// parseInt throw.
						intent.putExtra("STORE_LOG_DATA_ID", Integer.parseInt(items[which].toString().split(" ")[0]));
						setResult(RESULT_OK, intent);
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Finishing without setResult gives the caller a cancelled result with no
						// intent.
						finish();
					}
				})
				.show();
	}
}
