/*
 * Plain holder filled through its setters. Only updateVersionUrl can be read back, and
 * UpdateService uses it as the download address.
 */
package com.milerio.classes;

import java.util.ArrayList;

/** The newest app version as the version server reports it. */
public class VersionInfo {
	private int versionCode;
	private String versionName;
	private String updateVersionUrl;
	private String dateTime;
	private ArrayList<String> messages;

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getUpdateVersionUrl() {
		return updateVersionUrl;
	}
	public void setUpdateVersionUrl(String updateVersionUrl) {
		this.updateVersionUrl = updateVersionUrl;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public void setMessages(ArrayList<String> messages) {
		this.messages = messages;
	}
}
