/*
 * Plain holder with a getter and a setter for each field. The picture is kept as a decoded Bitmap
 * in memory.
 */
package com.milerio.classes;

import android.graphics.Bitmap;

/** One brand article: its title, summary, cover picture and page address. */
public class BrandADInfo {
	private String title;
	private String msg;
	private Bitmap pic;
	private String url;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public Bitmap getPic() {
		return pic;
	}
	public void setPic(Bitmap pic) {
		this.pic = pic;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
