package com.solritro.chevrolet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog of the given size, style and layout; position 1 centres it, any other value puts it at
 * the bottom.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style, int position) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = width;
		params.height = height;
		params.gravity = position == 1 ? Gravity.CENTER : Gravity.BOTTOM;
		window.setAttributes(params);
	}
}
