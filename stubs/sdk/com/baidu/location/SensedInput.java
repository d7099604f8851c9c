package com.baidu.location;

/**
 * Stand-in input for the Baidu location SDK (no jar is served): a run or test sets here the fix
 * that the device would take. {@link LocationClient#start()} delivers it to the registered
 * listeners on the main thread, and again every scan span until stop(); null delivers nothing.
 */
public final class SensedInput {
	public static volatile BDLocation fix;

	private SensedInput() {
	}
}
