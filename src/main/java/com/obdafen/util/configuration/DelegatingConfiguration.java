/*
 * Combines an ordered array of configurations into one. Reads and writes go to the first
 * configuration that holds a setting. Presence checks succeed if any holds it, and listing joins
 * the keys of all of them.
 */
package com.obdafen.util.configuration;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DelegatingConfiguration extends Configuration {

    private Configuration[] configList = null;

    public DelegatingConfiguration(Configuration[] configs) {
        this.configList = configs;
    }

    // Sets the value in the first configuration that already holds the setting
    public void setImpl(String name, Object value) throws IllegalArgumentException, UnsupportedOperationException {
        IllegalArgumentException e = null;
        for (int i = 0, j = this.configList.length; i < j; i++) {
            try {
                // Used as a probe: a configuration without the setting throws, and the search
                // moves on to the next one.
                this.configList[i].getImpl(name);
                this.configList[i].setImpl(name, value);
                return;
            } catch (IllegalArgumentException ex) {
                e = ex;
            }
        }
        // The exception thrown here is the one from the last configuration tried.
        throw e;
    }

    public Object getImpl(String name) throws IllegalArgumentException {
        IllegalArgumentException e = null;
        for (int i = 0, j = this.configList.length; i < j; i++) {
            try {
                // The first configuration that holds the setting wins, and later duplicates are
                // never read.
                return this.configList[i].getImpl(name);
            } catch (IllegalArgumentException ex) {
                e = ex;
            }
        }
        // e stays null only when the array is empty, which yields null instead of an exception.
        if(e == null)
        	return null;
        else
        	throw e;
    }

    public boolean isSetImpl(String name) {
        for (int i = 0, j = this.configList.length; i < j; i++) {
            if (this.configList[i].isSetImpl(name)) {
                return true;
            }
        }
        return false;
    }

    public Iterator listImpl() {
        boolean workedAtAll = false;
        // A set, so a key present in several configurations is listed once.
        Set settingList = new HashSet();
        UnsupportedOperationException e = null;
        for (int i = 0, j = this.configList.length; i < j; i++) {
            try {
                Iterator list = this.configList[i].listImpl();
                while (list.hasNext()) {
                    settingList.add(list.next());
                }
                workedAtAll = true;
            } catch (UnsupportedOperationException ex) {
                // A configuration that cannot list its keys is skipped, as long as another one
                // can.
                e = ex;
            }
        }
        if(!workedAtAll)
        	throw (e == null) ? new UnsupportedOperationException() : e;
        else
        	return settingList.iterator();
    }

}
