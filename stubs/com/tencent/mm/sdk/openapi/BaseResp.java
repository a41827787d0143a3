// Stand-in for the WeChat SDK's BaseResp: a response from WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
