package com.rscja.deviceapi;

/**
 * Stand-in for the Chainway SDK's device base class: it remembers whether the device is powered.
 */
public abstract class Device {
	private boolean powerOn;

	public boolean isPowerOn() {
		return powerOn;
	}

	protected void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}
}
