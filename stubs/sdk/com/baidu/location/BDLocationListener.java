/*
 * Stand-in for the Baidu location SDK callback com.baidu.location.BDLocationListener (no jar is
 * served), written from the app's listeners. The LocationClient stand-in never calls it.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
