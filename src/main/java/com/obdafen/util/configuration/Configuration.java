package com.obdafen.util.configuration;

import java.util.Iterator;

/**
 * Base of the settings sources; the static accessors read the default configuration
 * (configuration.properties and the files it names).
 */
public abstract class Configuration {
    private static Configuration instance = null;

    /**
     * Lazy and synchronized, so only one DefaultConfiguration is created, on first use.
     */
    private static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new DefaultConfiguration();
        }
        return instance;
    }

    public static String getString(String name) throws IllegalArgumentException {
        Object value = getInstance().getImpl(name);
        // Values come back trimmed; a missing setting gives null, not "".
        return value == null ? null : value.toString().trim();
    }

    public abstract void setImpl(String name, Object value) throws IllegalArgumentException, UnsupportedOperationException;

    public abstract Object getImpl(String name) throws IllegalArgumentException;

    public abstract boolean isSetImpl(String name);

    public abstract Iterator listImpl();
}
