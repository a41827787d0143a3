// Stand-in for the Umeng social SDK's SocializeConfig: keeps the WeChat app id and link; sends nothing.
package com.umeng.socialize.bean;

import android.content.Context;

public class SocializeConfig {
	private String wxAppId;
	private String wxContentUrl;
	private boolean wxCircle;

	public void supportWXPlatform(Context context, String appId, String contentUrl) {
		wxAppId = appId;
		wxContentUrl = contentUrl;
	}

	public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		supportWXPlatform(context, appId, contentUrl);
		wxCircle = true;
	}
}
