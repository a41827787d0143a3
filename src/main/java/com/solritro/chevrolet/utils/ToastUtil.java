package com.solritro.chevrolet.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.solritro.chevrolet.app.NaviAsstApp;

/**
 * Toast显示帮助类
 * 
 */
public class ToastUtil {

	/**
	 * One Toast is shared by all showToast calls, so a new message replaces the visible one
	 * instead of queuing behind it. It is created once from the application context.
	 */
	private static Toast toast;
	/**
	 * 取消并显示Toast
	 * @param tst
	 */
	public static void cancelAndShowToast(Toast tst) {
	    if(tst != null) {
	        // Cancel comes before show, so the same Toast is shown again from the start.
	        tst.cancel();
	        tst.show();
	    }	
	}
	
	/**
	 * 取消Toast
	 * @param tst
	 */
	public static void cancelToast(Toast tst) {
		if(tst != null) {
			tst.cancel();
		}
	}
	
	
	/**
     * 显示Toast<br>
     * 如果没有初始化Toast，则初始化
     * 
     * @param msgId
     *            显示文本
     * @param toastLengh
     *            显示Toast时间
     */
    public static void showToast(int msgId, int toastLengh) {
        ToastUtil.showToast(NaviAsstApp.mContext.getString(msgId), toastLengh);
    }

    /**
     * 显示Toast<br>
     * 如果没有初始化Toast，则初始化
     * 
     * @param msg
     *            显示文本
     * @param toastLengh
     *            显示Toast时间
     */
    public static void showToast(String msg, int toastLengh) {
        if (toast == null) {
            toast = Toast.makeText(NaviAsstApp.mContext, msg, toastLengh);
        }

        toast.setText(msg);
        toast.setDuration(toastLengh);
        // Gravity is stored on the shared Toast. This overload resets it to vertical centre, 50 px
        // down, and the three-argument overload resets it to its own gravity with no offset.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 50);

        toast.show();
    }
    
    /**
     * 显示Toast<br>
     * 如果没有初始化Toast，则初始化
     * 
     * @param msg
     *            显示文本
     * @param toastLengh
     *            显示Toast时间
     * @param mGravity
     *            Toast显示位置
     */
    public static void showToast(String msg, int toastLengh, int mGravity) {
        if (toast == null) {
            toast = Toast.makeText(NaviAsstApp.mContext, msg, toastLengh);
        }

        toast.setText(msg);
        toast.setDuration(toastLengh);
        toast.setGravity(mGravity, 0, 0);

        toast.show();
    }
}
