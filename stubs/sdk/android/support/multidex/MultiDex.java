/*
 * Stand-in for the support library's MultiDex (served only as an AAR): install does nothing,
 * as on Android 5.0 and later.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

	public static void install(Context context) {
	}
}
