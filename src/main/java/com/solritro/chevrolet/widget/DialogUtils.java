/*
 * Keeps at most one message dialog, held in a static field. Every show call first dismisses the
 * current dialog, then builds a CustomDialog from layout_dialog at 90% of the display width. The
 * text variant reveals the message view. The view variant adds the caller's view to the content
 * holder at contentHeight, which stays in force for all later view dialogs until it is set again.
 * Buttons without text are hidden, and buttons without a listener just close the dialog.
 */
package com.solritro.chevrolet.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.utils.CommonUtils;

/**
 * The app's one message dialog (R.layout.layout_dialog): a title, a text or a view, and one or
 * two buttons. A new dialog replaces the one showing.
 */
public class DialogUtils {
	private static CustomDialog dialog;
	/** height of the next view dialog's content, in dp; 0 wraps the content */
	private static int contentHeight = 0;

	public static void setDlgContentHeight(int height) {
		// The value is in dp and is converted with CommonUtils.dip2px when the dialog is built; 0
		// or less wraps the content.
		contentHeight = height;
	}

	public static CustomDialog showDialog(Context context, String title, String message, String left,
			String right, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		CustomDialog dlg = create(context, title, left, right, leftListener, rightListener);
		TextView text = (TextView) dlg.findViewById(R.id.message);
		text.setText(message);
		text.setVisibility(View.VISIBLE);
		dlg.show();
		return dlg;
	}

	public static CustomDialog showViewDialog(Context context, String title, View content, String left,
			String right, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		CustomDialog dlg = create(context, title, left, right, leftListener, rightListener);
		LinearLayout holder = (LinearLayout) dlg.findViewById(R.id.contentView);
		int height = contentHeight > 0 ? CommonUtils.dip2px(context, contentHeight)
				: ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		holder.setVisibility(View.VISIBLE);
		dlg.show();
		return dlg;
	}

	/** A view dialog whose one button closes it. */
	public static CustomDialog showViewDialog(Context context, String title, View content, String cancel) {
		// Only the left button is shown, and it has no listener, so it closes the dialog.
		return showViewDialog(context, title, content, cancel, null, null, null);
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is cleared even when the dialog is not showing, so the next call does not
		// touch a dialog that is already gone.
		dialog = null;
	}

	private static CustomDialog create(Context context, String title, String left, String right,
			View.OnClickListener leftListener, View.OnClickListener rightListener) {
		dismissDialog();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Example: a display 1080 pixels wide gives a dialog 972 pixels wide; the product is taken
		// before the integer division.
		dialog = new CustomDialog(context, wm.getDefaultDisplay().getWidth() * 9 / 10,
				WindowManager.LayoutParams.WRAP_CONTENT, R.layout.layout_dialog, R.style.Theme_dialog, 1);
		((TextView) dialog.findViewById(R.id.title)).setText(title);
		setButton((Button) dialog.findViewById(R.id.btn_left), left, leftListener);
		setButton((Button) dialog.findViewById(R.id.btn_right), right, rightListener);
		return dialog;
	}

	/** A button without text is hidden; one without a listener closes the dialog. */
	private static void setButton(Button button, String text, View.OnClickListener listener) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes whatever dialog is current. A new dialog always replaces the old one, so
				// that is this dialog while it is showing.
				dismissDialog();
			}
		});
	}
}
