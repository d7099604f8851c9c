/*
 * Holds the server's registration record for this device, covering its identity and organisation
 * through to model, OS, business and status text. There are only getters, so the values are set
 * when the reply is parsed and cannot be changed through this class afterwards.
 */
package com.mibedor.bellepos.bean;

import java.io.Serializable;

/**
 * Device registration info from the server ("data" of the device query).
 */
public class DeviceInFo implements Serializable {

	private String devCode;
	private String devName;
	private String orgName;
	private int devType; // 0 or 1
	private String devModel;
	private String devOs;
	private String devBiz;
	private String message; // device status text
	private String devComment;

	public String getDevCode() {
		return devCode;
	}

	public String getDevName() {
		return devName;
	}

	public String getOrgName() {
		return orgName;
	}

	public int getDevType() {
		return devType;
	}

	public String getDevModel() {
		return devModel;
	}

	public String getDevOs() {
		return devOs;
	}

	public String getDevBiz() {
		return devBiz;
	}

	public String getMessage() {
		return message;
	}

	public String getDevComment() {
		return devComment;
	}
}
