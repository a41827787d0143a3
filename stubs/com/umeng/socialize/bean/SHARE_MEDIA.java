// Stand-in for the Umeng social SDK's SHARE_MEDIA: the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, SMS, EMAIL, WEIXIN, WEIXIN_CIRCLE
}
