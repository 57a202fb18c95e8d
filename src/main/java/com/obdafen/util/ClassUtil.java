package com.obdafen.util;

import java.net.URL;

public class ClassUtil {
	/**
	 * Finds a resource through the context class loader, then the given class's loader;
	 * null when neither has it.
	 */
	public static URL getResource(String name, Class callingClass) {
		URL url = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			url = loader.getResource(name);
		}
		if (url == null) {
			// Reached when the thread has no context loader, or when that loader cannot see the
			// resource.
			url = callingClass.getClassLoader().getResource(name);
		}
		return url;
	}
}
