/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.SendMessageToWX (no artifact is
 * served for this package): the share request.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
