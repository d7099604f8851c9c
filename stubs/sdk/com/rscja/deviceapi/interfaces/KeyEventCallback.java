package com.rscja.deviceapi.interfaces;

/**
 * Stand-in for the Chainway SDK's callback for the reader's own keys.
 */
public interface KeyEventCallback {
	void onKeyDown(int keycode);
}
