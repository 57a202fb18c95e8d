/*
 * Builds one layered configuration from a base properties file and any extra files it names, then
 * forwards every read, write, check and listing to that layered view. Files are searched in the
 * order they are loaded, so the base file's value wins whenever the same setting appears in more
 * than one file.
 */
package com.obdafen.util.configuration;

import com.obdafen.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class DefaultConfiguration extends Configuration {
    private final static String CONFIGURATION_PROPERTIES = "configuration.properties";

    private final static String LOAD_PROPERTIES_NAMES = "load.properties.names";

    private Configuration config = null;

    /**
     * Loads the base properties file and any further files listed under
     * the load.properties.names setting; missing extra files are skipped.
     */
    public DefaultConfiguration() throws IllegalArgumentException {
        List list = new ArrayList();
        list.add(new PropertiesConfiguration(CONFIGURATION_PROPERTIES));

        // At this point the view holds only the base file, so the list of extra files can be read
        // from the base file alone.
        this.config = new DelegatingConfiguration(((Configuration[]) list.toArray(new Configuration[list.size()])));

        String cp = "";
        try {
            // If the setting is absent, the exception is swallowed and cp stays empty, so no extra
            // files are loaded.
            cp = (String) this.config.getImpl(LOAD_PROPERTIES_NAMES);
        } catch (Exception e) {
        }
        if (TextUtil.stringSet(cp)) {
            StringTokenizer configFiles = new StringTokenizer(cp, ",");
            while (configFiles.hasMoreTokens()) {
                // Tokens are trimmed, so "a.properties, b.properties" yields two clean names, and
                // StringTokenizer skips empty tokens between commas.
                String fileName = TextUtil.noNull(configFiles.nextToken());
                try {
                    list.add(new PropertiesConfiguration(fileName));
                } catch (IllegalStateException e) {
                    // Only a missing or unreadable file is skipped; the base file itself is not
                    // guarded, so its IllegalStateException leaves the constructor.
                    System.out.println("Could not find " + fileName + ". Skipping");
                }
            }

            // The view is rebuilt with the base file first, so for example a=1 in the base file
            // and a=2 in an extra file reads as 1.
            this.config = new DelegatingConfiguration(((Configuration[]) list.toArray(new Configuration[list.size()])));
            return;
        }

    }

    public void setImpl(String name, Object value) throws IllegalArgumentException, UnsupportedOperationException {
        config.setImpl(name, value);
    }

    public Object getImpl(String name) throws IllegalArgumentException {
        return config.getImpl(name);
    }

    public boolean isSetImpl(String name) {
        return config.isSetImpl(name);
    }

    public Iterator listImpl() {
        return config.listImpl();
    }
}
