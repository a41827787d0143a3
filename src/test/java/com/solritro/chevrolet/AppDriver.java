/*
 * Plays the system's part around the app in Robolectric tests. settle takes the intents the app
 * started from the application shadow. It turns them into ActivityControllers on a private back
 * stack, or into ServiceControllers keyed by class name. Finishing activities are closed and their
 * results are handed to their callers. The constructor resets the app's statics and sets the
 * server URL property. A test then drives the app with start, click or swipe, followed by settle
 * or until.
 */
package com.solritro.chevrolet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.service.TMCService;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.ToastUtil;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.view.FindBTDeviceActivity;
import com.solritro.chevrolet.view.HomeActivity;
import com.solritro.chevrolet.view.SplashScreenActivity;
import com.solritro.chevrolet.widget.MySearch;

import stubserver.StubServer;

/**
 * Does the host's part for the app under Robolectric: launches the manifest's launcher activity,
 * runs the main looper, opens each activity and service the app starts, hands results back to the
 * caller, and saves screenshots.
 */
public class AppDriver {
	/**
	 * Shared by every driver in the JVM and started on first use.
	 */
	private static StubServer server;

	/**
	 * One back-stack entry: the activity, the activity that started it, and its request code. A
	 * request code of -1 means no result is expected.
	 */
	private static class Entry {
		ActivityController<? extends Activity> ctrl;
		Activity caller;
		int requestCode;
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bottom first; the last entry is the top activity.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	/** Intents the app started for other apps. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * Live services by class name. Another start of the same class reuses its controller and only
	 * sends another start command.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/** Starts the stand-in server once per JVM and points the app at it. */
	public static StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
		}
		// Set on every call, so the app is pointed back at the server after an earlier noServer.
		System.setProperty("chevrolet.server", server.url());
		return server;
	}

	/** Points the app at a loopback port where nothing answers, and returns that address. */
	public static String noServer() throws Exception {
		// Binding to port 0 gets a free port from the system. Closing it at once leaves a port
		// where connections are refused.
		ServerSocket s = new ServerSocket(0);
		s.close();
		String url = "http://127.0.0.1:" + s.getLocalPort() + "/";
		System.setProperty("chevrolet.server", url);
		return url;
	}

	/** Clears what the app keeps in statics, as a new process of the app starts without it. */
	public static void newProcess() {
		try {
			TMCService.StopTimer();
			// The Bluetooth service is stopped while its static still holds it; the loop below
			// then nulls that static.
			Field bt = field(NaviAsstApp.class, "mBTService");
			if (bt.get(null) != null) {
				((BluetoothService) bt.get(null)).stop();
				// the old process's messages (the stopped link's state broadcast) end with it
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Nulled so that no object from an earlier test is reused through these statics.
			for (String f : new String[] { "mAPI", "mBTService", "mWifiAdmin", "mWifiApAdmin" }) {
				field(NaviAsstApp.class, f).set(null, null);
			}
			field(UserData.class, "userData").set(null, null);
			field(CommonData.class, "commonData").set(null, null);
			field(ToastUtil.class, "toast").set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		FindBTDeviceActivity.temphash = new HashMap<String, Object>();
		FindBTDeviceActivity.ItemClik = false;
		SplashScreenActivity.isStartBt = false;
		NaviAsstApp.isCheck = true;
		HomeActivity.Loc_flag = false;
		MySearch.mListener = null;
	}

	public static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A new driver is a new process of the app. */
	public AppDriver() {
		// Shared preferences are not cleared here, so saved settings outlive the new process, as
		// on a device.
		newProcess();
		server();
	}

	/** The system reports a location fix (GPS, degrees). */
	public static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Both wall time and elapsed realtime are stamped with the current clocks, so the fix
		// carries current times on each.
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	public Activity start() {
		return start(3000);
	}

	/** Launches the app and runs it for about simulatedMs of its own time. */
	public Activity start(long simulatedMs) {
		// The manifest's launcher intent. open resolves its component and builds the activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch, null, -1);
		settle(simulatedMs);
		return top();
	}

	/** Opens an activity by intent, as a shortcut or another app would. */
	public Activity startIntent(Intent intent) {
		open(intent, null, -1);
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).ctrl.get();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Activity caller, int requestCode) {
		// An implicit intent is resolved against the app's own manifest; only intents that cannot
		// be resolved go to outside.
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri == null) {
				// for another app (dialer, share targets), which this host does not have
				outside.add(intent);
				return;
			}
			cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			intent.setComponent(cn);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// FLAG_ACTIVITY_CLEAR_TOP: the lowest entry of the same class is found, and every entry
		// above it is closed without results.
		boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0, cleared = false;
		for (int i = 0; clearTop && i < stack.size(); i++) {
			if (stack.get(i).ctrl.get().getClass() == cls) {
				while (stack.size() > i + 1) {
					close(stack.remove(stack.size() - 1), false);
				}
				// only a single-top or single-task activity gets the intent; any other is recreated
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode(cn) != ActivityInfo.LAUNCH_MULTIPLE) {
					stack.get(i).ctrl.newIntent(intent);
					stack.get(i).ctrl.restart().resume();
					return;
				}
				close(stack.remove(i), false);
				cleared = true;
				break;
			}
		}
		// The old top is paused and stopped but kept, so settle can resume it later. After a
		// clear-top recreate this is skipped, because the entry now on top was already stopped.
		if (!stack.isEmpty() && !cleared) {
			stack.get(stack.size() - 1).ctrl.pause().stop();
		}
		Entry e = new Entry();
		e.caller = caller;
		e.requestCode = requestCode;
		e.ctrl = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		// Robolectric's setup runs create, start, postCreate, resume and visible in that order.
		e.ctrl.setup();
	}

	private int launchMode(ComponentName cn) {
		try {
			return app.getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private void close(Entry e, boolean deliver) {
		Activity a = e.ctrl.get();
		e.ctrl.pause().stop().destroy();
		// A result goes back only when the entry was started for one and its caller is not
		// finishing. Clear-top closes pass false and send none.
		if (deliver && e.caller != null && e.requestCode >= 0 && !e.caller.isFinishing()) {
			shadowOf(e.caller).callOnActivityResult(e.requestCode, shadowOf(a).getResultCode(),
					shadowOf(a).getResultIntent());
		}
	}

	/** Runs the app for about simulatedMs of its own time, following what it starts and finishes. */
	public void settle(long simulatedMs) {
		// Steps of 100 ms of looper time with both ends counted; for example, 3000 runs 31 steps.
		for (long t = 0; t <= simulatedMs; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// A short real pause lets work on other threads, such as server answers, post back
				// before the next idle.
				Thread.sleep(15);
			} catch (InterruptedException ignored) {
			}
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult started;
			// Each activity started in this step opens on top, with the current top as the caller
			// that later gets its result.
			while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
				open(started.intent, top(), started.requestCode);
			}
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
			}
			while ((service = shadowOf(app).getNextStoppedService()) != null) {
				ServiceController<? extends Service> sc = services.remove(serviceClass(service));
				if (sc != null) {
					sc.destroy();
				}
			}
			// Walks from the top down so that removals do not shift entries still to be checked.
			// Only when the top itself finished is the new top resumed.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).ctrl.get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					close(stack.remove(i), true);
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).ctrl.restart().resume();
					}
				}
			}
		}
	}

	/** A finger moved by (dx, dy) from the middle of v (a tap when both are 0), through the screen's own touch handling; what it starts waits for settle. */
	public void swipe(View v, float dx, float dy) {
		// Five events 20 ms apart: a down at the view's centre, three moves, and an up at (dx,
		// dy), each a quarter further. Example: dx 100 gives x offsets 0, 25, 50, 75 and 100.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++)
			top().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void settle() {
		settle(3000);
	}

	/** Runs the app until cond holds (answers come on other threads), for at most 10 s of its time. */
	public boolean until(BooleanSupplier cond) {
		// The condition is checked before each round, so one that already holds runs nothing. The
		// result is the check made after the last round.
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
			settle(100);
		}
		return cond.getAsBoolean();
	}

	private String serviceClass(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		return ri.serviceInfo.name;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		String name = serviceClass(intent);
		ServiceController<? extends Service> sc = services.get(name);
		try {
			if (sc == null) {
				sc = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, sc);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The start id passed is the number of live services.
		sc.withIntent(intent).startCommand(0, services.size());
	}

	public void click(int id) {
		// Looks only in the top activity. Because a full settle follows, what the click starts is
		// already open when this returns.
		View v = top().findViewById(id);
		if (v == null) {
			throw new IllegalStateException("no view " + id + " in " + top());
		}
		v.performClick();
		settle();
	}

	/** Saves the top screen as target/NAME.png and returns the file. */
	public File screenshot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		// A screen that was never laid out gets a fixed 480 by 800 layout, so the bitmap has a
		// size; createBitmap rejects a zero width.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory, which must already contain target.
		File file = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
