/*
 * Lets the user tick any number of logs in a checkbox dialog, then restarts MainActivity with the
 * ticked route numbers as an integer list under STORE_LOG_DATA_ID. The tick listener writes into
 * checkedItems, and the Yes handler reads it. No, Cancel, backing out, and Yes with nothing ticked
 * all restart MainActivity without the extra.
 */
package com.appspot.gpslogger.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * エクスポートするログの選択ダイアログ。チェックしたルートNoを"STORE_LOG_DATA_ID"で
 * MainActivityに渡す。
 *
 */
public class AlertDialogMultiChoice extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 各項目は "route_no yyyy/MM/dd HH:mm:ss"
		final CharSequence[] items = new Util().getLogDataAllay(this);
		// Every element starts false, so nothing is pre-ticked. The array has the same length as
		// items, so the indexes line up.
		final boolean[] checkedItems = new boolean[items.length];
		new AlertDialog.Builder(this)
				.setTitle(R.string.log_list_dialog_title)
				.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checkedItems[which] = isChecked;
					}
				})
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ArrayList<Integer> routeNoList = new ArrayList<Integer>();
						for (int i = 0; i < items.length; i++) {
							if (checkedItems[i]) {
								// Items are walked in list order, so ticking the third entry and
								// then the first still yields the first entry's route number ahead
								// of the third's.
								routeNoList.add(Integer.parseInt(items[i].toString().split(" ")[0]));
							}
						}
						// An empty list becomes null, so MainActivity gets no extra at all,
						// exactly as when the dialog is cancelled.
						startMainActivity(routeNoList.isEmpty() ? null : routeNoList);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startMainActivity(null);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						startMainActivity(null);
					}
				})
				.show();
	}

	/**
	 * MainActivityに戻る
	 * @param routeNoList	エクスポートするルートNoリスト(nullならエクスポートしない)
	 */
	private void startMainActivity(ArrayList<Integer> routeNoList) {
		Intent intent = new Intent(this, MainActivity.class);
		if (routeNoList != null) {
			intent.putIntegerArrayListExtra("STORE_LOG_DATA_ID", routeNoList);
		}
		startActivity(intent);
		// Finishing removes the chooser, so it is not left under the menu it just started.
		finish();
	}
}
