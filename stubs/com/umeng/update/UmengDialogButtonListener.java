// Stand-in for the Umeng update SDK's UmengDialogButtonListener: gets the button pressed in the update dialog.
package com.umeng.update;

public interface UmengDialogButtonListener {
	/** status: 5 update now, 6 later, 7 ignore this version. */
	void onClick(int status);
}
