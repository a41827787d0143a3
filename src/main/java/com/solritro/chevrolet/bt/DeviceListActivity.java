/*
 * Holds only one constant, the extra name FindBTDeviceActivity uses, and cannot be instantiated.
 */
package com.solritro.chevrolet.bt;

import com.solritro.chevrolet.view.FindBTDeviceActivity;

/**
 * The device list is view.FindBTDeviceActivity (InsertFindBTDeviceActivity when a result is
 * wanted); this only names the extra its result carries.
 */
public final class DeviceListActivity {
	public static final String EXTRA_DEVICE_ADDRESS = FindBTDeviceActivity.EXTRA_DEVICE_ADDRESS;

	private DeviceListActivity() {
	}
}
