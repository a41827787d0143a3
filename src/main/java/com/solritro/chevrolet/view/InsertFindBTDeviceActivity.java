/*
 * Reuses the device list and, once a device is connected, returns that device's address to the
 * caller instead of staying open.
 */
package com.solritro.chevrolet.view;

import android.content.Intent;

import com.solritro.chevrolet.bt.BluetoothService;
import com.solritro.chevrolet.utils.CommonData;

/**
 * The device list opened from settings, menus and the send dialogs. It is FindBTDeviceActivity,
 * except that a connected device is handed back to the caller: RESULT_OK with
 * EXTRA_DEVICE_ADDRESS.
 */
public class InsertFindBTDeviceActivity extends FindBTDeviceActivity {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BluetoothService.LIST_RESULT && resultCode == RESULT_OK) {
			Intent result = new Intent();
			// The address comes from CommonData's connected device, not from the result data,
			// which this branch does not read.
			result.putExtra(EXTRA_DEVICE_ADDRESS, CommonData.getInstance().getConnectedDeviceAddress());
			setResult(RESULT_OK, result);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
