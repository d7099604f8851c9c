package com.brivavio.scanner;

/**
 * A parameter id and value exchanged with the engine.
 */
public class ScanParam {
	public int id;
	public int value;
}
