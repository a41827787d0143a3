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
	 * Shows the items as a list under the title. A non-null cancel adds one more row after the
	 * items; choosing it reports its own index, items.length. The dialog closes on any choice.
	 */
	public static void showAlert(Activity activity, String title, String[] items,
			String cancel, final OnAlertSelectId alertDo) {
		String[] rows = items;
		if (cancel != null) {
			rows = new String[items.length + 1];
			System.arraycopy(items, 0, rows, 0, items.length);
			rows[items.length] = cancel;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setItems(rows, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (alertDo != null) {
					alertDo.onClick(which);
				}
			}
		});
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
}
