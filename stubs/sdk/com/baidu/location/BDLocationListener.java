/*
 * Stand-in for the Baidu location SDK callback com.baidu.location.BDLocationListener (no jar is
 * served), written from the app's listeners. The LocationClient stand-in calls it with the fix set in
 * SensedInput.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
