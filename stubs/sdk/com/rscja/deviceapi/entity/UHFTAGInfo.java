/*
 * Holds one tag read; getEpcBytes gives an empty array when the EPC is not even-length hex.
 */
package com.rscja.deviceapi.entity;

import com.rscja.utility.StringUtility;

/**
 * Stand-in for the Chainway SDK's record of one tag read.
 */
public class UHFTAGInfo {
	private String epc;
	private String tid;
	private String user;
	private String rssi;
	private String ant;
	private String pc;

	public String getEPC() {
		return epc;
	}

	public void setEPC(String epc) {
		this.epc = epc;
	}

	public byte[] getEpcBytes() {
		char[] chars = StringUtility.hexString2Chars(epc);
		byte[] bytes = new byte[chars == null ? 0 : chars.length];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getRssi() {
		return rssi;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}

	public String getAnt() {
		return ant;
	}

	public void setAnt(String ant) {
		this.ant = ant;
	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}
}
