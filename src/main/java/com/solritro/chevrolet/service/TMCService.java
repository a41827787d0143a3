/*
 * Runs TMCApi.HttpgetData once a minute, using static fields shared by StartTimer, StopTimer and
 * the scheduled task. StartTimer builds a new Timer and task and hands them to a thread that
 * resets TMCApi's time fields and schedules them. Each run fetches only while the relevant link is
 * usable and HomeActivity.Loc_flag is set; otherwise it calls StopTimer.
 */
package com.solritro.chevrolet.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solritro.chevrolet.api.TMCApi;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.TMCActivity;

import java.util.Timer;
import java.util.TimerTask;

public class TMCService extends Service {
	public static Context tContext;
	private static TMCApi tmc_api = null;
	private static Timer timer = null;
	private static TimerTask task = null;
	public static Thread tmcThread = null;
	private static boolean lock = false;
	public static boolean isStart=false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A start command clears isStart, so scheduled runs skip fetching until StartTimer is
		// called again.
		isStart = false;
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		StopTimer();
		super.onDestroy();
	}

	/**
	 * The TMCApi is created from tContext only on the first call and is reused by later starts.
	 */
	public static void StartTimer() {
		if (tmc_api == null) {
			tmc_api = new TMCApi(tContext);
		}
		isStart=true;
		lock = false;
		// A timer from an earlier start is cancelled, so only one task fetches.
		if (timer != null) {
			timer.cancel();
		}
		final Timer startedTimer = timer = new Timer();
		
		final TimerTask startedTask = task = new TimerTask() {
			public void run() {
				// Connection type 1 is checked against the Bluetooth service state, and any other
				// type against the Wi-Fi AP check. Losing that link calls StopTimer from inside
				// this task, which cancels the timer after the current run.
				if (1 == UserData.getInstance().getLastConnectType()) {

					if (NaviAsstApp.getShareBTService().getState() != BluetoothService.STATE_CONNECTED) {
						StopTimer();
					} else if (HomeActivity.Loc_flag
							&&!lock && isStart
							&& NaviAsstApp.getShareBTService().getState() == BluetoothService.STATE_CONNECTED) {
						// lock marks a fetch in progress, so a run that finds it set skips
						// fetching; it is cleared after HttpgetData returns.
						lock = true;
						Log.e("NaviAsstApp", "time = "
								+ System.currentTimeMillis());
						tmc_api.HttpgetData();
						lock = false;
					}
				} else {
					if (!CommonData.getInstance().getWifiApUseFul()) {
						StopTimer();
					} else if (HomeActivity.Loc_flag
							&&!lock  && isStart
							&& CommonData.getInstance().getWifiApUseFul()) {
						lock = true;
						Log.e("NaviAsstApp", "time = "
								+ System.currentTimeMillis());
						tmc_api.HttpgetData();
						lock = false;
					}
				}
			}
		};

		// This thread only resets the TMCApi time fields and schedules this start's task: first run
		// at once, then every 60000 ms. If its timer was cancelled first, nothing is scheduled.
		tmcThread = new Thread(new Runnable() { // 处理网络请求
					public void run() {
						Log.e("In Thread Time:", "time = "
								+ System.currentTimeMillis());
						TMCApi.timespan = null;
						TMCApi.nowtime = null;
						TMCApi.lastnowtime = null;
						try {
							startedTimer.schedule(startedTask, 0, 60 * 1000);
						} catch (IllegalStateException e) {
							// stopped or started again before this thread ran
						}
					}
				});

		tmcThread.start();
	}
	/**
	 * Interrupts the scheduling thread, cancels and clears the timer and task, and clears isStart.
	 * When TMCApi.TMC_flag is false, it also calls TMCActivity.StartHttp and sets the flag, so
	 * later stops skip that call while the flag stays true.
	 */
	public static void StopTimer() {
		if (tmcThread != null && !tmcThread.isInterrupted())
			tmcThread.interrupt();
			
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		isStart=false;
		if (!TMCApi.TMC_flag) {
			TMCActivity.StartHttp();
			TMCApi.TMC_flag=true;
		}
	}
	public static boolean GetisStart() {
		return isStart;
	}
}
