// Stand-in for the WeChat SDK's BaseReq (the WeChat app and its SDK are not here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
