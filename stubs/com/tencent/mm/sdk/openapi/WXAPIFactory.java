// Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI that keeps the registered app id and talks to no one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered = appId;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			/** WeChat data is the int extra "wx_command": 1 a request, 2 a response. */
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int command = intent == null ? 0 : intent.getIntExtra("wx_command", 0);
				if (command == 1) {
					handler.onReq(new BaseReq() {
					});
				} else if (command == 2) {
					handler.onResp(new BaseResp() {
					});
				}
				return command == 1 || command == 2;
			}
		};
	}
}
