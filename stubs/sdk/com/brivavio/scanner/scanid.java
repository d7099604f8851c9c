package com.brivavio.scanner;

/**
 * Stand-in for the vendor's engine-id reader (native). Reports {@link SensedInput#scannerId}.
 */
public class scanid {
	public String readScanner() {
		return SensedInput.scannerId;
	}
}
