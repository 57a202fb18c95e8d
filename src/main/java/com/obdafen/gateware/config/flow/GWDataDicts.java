/*
 * Static data dictionary mapping item ids to GWDataItem definitions, with a version string; the
 * map is created on first add, and lookups on an absent or empty map return null or false rather
 * than failing.
 */
package com.obdafen.gateware.config.flow;

import java.util.HashMap;

public class GWDataDicts {

	public static String version = "";

	public static HashMap itemsMap = null;

	public static String getVersion() {
		return version;
	}

	public static void setVersion(String version) {
		GWDataDicts.version = version;
	}

	/**
	 * A null item is ignored and returns null; an item whose id is already present replaces the
	 * earlier entry, and the argument is returned.
	 */
	public static GWDataItem addItem(GWDataItem item) {
		if (item == null)
			return null;
		if (itemsMap == null)
			itemsMap = new HashMap();
		itemsMap.put(item.getId(), item);
		return item;
	}

	/**
	 * Removes by the item's id, so whatever item is stored under that id is removed, not only this
	 * instance.
	 */
	public static GWDataItem removeItem(GWDataItem item) {
		if (item == null)
			return null;
		if (itemsMap == null || itemsMap.size() == 0)
			return null;
		return (GWDataItem) itemsMap.remove(item.getId());
	}

	public static GWDataItem getItem(String itemId) {

		if (itemsMap == null || itemsMap.size() == 0)
			return null;

		return (GWDataItem) itemsMap.get(itemId);
	}

	public static boolean hasItem(String itemId) {
		if (itemsMap == null || itemsMap.size() == 0)
			return false;

		return itemsMap.containsKey(itemId);
	}

	public static int size() {
		if (itemsMap == null)
			return 0;
		return itemsMap.size();
	}

	public static void clear(){
		if(itemsMap!=null){
			itemsMap.clear();
		}
	}
}
