package com.rscja.deviceapi.interfaces;

/**
 * Stand-in for the Chainway SDK's connection states.
 */
public enum ConnectionStatus {
	CONNECTED, CONNECTING, DISCONNECTED
}
