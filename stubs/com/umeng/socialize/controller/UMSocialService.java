// Stand-in for the Umeng social SDK's UMSocialService: keeps the share text and the last target, and reports a share as done without sending anything out.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private SHARE_MEDIA platform;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		this.platform = platform;
		final SocializeEntity entity = new SocializeEntity();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
					// Status 200, which Umeng sends only for a successful post, is reported for
					// every share here.
					listener.onComplete(platform, 200, entity);
				}
			}
		});
	}
}
