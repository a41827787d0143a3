/*
 * Runs a one-unit TCP server for the Wi-Fi link. START binds the port, starts a serving thread and
 * starts one announcer. The serving thread accepts one socket at a time and reads it line by line;
 * when the socket ends, it clears mSocket and reports the link down. Writes go through one writer
 * thread that sends to whatever socket is current and drops the data when there is none. mServer
 * and mSocket are shared by the main, serving and writer threads and are read and changed under
 * the service's lock.
 */
package com.solritro.chevrolet.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solritro.chevrolet.api.NaviProtcolAPI;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.Constants;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.view.MyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Wi-Fi link to the navigation unit. On START it listens on PORT (and NetUtil announces the
 * phone's address) until the unit connects; WRITE sends a text as one line, WRITE_BYTE sends the
 * bytes as given, STOP closes the link. Each time the link comes up or goes down CommonData's
 * wifi flag is set and Constants.BroadCast.WIFI_SOCKET is broadcast. Lines from the unit go to the
 * protocol API; a "lon,lat" destination becomes CommonData's dest and the navi broadcast.
 */
public class WifiRemoteService extends Service {
	private static final int PORT = 9500;

	/**
	 * Two signed decimal numbers separated by a comma, with optional spaces and an optional third
	 * integer. " 116.40, 39.90 ,1 " gives the groups 116.40 and 39.90, while "116.4" alone or
	 * "a,b" does not match.
	 */
	private static final Pattern DEST = Pattern
			.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*(?:,\\s*\\d+\\s*)?");
	/**
	 * Static, so only one announcer runs at a time, even across service instances.
	 */
	private static boolean sAnnouncing = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
	private ServerSocket mServer;
	private Socket mSocket;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The command is carried in the WIFI_SERVICE extra; an intent without it falls to default
		// and does nothing.
		switch (intent.getIntExtra(Constants.WIFI_SERVICE, -1)) {
		case Constants.START:
			start();
			break;
		case Constants.WRITE:
			String text = intent.getStringExtra(Constants.WIFI_WRITE);
			try {
				// Text writes end with a newline; WRITE_BYTE data is sent exactly as given.
				write((text + "\n").getBytes("UTF-8"));
			} catch (IOException e) {
				LOG.d("wifi write: " + e.getMessage());
			}
			break;
		case Constants.WRITE_BYTE:
			write(intent.getByteArrayExtra(Constants.WIFI_WRITE));
			break;
		case Constants.STOP:
			close();
			stopSelf(startId);
			break;
		default:
			break;
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		close();
		mWriter.shutdown();
		super.onDestroy();
	}

	private synchronized void start() {
		if (mServer != null) {
			return;
		}
		try {
			final ServerSocket server = new ServerSocket();
			// Set before bind so the port can be bound again while the last closed socket on it is
			// still in TIME_WAIT.
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(PORT));
			mServer = server;
			new Thread(new Runnable() {
				@Override
				public void run() {
					serve(server);
				}
			}, "WifiRemoteService").start();
		} catch (IOException e) {
			LOG.d("wifi listen failed: " + e.getMessage());
			return;
		}
		announce();
	}

	/** One unit at a time: accept it, read it until it goes, then wait for the next. */
	private void serve(ServerSocket server) {
		// Closing the server in close makes accept throw, which ends the loop.
		while (!server.isClosed()) {
			Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				break;
			}
			synchronized (this) {
				mSocket = socket;
			}
			linkChanged(true);
			read(socket);
			synchronized (this) {
				// close may have cleared mSocket, and a later START may have set a new one, so
				// only this connection's own socket is cleared.
				if (mSocket == socket) {
					mSocket = null;
				}
			}
			try {
				socket.close();
			} catch (IOException e) {
				LOG.d("wifi close: " + e.getMessage());
			}
			linkChanged(false);
		}
	}

	private void read(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					"UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				receive(line.trim());
			}
		} catch (IOException e) {
			LOG.d("wifi read ended: " + e.getMessage());
		}
	}

	private void receive(String line) {
		LOG.d("wifi received " + line);
		if (line.length() == 0) {
			return;
		}
		if (line.contains("<" + NaviProtcolAPI.tag_tmc + ">")) {
			NaviAsstApp.getAPI().ParseTMCBuffer(line);
			return;
		}
		// A destination comes bare or inside tags, e.g. <kml><P>lon,lat,1</P></kml>.
		Matcher m = DEST.matcher(line.replaceAll("<[^>]*>", ""));
		if (m.matches()) {
			CommonData.getInstance().setdest(m.group(1) + "," + m.group(2));
			send(new Intent(MyActivity.INTENT_ACTION_NAVI));
		} else {
			NaviAsstApp.getAPI().ParseBluetoothBuffer(line);
		}
	}

	private void write(final byte[] data) {
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				Socket socket;
				synchronized (WifiRemoteService.this) {
					// The socket is read when the write runs, not when it was queued, so queued
					// data goes to the unit linked at that moment.
					socket = mSocket;
				}
				if (socket == null) {
					LOG.d("wifi write dropped: no unit linked");
					return;
				}
				try {
					OutputStream out = socket.getOutputStream();
					out.write(data);
					out.flush();
				} catch (IOException e) {
					LOG.d("wifi write failed: " + e.getMessage());
				}
			}
		});
	}

	/** Closes the server and the unit's socket; the serving thread reports the link down. */
	private synchronized void close() {
		try {
			if (mServer != null) {
				mServer.close();
			}
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (IOException e) {
			LOG.d("wifi close: " + e.getMessage());
		}
		// Both fields are cleared even when a close throws, so a following START binds afresh.
		mServer = null;
		mSocket = null;
	}

	private void linkChanged(boolean up) {
		// The flag is set on the serving thread before the broadcast is posted, so a receiver
		// already sees the new value.
		CommonData.getInstance().setWifiApUseFul(up);
		send(new Intent(Constants.BroadCast.WIFI_SOCKET));
	}

	private void send(final Intent intent) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				getApplicationContext().sendBroadcast(intent);
			}
		});
	}

	/** NetUtil multicasts the phone's address so the unit can find it; one announcer at a time. */
	private static synchronized void announce() {
		if (sAnnouncing) {
			return;
		}
		sAnnouncing = true;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetUtil.findServerIpAddress();
				} catch (IOException e) {
					LOG.d("address announce failed: " + e.getMessage());
				}
				synchronized (WifiRemoteService.class) {
					// Reset after NetUtil returns or throws IOException, so the next START can
					// announce again.
					sAnnouncing = false;
				}
			}
		}, "NetUtil");
		t.setDaemon(true);
		t.start();
	}
}
