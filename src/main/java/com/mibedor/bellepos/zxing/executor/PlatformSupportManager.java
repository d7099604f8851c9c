package com.mibedor.bellepos.zxing.executor;

/**
 * Holds the implementation of an interface to use on this platform; only the default one given
 * at construction exists.
 */
public abstract class PlatformSupportManager<T> {

    private final Class<T> managedInterface;
    private final T defaultImplementation;

    protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
        this.managedInterface = managedInterface;
        this.defaultImplementation = defaultImplementation;
    }
}
