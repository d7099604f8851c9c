package com.rscja.deviceapi.exception;

/**
 * Stand-in for the Chainway SDK's exception for an unsupported device configuration.
 */
public class ConfigurationException extends Exception {
}
