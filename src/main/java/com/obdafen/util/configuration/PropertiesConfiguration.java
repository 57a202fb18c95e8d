/*
 * Holds settings loaded from one properties resource found by name. Its lookups report an absent
 * setting with IllegalArgumentException, and the layered configuration relies on that to try the
 * next source.
 */
package com.obdafen.util.configuration;

import com.obdafen.util.ClassUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

public class PropertiesConfiguration extends Configuration {
    private Properties settings = new Properties();

    public PropertiesConfiguration(String name) {
        URL settingsUrl = ClassUtil.getResource(name, PropertiesConfiguration.class);
        if (settingsUrl == null) {
            // DefaultConfiguration catches this exception for its extra files and skips that file.
            throw new IllegalStateException(name + " missing");
        }
        InputStream stream = null;
        try {
            stream = settingsUrl.openStream();
            this.settings.load(stream);
        } catch (IOException e) {
            throw new IllegalStateException("Could not load " + name + ":" + e);
        } finally {
            // Errors on close are ignored, since the settings have already been loaded or the load
            // failure has already been raised.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public void setImpl(String name, Object value) {
        // The value is changed in memory only, and the resource is not rewritten.
        this.settings.put(name, value);
    }

    public Object getImpl(String name) throws IllegalArgumentException {
        Object setting = this.settings.get(name);
        if (setting == null) {
            throw new IllegalArgumentException("No such setting: " + name);
        }
        return setting;
    }

    public boolean isSetImpl(String name) {
        if (this.settings.get(name) != null) {
            return true;
        } else {
            return false;
        }
    }

    public Iterator listImpl() {
        // The iterator walks the live key set of the loaded properties.
        return this.settings.keySet().iterator();
    }
}
