package com.brivavio.scanner;

/**
 * Holds the text one HHP decode returns.
 */
public class HHPObject {
	public String msg;
}
