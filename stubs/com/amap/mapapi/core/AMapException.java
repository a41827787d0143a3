// Stand-in for the legacy AMap SDK's AMapException: carries an error message.
package com.amap.mapapi.core;

public class AMapException extends Exception {
	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
