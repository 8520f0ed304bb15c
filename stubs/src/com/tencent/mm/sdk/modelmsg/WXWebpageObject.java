// Stand-in for the WeChat SDK's WXWebpageObject (the WeChat app and its SDK are not here).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
