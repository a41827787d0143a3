/*
 * Keeps at most one Bluetooth link to the unit and reports on it. connect closes any old link and
 * starts a link thread. That thread opens the socket, marks the service connected, then reads
 * messages until the stream ends; sendMessage queues writes on a single writer thread. mThread is
 * the token of the live attempt: link and end compare it with the current thread. A thread
 * replaced by a newer connect or a stop therefore quits without touching state. State changes,
 * broadcasts and device-list answers are posted to the main thread.
 */
package com.solritro.chevrolet.bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.api.NaviProtcolAPI;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.utils.CommonData;
import com.solritro.chevrolet.utils.LOG;
import com.solritro.chevrolet.utils.UserData;
import com.solritro.chevrolet.view.FindBTDeviceActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Bluetooth link to the navigation unit: an RFCOMM (SPP) socket opened and read on its own
 * thread, written on another. Every state change is broadcast as ACTION_BT with "type" 1 and
 * "state"; a message from the unit that carries EX_Model is broadcast with "type" 99.
 */
public class BluetoothService {
	public static final String ACTION_BT = "com.cheverolet.action.BT";

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** The request code FindBTDeviceActivity reads its outcome under. */
	public static final int LIST_RESULT = 101;

	private final Context mContext;
	private final BluetoothAdapter mAdapter;
	/**
	 * State changes happen on the link and writer threads, but broadcasts and the device list are
	 * driven from the main thread through this handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private int mState = STATE_NONE;
	private BluetoothDevice mDevice;
	private BluetoothSocket mSocket;
	private Thread mThread;
	private ExecutorService mWriter;

	public BluetoothService(Context context) {
		mContext = context;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return mState;
	}

	public boolean isBluetoothEnabled() {
		return mAdapter != null && mAdapter.isEnabled();
	}

	/**
	 * The system answers with BluetoothAdapter.ACTION_STATE_CHANGED. False when there is no
	 * adapter or enable() was refused at once, so no answer will come.
	 */
	public boolean enableBluetooth() {
		if (mAdapter != null && !mAdapter.isEnabled()) {
			return mAdapter.enable();
		}
		return mAdapter != null;
	}

	/** Drops a link whose adapter or socket has gone away without a read error. */
	public synchronized void checkBTDeviceReady() {
		// Either the adapter was switched off during a link or attempt, or a CONNECTED socket says
		// it is no longer connected; both cases fall back to STATE_NONE.
		if (mState != STATE_NONE && !isBluetoothEnabled()
				|| mState == STATE_CONNECTED && !mSocket.isConnected()) {
			stop();
		}
	}

	/** Null for an address that is not a Bluetooth address. */
	public BluetoothDevice getRemoteDevice(String address) {
		// checkBluetoothAddress wants the "XX:XX:XX:XX:XX:XX" form with upper-case letters, so a
		// lower-case address also gives null.
		if (mAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return null;
		}
		return mAdapter.getRemoteDevice(address);
	}

	public void connectDevice(String address) {
		connect(getRemoteDevice(address));
	}

	/**
	 * Connecting to the device already connected only reports the link again; no device (a row
	 * whose address is not one) is reported to the list as a failed link.
	 */
	public synchronized void connect(final BluetoothDevice device) {
		if (device == null) {
			tellList(false);
			return;
		}
		// Same address while connected: the link is kept and the state is broadcast again for
		// screens that missed it.
		if (mState == STATE_CONNECTED && device.getAddress().equals(mDevice.getAddress())) {
			broadcast(1, STATE_CONNECTED);
			tellList(true);
			return;
		}
		// close interrupts the old thread and closes its socket, which makes its blocking connect
		// or read fail. mThread then points at the new thread, so the old thread's checks fail and
		// it leaves state alone.
		close();
		mDevice = device;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				link(device);
			}
		}, "BluetoothService");
		setState(STATE_CONNECTING);
		mThread.start();
	}

	/** Queues the text for the unit; false when no link is up. */
	public synchronized boolean sendMessage(String message) {
		if (mState != STATE_CONNECTED || message == null) {
			return false;
		}
		// The socket is captured now so the queued write goes to this link even if a reconnect
		// replaces mSocket first; true below means queued, not delivered.
		final BluetoothSocket socket = mSocket;
		final byte[] data;
		try {
			data = message.getBytes("UTF-8");
		} catch (IOException e) {
			return false;
		}
		mWriter.execute(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = socket.getOutputStream();
					out.write(data);
					out.flush();
				} catch (IOException e) {
					LOG.d("bt write failed: " + e.getMessage());
					synchronized (BluetoothService.this) {
						// Only a failure on the current socket drops the link; an error from a
						// link already replaced is ignored.
						if (mSocket == socket) {
							stop();
						}
					}
				}
			}
		});
		return true;
	}

	public synchronized void stop() {
		close();
		setState(STATE_NONE);
	}

	private void link(BluetoothDevice device) {
		BluetoothSocket socket;
		try {
			// A discovery in progress slows down an RFCOMM connect, so it is cancelled first.
			mAdapter.cancelDiscovery();
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			synchronized (this) {
				// A stop or a newer connect arrived while the socket was being created; this
				// thread gives up before publishing its socket.
				if (mThread != Thread.currentThread()) {
					return;
				}
				// Published before connect so that close can close it and cut a blocking connect
				// short.
				mSocket = socket;
			}
			socket.connect();
		} catch (IOException e) {
			LOG.d("bt connect failed: " + e.getMessage());
			end(false);
			return;
		}
		synchronized (this) {
			if (mThread != Thread.currentThread()) {
				return;
			}
			// The writer exists only while the state is CONNECTED, which is the state sendMessage
			// requires before using it.
			mWriter = Executors.newSingleThreadExecutor();
			CommonData.getInstance().setConnectedDeviceName(device.getName());
			CommonData.getInstance().setConnectedDeviceAddress(device.getAddress());
			UserData.getInstance().saveLastConnectDevice(device.getAddress());
			setState(STATE_CONNECTED);
		}
		tellList(true);
		read(socket);
		end(true);
	}

	/** Reads until the link breaks; each message ends with its closing kml tag. */
	private void read(BluetoothSocket socket) {
		StringBuilder buffer = new StringBuilder();
		char[] chars = new char[512];
		try {
			Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
			int n;
			while ((n = in.read(chars)) > 0) {
				buffer.append(chars, 0, n);
				int end;
				while ((end = buffer.indexOf("</kml>")) >= 0) {
					// Splits every complete message off the buffer; 6 is the length of "</kml>".
					// With "xx<kml>a</kml><kml>b" the message is "xx<kml>a</kml>", passed on as
					// "<kml>a</kml>" after the text before the first '<' is cut. "<kml>b" waits
					// for more data.
					String message = buffer.substring(0, end + 6);
					buffer.delete(0, end + 6);
					receive(message.substring(message.indexOf('<')));
				}
			}
		} catch (IOException e) {
			LOG.d("bt read ended: " + e.getMessage());
		}
	}

	private void receive(String xml) {
		LOG.d("bt received " + xml);
		// TMC messages go to their own parser and raise no broadcast; other messages go to the
		// general parser, and those carrying the model tag also send the type 99 broadcast.
		if (xml.contains("<" + NaviProtcolAPI.tag_tmc + ">")) {
			NaviAsstApp.getAPI().ParseTMCBuffer(xml);
		} else {
			NaviAsstApp.getAPI().ParseBluetoothBuffer(xml);
			if (xml.contains(NaviProtcolAPI.tag_model)) {
				broadcast(99, STATE_CONNECTED);
			}
		}
	}

	/** The link thread's end: its connect failed or its link was lost. */
	private void end(boolean wasConnected) {
		synchronized (this) {
			// Only the live attempt stops the service; a replaced thread leaves the newer link
			// alone.
			if (mThread != Thread.currentThread()) {
				return;
			}
			stop();
		}
		// A lost link was already reported to the list as a success, so only a failed connect is
		// reported as a failure.
		if (!wasConnected) {
			tellList(false);
		}
	}

	/** Caller holds the lock. */
	private void close() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				LOG.d("bt close: " + e.getMessage());
			}
			mSocket = null;
		}
		if (mWriter != null) {
			mWriter.shutdown();
			mWriter = null;
		}
		// The connected device name and address are cleared on every close, including the one at
		// the start of connect.
		CommonData.getInstance().setConnectedDeviceName(null);
		CommonData.getInstance().setConnectedDeviceAddress(null);
	}

	private void setState(int state) {
		// Repeats are dropped, so each broadcast marks a real change.
		if (mState == state) {
			return;
		}
		mState = state;
		broadcast(1, state);
		if (state == STATE_NONE) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					FindBTDeviceActivity.temphash.clear();
				}
			});
		}
	}

	private void broadcast(final int type, final int state) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(ACTION_BT);
				intent.putExtra("type", type);
				intent.putExtra("state", state);
				mContext.sendBroadcast(intent);
			}
		});
	}

	/**
	 * The open device list waits on the row it connects: on success it marks that row and closes
	 * with RESULT_OK; on failure it starts over.
	 */
	private void tellList(final boolean connected) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				FindBTDeviceActivity list = FindBTDeviceActivity._instance;
				// Nothing happens unless the list is open and waiting on a click; ItemClik is
				// cleared so that each click gets one answer.
				if (list == null || !FindBTDeviceActivity.ItemClik) {
					return;
				}
				FindBTDeviceActivity.ItemClik = false;
				if (connected) {
					list.onActivityResult(LIST_RESULT, 1, null);
					list.onActivityResult(LIST_RESULT, Activity.RESULT_OK, null);
				} else {
					Toast.makeText(list, R.string.bt_connect_failed, Toast.LENGTH_SHORT).show();
					list.recreate();
				}
			}
		});
	}
}
