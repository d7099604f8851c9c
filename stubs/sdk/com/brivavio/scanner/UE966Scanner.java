package com.brivavio.scanner;

import android.content.Context;

/**
 * Stand-in for the vendor's UE966 engine (native); behaves as {@link SE955Scanner}.
 */
public class UE966Scanner extends SE955Scanner {
	public UE966Scanner(Context context) {
		super(context);
	}
}
