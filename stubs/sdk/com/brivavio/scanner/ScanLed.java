package com.brivavio.scanner;

/**
 * Stand-in for the vendor's scan LED driver (native); the LED is not modelled.
 */
public class ScanLed {
	public static void setLed(int state) {
	}
}
