// Stand-in for the Umeng update SDK's UmengUpdateListener: gets the result of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** status: 0 newer version, 1 up to date, 3 no answer from the server. */
	void onUpdateReturned(int status, UpdateResponse response);
}
