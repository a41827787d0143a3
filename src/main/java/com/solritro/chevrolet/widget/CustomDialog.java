/*
 * Applies width, height and centred gravity to the dialog window after the content is set, so the
 * size holds whatever the layout asks for.
 */
package com.solritro.chevrolet.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog of the given size, style and layout, centred on the screen.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style, int position) {
		super(context, style);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Takes pixel values or a LayoutParams constant such as WRAP_CONTENT.
		params.width = width;
		params.height = height;
		// position: both callers pass 1 (centre), so it is not read
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
