package com.solritro.chevrolet.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solritro.chevrolet.R;
import com.solritro.chevrolet.app.NaviAsstApp;
import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.utils.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Lists paired and discovered Bluetooth devices and connects to the selected one.
 */
public class FindBTDeviceActivity extends BaseActivity {
	
	
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	/**
	 * Static, so it outlives this screen. It holds the list row of the connected device, and that
	 * same map object is inserted into listItem by reference.
	 */
	public static HashMap<String, Object> temphash = new HashMap<String, Object>();	//已连接的设备
	/**
	 * Set when a row is tapped and cleared on create, on a failed return or when the connect
	 * throws. While it is set, back is swallowed and the discovery-finished broadcast leaves the
	 * connecting UI alone.
	 */
	public static boolean ItemClik = false;
	/**
	 * When false on resume, the list is rebuilt and the scan restarts. It is then reset to true.
	 */
	public static boolean isSuccess = true;
	
	private ListView newDevicesListView;
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter listItemAdapter;
	private BluetoothAdapter mBtAdapter;
	private RelativeLayout btn_back;
	private Button btn_quxiao;
	private TextView text_view;
	private ProgressBar progressbar;
	/**
	 * First visible row, recorded when scrolling stops. It restores the scroll position after each
	 * adapter invalidation.
	 */
	private int mPosition = 0;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static FindBTDeviceActivity _instance= null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup the window
		setContentView(R.layout.find_bt_device);
		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

		// Initialize the adapter for the device list
		newDevicesListView = (ListView) findViewById(R.id.new_devices);
		// Rows must use these four keys, each bound to a view in new_device_name. ItemText holds
		// the MAC address, which the click handler and the duplicate checks read back.
		listItemAdapter = new SimpleAdapter(this, listItem, 
        		R.layout.new_device_name,
        		new String[] {"ItemImage", "ItemTitle", "ItemText", "ItemImage2"}, 
        		new int[] { R.id.ItemImage, R.id.ItemTitle, R.id.ItemText, R.id.ItemImage2});
		newDevicesListView.setAdapter(listItemAdapter);
		// Set up the ListView click listeners
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered twice with two filters. The single unregisterReceiver in
		// onDestroy removes both.
		this.registerReceiver(mReceiver, filter);
		_instance = this;
		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Get the local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		
		//首次显示的已经连接过的设备
		if (!temphash.isEmpty()) {
			// The connected device goes first so it stays at the top, ahead of the paired devices.
			listItem.add(temphash);
		}
		
		//设备列表中显示配过对的设备，过滤掉已经连接设备并重新显示
		setpairedDevice();

		// Back Button
		btn_back = (RelativeLayout)findViewById(R.id.btn_fanhui);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_quxiao = (Button)findViewById(R.id.btn_quxiao);
		btn_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BTSearchChange();
			}
		});
		
		text_view = (TextView) findViewById(R.id.Text1);
		text_view.setText("正在查找您的导航仪");
		newDevicesListView.setEnabled(true);
		progressbar = (ProgressBar)findViewById(R.id.bluetooth_progressbar);
		btn_quxiao.setEnabled(true);
		btn_back.setEnabled(true);
		ItemClik = false;
		// This must run after progressbar is assigned, because doDiscovery shows it.
		doDiscovery();
		
		//滚动停止时记录首个可见位置
        newDevicesListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override//滚动时一直回调，直到停止滚动时才停止回调，单击时回调一次
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

            }
            @Override//滚动状态改变时回调，触摸滚动，手指离开后惯性滚动，这三种状态会触发此方法
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    mPosition = newDevicesListView.getFirstVisiblePosition();

                }
            }
        });
		
	}
	
	//过滤掉已经连接设备并重新显示
	private void setpairedDevice(){
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayList
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// Skip the connected device, which is already listed from temphash. The match is
				// by address only.
				if (temphash.isEmpty() || !device.getAddress().equals(temphash.get("ItemText"))) {
					HashMap<String, Object> map = new HashMap<String, Object>();  
					// 0 leaves the check-mark image empty. Only onActivityResult sets it, on the
					// reconnected row.
					map.put("ItemImage2", 0);
					map.put("ItemImage",R.drawable.icon_setting_daohang);
					map.put("ItemTitle", device.getName());
					map.put("ItemText", device.getAddress());
					listItem.add(map);
					listItemAdapter.notifyDataSetInvalidated(); 
					newDevicesListView.setSelection(mPosition);
				}
			}
		}
		
	}
	
	private void BTSearchChange() {
		// The button toggles. While scanning it stops the scan; otherwise it rebuilds the list
		// (connected, then paired) and scans again.
		if (mBtAdapter.isDiscovering()) {
			FindFinishState();
			mBtAdapter.cancelDiscovery();
		}else{
			listItem.clear();
			if (!temphash.isEmpty()) {
				listItem.add(temphash);
			}
			// Resetting the adapter makes the view redraw from the cleared list.
			newDevicesListView.setAdapter(listItemAdapter);
			setpairedDevice();
			doDiscovery();
			btn_quxiao.setText("取消");
			text_view.setText("正在查找您的导航仪");
		}
	}
	
	/**
	 * Locks the list and both buttons so a second tap cannot start another connect.
	 * SuccessBackState unlocks them.
	 */
	private void LinkState() {
		progressbar.setVisibility(View.VISIBLE);
		text_view.setText("正在连接导航仪");
		newDevicesListView.setEnabled(false);
		btn_quxiao.setEnabled(false);
		btn_back.setEnabled(false);
	}
	
	private void FindFinishState() {
		progressbar.setVisibility(View.GONE);
		text_view.setText("已找到以下设备");
		btn_quxiao.setText("扫描");
	}
	
	/**
	 * Same as FindFinishState, but also re-enables the controls that LinkState disabled.
	 */
	private void SuccessBackState() {
		progressbar.setVisibility(View.GONE);
		text_view.setText("已找到以下设备");
		btn_quxiao.setText("扫描");
		newDevicesListView.setEnabled(true);
		btn_quxiao.setEnabled(true);
		btn_back.setEnabled(true);
	}
	
	/**
	 * Start device discover with the BluetoothAdapter
	 */
	private void doDiscovery() {
		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		progressbar.setVisibility(View.VISIBLE);

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();
	}
	
	@Override
	protected void onPause() {
		UserData.getInstance().saveToPreference();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A failed return resets the screen to the same state as a fresh onCreate.
		if (!isSuccess) {
			listItem.clear();
			if (!temphash.isEmpty()) {
				listItem.add(temphash);
			}
			
			newDevicesListView.setEnabled(true);
			newDevicesListView.setAdapter(listItemAdapter);
			setpairedDevice();
			text_view.setText("正在查找您的导航仪");
			btn_quxiao.setText("         取消         ");
			btn_quxiao.setEnabled(true);
			btn_back.setEnabled(true);
			isSuccess = true;
			ItemClik = false;
			doDiscovery();	
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		
		_instance = null;

		// Unregister broadcast listeners
		this.unregisterReceiver(mReceiver);
	}

	/**
	 * The on-click listener for all devices in the ListViews
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Cancel discovery because it's costly and we're about to connect
			mBtAdapter.cancelDiscovery();
			LinkState();
			ItemClik = true;
			// Get the device MAC address shown in the item
			try {
				String address = ((TextView) v.findViewById(R.id.ItemText)).getText().toString();
				if (!temphash.isEmpty()) {
					// Tapping a different device first lets go of the connected row (temphash starts
					// anew, the row stays listed) and stops the current link. Tapping the connected
					// device reconnects without stopping.
					if (!address.equals(temphash.get("ItemText"))) {
						temphash = new HashMap<String, Object>();
						NaviAsstApp.getShareBTService().stop();
					}
				}
				BluetoothDevice device = NaviAsstApp.getShareBTService().getRemoteDevice(address);
				NaviAsstApp.getShareBTService().connect(device);
			} catch (Exception e) {
				e.printStackTrace();
				ItemClik = false;
				SuccessBackState();
			}
		}
	};

	/**
	 * The BroadcastReceiver that listens for discovered devices and
	 * changes the title when discovery is finished
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			HashMap<String, Object> map = new HashMap<String, Object>();  
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					map.put("ItemImage2", 0);
					map.put("ItemImage",R.drawable.icon_setting_daohang);
					
					String devicename = device.getName();
					String deviceadress = device.getAddress();
					// Null name or address becomes "" so the equals checks below and the adapter
					// get a String.
					if (devicename == null) {devicename = "";}
					if (deviceadress == null) {deviceadress = "";}
					map.put("ItemTitle", devicename);
					map.put("ItemText", deviceadress);
					
					boolean isFind = false;
					//首次显示时可能重复,需比较已经显示过的连接过的设备是否与之相同
					for (int i=0; i<listItem.size(); i++) {
						if (deviceadress.equals(listItem.get(i).get("ItemText")) && devicename.equals(listItem.get(i).get("ItemTitle"))) {
							isFind = true;
						}
					}
					
					if (!isFind) {
						listItem.add(map);
						listItemAdapter.notifyDataSetInvalidated(); 
						newDevicesListView.setSelection(mPosition);
					}
				}
				// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				// After a tap, the connecting text and progress stay up instead of the "found"
				// state.
				if (!ItemClik) {
					FindFinishState();
				}
				
				setTitle(R.string.select_device);
				if (listItem.size() == 0) {
					getResources().getText(R.string.none_found).toString();
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without the call to super, back does not close the screen while a connection is pending.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && ItemClik) {
			 return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/** 响应其它Activity的返回 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// RESULT_OK is passed up to the caller and this screen closes. Result 1 marks the row
		// whose address equals the stored last address and makes it temphash. If no row matches,
		// nothing changes.
		if(requestCode == BluetoothService.LIST_RESULT){
			if(resultCode==Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			} else if(resultCode==1) {				
		        String lastAddress = NaviAsstApp.mPref.getString("BLUETOOTH_LAST_CONNECT", null);
		        for (int i=0;i<listItem.size();i++) {
		        	String adress =  listItem.get(i).get("ItemText").toString();
		        	if (adress.equals(lastAddress)) {
		        		listItem.get(i).put("ItemImage2", R.drawable.ic_select);
		        		newDevicesListView.setAdapter(listItemAdapter);
		        		temphash = listItem.get(i);
		        		SuccessBackState();
		        		break;
		        	}
		        }
		        
			}
		
		}
	}

}
