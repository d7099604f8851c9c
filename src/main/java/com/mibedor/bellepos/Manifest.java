/*
 * Holds the permission name string that other code can refer to.
 */
package com.mibedor.bellepos;

public final class Manifest {
	public static final class permission {
		public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
	}
}
