/*
 * Shows one shared progress dialog through many showProgressDialog overloads. Each overload does
 * nothing for a finishing Activity, builds the dialog with progressDialog, then calls dialogShow,
 * which shows whatever dialog is current 10 ms later. Timed overloads also post a dismissal after
 * 10 ms plus millis, which acts only if the same dialog is still current. cancelProgressDialog and
 * dismissProgressDialog close the dialog and then clear every static reference through setDefault,
 * so a show still pending finds nothing to show.
 */
package com.solritro.chevrolet.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solritro.chevrolet.R;

/**
 * Holds one progress dialog and its views in static fields. Every show call rebuilds them, because
 * progressDialog() starts with dismissProgressDialog(). All calls are expected on a thread that has a
 * Looper.
 */
public class ProgressDialogUtils {
	
	/**
	 * Delay before the dialog is shown, also added to every timed dismissal.
	 */
	private static final int DEFAULT_SHOW_DELAY_MILLIS = 10;
	private static Handler showHandler = null;
	private static CustomDialog progressDialog;
	private static ProgressBar mProgressBar;
	private static TextView mProgressMessage;
	private static ImageButton btn_cancle;
	
	/**
     * 非阻塞
     * 恢复对话框正常显示为止。
     */
    public static void dialogShow() {
		// The handler is created once, bound to the Looper of the first calling thread, and all
		// later shows post to that thread.
		if (showHandler == null) {
			showHandler = new Handler();
	    }
		showHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any exception from show is printed and the static state cleared, so the next
				// call starts over.
				try{
					if (progressDialog!=null)
					progressDialog.show();
				}
				catch(Exception e){
					e.printStackTrace();
					setDefault();
				}
			}
		}, DEFAULT_SHOW_DELAY_MILLIS);
	}
	
	
	/**
	 * 显示cancel类型的对话框。
	 * 
	 * @param context
	 * @param message
	 */
	public static void showProgressDialog(Context context, CharSequence message) {
		// Only an Activity that is finishing is refused; any other context passes this check.
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			progressDialog(context, message, null, true, null);
			dialogShow();
		}
	}

	public static void showProgressDialog(Context context, CharSequence message, Drawable mdrawable) {
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			progressDialog(context, message, mdrawable, true, null);
			dialogShow();
		}
	}
	
	/**
	 * Returns null once the dialog has been dismissed, cancelled or reset.
	 */
	public static CustomDialog getCurrentDialog(){
		return progressDialog;
	}
	
	/**
	 * 显示cancel类型的对话框。
	 * 
	 * @param context
	 * @param message
	 */
	public static CustomDialog showProgressDialog(Context context, CharSequence message,int millis) {
		// The dialog is dismissed 10 + millis ms later. For example, millis 3000 gives 3010 ms.
		// The dismissal acts only on this dialog, and only while it is still the current one.
		CustomDialog pDialog = null;
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			pDialog = progressDialog(context, message, null, true, null);
			dialogShow();
			final CustomDialog shown = pDialog;
			Handler myHandler = new Handler();
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (progressDialog == shown) {
						dismissProgressDialog();
						setDefault();
					}
				}
			}, DEFAULT_SHOW_DELAY_MILLIS+millis);
		}
		// Null when the context was a finishing Activity.
		return pDialog;
	}

	/**
	 * 显示cancel类型的对话框。
	 * 
	 * @param context
	 * @param message
	 */
	public static CustomDialog showProgressDialog(Context context, CharSequence message, Drawable mdrawable,int millis) {
		CustomDialog pDialog = null;
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			pDialog = progressDialog(context, message, mdrawable, true, null);
			dialogShow();
			final CustomDialog shown = pDialog;
			Handler myHandler = new Handler();
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (progressDialog == shown) {
						dismissProgressDialog();
						setDefault();
					}
				}
			}, DEFAULT_SHOW_DELAY_MILLIS+millis);
		}
		return pDialog;
	}

	/**
	 * 显示cancel类型的对话框。
	 * 
	 * @param context
	 * @param msg
	 */
	public static CustomDialog showProgressDialog(Context context, int msg, int drawable, int millis) {
		CustomDialog pDialog = null;
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			// Both resource IDs are resolved before the dialog is built, so an unknown ID throws
			// Resources.NotFoundException here.
			String message = context.getResources().getString(msg);
			Drawable mdrawable = context.getResources().getDrawable(drawable);
			pDialog = progressDialog(context, message, mdrawable, true, null);
			dialogShow();
			final CustomDialog shown = pDialog;
			Handler myHandler = new Handler();
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (progressDialog == shown) {
						dismissProgressDialog();
						setDefault();
					}
				}
			}, DEFAULT_SHOW_DELAY_MILLIS+millis);
		}
		return pDialog;
	}

	
	/**
	 * 显示对话框，可以被Cancel掉。
	 * 
	 * @param cancelable
	 *            可否cancel
	 * @param context
	 * @param message
	 *            提示信息。
	 */
	public static void showProgressDialog(Context context, CharSequence message, boolean cancelable) {
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			// cancelable decides whether the back key can cancel the dialog; the cancel button
			// ignores it.
			progressDialog(context, message, null, cancelable, null);
			dialogShow();
		}
	}
	
	public static void showProgressDialog(Context context, CharSequence message, Drawable drawable, boolean cancelable) {
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			progressDialog(context, message, drawable, cancelable, null);
			dialogShow();
		}
	}
	
	/**
	 * 显示对话框，可以被Cancel掉。
	 * 
	 * @param context
	 * @param message
	 *            提示信息。
	 * @param listener
	 *            处理Cancel事件的接口。
	 */
	public static void showProgressDialog(Context context, CharSequence message, DialogInterface.OnCancelListener listener) {
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			// The listener runs when the dialog is cancelled, by back key, by its cancel button or
			// by cancelProgressDialog, but not on dismissProgressDialog or the timed dismissal.
			progressDialog(context, message, null, true, listener);
			dialogShow();
		}
	}

	/**
	 * 显示对话框，可以被Cancel掉。
	 * 
	 * @param context
	 * @param message
	 *            提示信息。
	 * @param listener
	 *            处理Cancel事件的接口。
	 */
	public static void showProgressDialog(Context context, CharSequence message, Drawable drawable,
									DialogInterface.OnCancelListener listener) {
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			progressDialog(context, message, drawable, true, listener);
			dialogShow();
		}
	}

	
	/**
	 * 显示对话框，可以被Cancel掉。
	 * 
	 * @param context
	 * @param message
	 *            提示信息。
	 * @param listener
	 *            处理Cancel事件的接口。
	 */
	public static void showProgressDialog(Context context, CharSequence message, DialogInterface.OnCancelListener listener,
									int millis) {
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			// The built dialog is kept only for the identity check in the delayed dismissal; this
			// overload returns nothing.
			final CustomDialog shown = progressDialog(context, message, null, true, listener);
			dialogShow();
			Handler myHandler = new Handler();
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (progressDialog == shown) {
						dismissProgressDialog();
						setDefault();
					}
				}
			}, DEFAULT_SHOW_DELAY_MILLIS+millis);
		}
	}

	/**
	 * 显示对话框，可以被Cancel掉。
	 * 
	 * @param context
	 * @param message
	 *            提示信息。
	 * @param listener
	 *            处理Cancel事件的接口。
	 */
	public static void showProgressDialog(Context context, CharSequence message, Drawable drawable,
			DialogInterface.OnCancelListener listener,
									int millis) {
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			final CustomDialog shown = progressDialog(context, message, drawable, true, listener);
			dialogShow();
			Handler myHandler = new Handler();
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (progressDialog == shown) {
						dismissProgressDialog();
						setDefault();
					}
				}
			}, DEFAULT_SHOW_DELAY_MILLIS+millis);
		}
	}
	
	/**
	 * Returns the Activity it is given unchanged.
	 */
	private static Activity getParentActivity(Activity context) {
		return context;
	}
	
	private static CustomDialog progressDialog(Context context, CharSequence message, Drawable drawable, boolean cancelable,
								 DialogInterface.OnCancelListener listener) {
		// Dismissing the current dialog and clearing the static fields first means a new dialog is
		// built, and its views are looked up again, on every call.
		dismissProgressDialog();
		CustomDialog pDialog = null;
		// The finishing check is repeated here, and null is returned when it fails.
		if(!(context instanceof Activity && ((Activity)context).isFinishing())){
			if(progressDialog!=null&&progressDialog.isShowing()){
				dismissProgressDialog();	
				setDefault();
			}
			
			if(progressDialog==null){
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				// context is cast to Activity, so every caller must pass an Activity; the dialog
				// is given the default display's full width and height.
				progressDialog = new CustomDialog(getParentActivity((Activity)context),
						wm.getDefaultDisplay().getWidth(),wm.getDefaultDisplay().getHeight(),R.layout.layout_dialog_progress,R.style.Theme_dialog,1);
			}
			
			// After the reset at the top, these lookups always run against the newly built dialog.
			if(mProgressMessage==null){
				mProgressMessage = (TextView)progressDialog.findViewById(R.id.message);
			}
			
			if(mProgressBar == null){
				mProgressBar = (ProgressBar)progressDialog.findViewById(R.id.progress);
			}
			//设置进度条形状
			if(mProgressBar != null && drawable != null){
				// A supplied drawable replaces the indeterminate animation; with null, the
				// layout's own animation stays.
				mProgressBar.setIndeterminateDrawable(drawable);
			}
			
			if(btn_cancle == null){
				btn_cancle = (ImageButton)progressDialog.findViewById(R.id.btn_cancle);
			}
			
			// The cancel button goes through cancelProgressDialog, so the cancel listener fires
			// and the statics are cleared.
			btn_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelProgressDialog();
				}
			});

			progressDialog.setCancelable(cancelable);
			// Set on each build; a null listener leaves the new dialog with no cancel callback.
			progressDialog.setOnCancelListener(listener);
			mProgressMessage.setText(message);
			
			pDialog = progressDialog;
		};
		
		return pDialog;
	}
	
	public static void setProgressMessage(CharSequence message){
		// Updates the current dialog's text; after a reset it does nothing.
		if(mProgressMessage != null){
			mProgressMessage.setText(message);
		}
	}
	
	/**
	 * 取消progress对话框。
	 */
	public static void cancelProgressDialog() {
		// cancel() fires the OnCancelListener, unlike dismiss(); the statics are cleared whether
		// or not a dialog was showing, which also drops a dialog whose delayed show has not run
		// yet.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			setDefault();
		}else{
			setDefault();
		}
	}
	
	/**
	 * 取消progress对话框。
	 */
	public static void dismissProgressDialog() {
		// Closes without calling the cancel listener, then clears the statics in both branches.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			setDefault();
		}else{
			setDefault();
		}
	}

	public static void setDefault(){
		// Only drops the references: a dialog still on screen stays there, so dismiss or cancel
		// must be used to close it.
		progressDialog = null;
		mProgressBar = null;
		mProgressMessage = null;
		btn_cancle = null;
	}
	
}
