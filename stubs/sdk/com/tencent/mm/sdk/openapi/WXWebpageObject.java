/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXWebpageObject (no artifact is
 * served for this package): the shared web page address.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
