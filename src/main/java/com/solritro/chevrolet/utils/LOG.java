/*
 * Wraps Android logging so that, while both switches are on, each message is prefixed with the
 * calling thread, file, line and method before it goes out under the fixed tag, or under a
 * caller's tag in one variant. Separate print methods append timestamped plain-text lines to one
 * file per day under a folder on external storage. start launches a logcat process that writes to
 * the file named in logcmd.
 */
package com.solritro.chevrolet.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出帮助类，可以根据需要对日志进行开启或关闭处理。
 */
public class LOG {
	private static final String TAG = "NaviAsst";

	/** 输出日志总开关 */
	public static final boolean LOG_ENABLE = true;
	
	/** 输出详细日志开关 */
	private static final boolean DETAIL_ENABLE = true;
	
	/** 日志保存路径 */
	private static final String strLogDirPath = Environment.getExternalStorageDirectory().getPath() + "/naviasst";
	
	/**
	 * Gives the day part of file names, so each calendar day gets its own file.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Only static methods are meant to be used; instances cannot be created from outside.
	 */
	private LOG() {}
	
	/**
	 * 本类方法的调用深度
	 */
	private static final int CUR_DEPTH = 3;
	
	/**
	 * 构造详细日志信息
	 */
	private static String buildMsg(String msg) {
		StackTraceElement traceElements[] = Thread.currentThread().getStackTrace();
		// Index CUR_DEPTH + 1 is taken as the frame of the code that called a public logging
		// method. This holds only while buildMsg is called directly from those methods; an extra
		// wrapper layer would report the wrong caller. A result looks like "[ main: Foo.java: 42:
		// bar() ] _____ hello".
		StackTraceElement log_target = traceElements[CUR_DEPTH + 1];
		StringBuilder sb = new StringBuilder();
		sb.append("[ ");
		sb.append(Thread.currentThread().getName());
	    sb.append(": ");
		sb.append(log_target.getFileName());
		sb.append(": ");
		sb.append(log_target.getLineNumber());
		sb.append(": ");
		sb.append(log_target.getMethodName());
		sb.append("() ] _____ ");
		sb.append(msg);
		return sb.toString();
	}
	
	public static void v(String msg) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			Log.v(TAG, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			// Unlike the other methods, this one logs under the tag the caller supplies.
			Log.d(tag, msg);
		}
	}

	
	public static void d(String msg) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			Log.d(TAG, msg);
		}
	}
	
	public static void i(String msg) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			Log.i(TAG, msg);
		}
	}
	
	public static void w(String msg) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			Log.w(TAG, msg);
		}
	}

	public static void w(String msg, Exception e) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			Log.w(TAG, msg, e);
		}
	}
	
	public static void e(String msg) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			Log.e(TAG, msg);
		}
	}
	

	public static void e(String msg, Exception e) {
		if(LOG_ENABLE) {
			if(DETAIL_ENABLE) msg = buildMsg(msg);
			Log.e(TAG, msg, e);
		}
	}
	
	/**
	 * 轨迹记录到Sdcard
	 * @param gpsInfo
	 * @param isOriginal
	 */
	public static void print(String gpsInfo,boolean isOriginal) {
		// Null or blank input writes nothing and creates no file.
		if (gpsInfo == null || "".equals(gpsInfo.trim())) {
			return;
		}

		File fileDir = new File(strLogDirPath);
		if (!fileDir.exists()) {
			// mkdir creates only the last folder level, and its result is not checked, so a
			// failure shows up later as an IOException when the file is opened.
			fileDir.mkdir();
		}

		Date date = new Date();
		String strFileName = "";
		// Original and uploaded track points go to separate daily files, Track_Original_ or
		// Track_Upload_ followed by the yyyyMMdd date.
		if(isOriginal)
			strFileName = strLogDirPath + "/Track_Original_" + dayFormat.format(date) + ".txt";
		else
			strFileName = strLogDirPath + "/Track_Upload_" + dayFormat.format(date) + ".txt";
		// Each line is the trimmed text, a space, then the timestamp, ended with CRLF.
		String strContent = gpsInfo.trim() + " " + timeFormat.format(date) + "\r\n";
		FileWriter fw = null;

		try {
			// Append mode keeps earlier lines written on the same day.
			fw = new FileWriter(strFileName, true);
			fw.write(strContent);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The writer is closed in finally so the file handle is released even when the write
			// fails. Errors are only printed, never thrown to the caller.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 日志记录到Sdcard
	 * @param strLog
	 */
	public static void print(String strLog) {
		if (strLog == null || "".equals(strLog.trim())) {
			return;
		}

		File fileDir = new File(strLogDirPath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}

		Date date = new Date();
		String strFileName = strLogDirPath + "/Log_" + dayFormat.format(date) + ".log";
		// General log lines put the timestamp first, unlike the track lines.
		String strContent = timeFormat.format(date) + ": " + strLog.trim() + "\r\n";
		FileWriter fw = null;

		try {
			fw = new FileWriter(strFileName, true);
			fw.write(strContent);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The logcat arguments: -f gives the output file, -v time the line format, and -s followed by
	 * tag:level filters.
	 */
	public static String logcmd[] = new String[] {
		"/system/bin/logcat","-f","/sdcard/remote/log.txt","-v","time","-s","ActivityManager:W","NaviAsst:D","NaviAsst:D"
	};
	
	public static void start(String tag) {
		try {
			// The returned Process is discarded, so logcat keeps running on its own, and only a
			// failure to launch it is caught.
			Runtime.getRuntime().exec(logcmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
