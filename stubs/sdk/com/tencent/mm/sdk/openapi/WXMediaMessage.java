/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXMediaMessage (no artifact is
 * served for this package): the shared object with its title, description and thumbnail.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public String title;
	public String description;
	public WXWebpageObject mediaObject;
	public Bitmap thumb;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
