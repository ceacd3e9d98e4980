/*
 * Creates instances by class name through reflection, so an optional network adapter is only
 * created when its class is present.
 */
package com.bribetra.sdk;

/**
 * Creates network adapters by class name, so that a network whose adapter is not in the app is
 * simply absent.
 */
public final class AdapterLoader {

    private AdapterLoader() {
    }

    /**
     * Throws when the class is missing or cannot be instantiated.
     */
    public static Object createInstance(String className) throws Exception {
        // The class needs a no-argument constructor that can be reached from here. Lookup and
        // constructor errors propagate to the caller.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
