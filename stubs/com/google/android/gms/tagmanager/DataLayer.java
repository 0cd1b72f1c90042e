// Stand-in for Google Play services' com.google.android.gms.tagmanager.DataLayer
// (play-services-tagmanager): the key/value model that pushed events are merged into, kept in
// memory on this machine.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public final class DataLayer {

	private final Map<String, Object> model = new HashMap<String, Object>();

	DataLayer() {
	}

	/** Builds a map from alternating keys and values. */
	public static Map<String, Object> mapOf(Object... keysAndValues) {
		if (keysAndValues.length % 2 != 0)
			throw new IllegalArgumentException("expected an even number of arguments");
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (!(keysAndValues[i] instanceof String))
				throw new IllegalArgumentException("key is not a string: " + keysAndValues[i]);
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	public synchronized void push(Map<String, Object> update) {
		// Shallow here: nested maps replace, where Tag Manager merges them.
		model.putAll(update);
	}
}
