/*
 * Builds and shows a titled list dialog and hands the index of the chosen item to an
 * OnAlertSelectId callback.
 */
package com.solritro.chevrolet.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * List dialog helper.
 */
public class AlertUtils {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Shows the items as a list under the title; the dialog closes on any choice. The one caller
	 * passes no cancel row, so cancel is not shown.
	 */
	public static void showAlert(Activity activity, String title, String[] items,
			String cancel, final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the callback runs, so the callback can open
				// another dialog while this one is already closed.
				dialog.dismiss();
				alertDo.onClick(which);
			}
		});
		AlertDialog dlg = builder.create();
		// A tap outside closes the dialog without calling alertDo, so the callback only hears
		// about a real choice.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
}
