/*
 * Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory (no artifact is served
 * for this package), written from the calls in com.milerio.activity.ResultActivity. WeChat is
 * another app on the phone: the API reports it installed and supporting the API when the package
 * com.tencent.mm is installed, as the package manager says, and sendReq hands the request to that
 * package as an ACTION_SEND intent carrying the page address, title and description.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	private static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public void unregisterApp() {
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, req.message.mediaObject.webpageUrl)
						.putExtra(Intent.EXTRA_SUBJECT, req.message.title)
						.putExtra("description", req.message.description));
				return true;
			}
		};
	}
}
