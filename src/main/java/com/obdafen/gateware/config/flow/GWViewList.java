/*
 * Keeps one process-wide registry of view forms in static fields, along with a version, data
 * query, script directory and backup channel. Forms are looked up by transaction code, form name
 * and channel. When the exact channel has no form, the lookup retries with the backup channel.
 * clear empties only the map and leaves the other settings as they are.
 */
package com.obdafen.gateware.config.flow;

import com.obdafen.util.UT;

import java.util.HashMap;

public class GWViewList {

	private static String version = "";
	
	private static String scriptPath = null;
	
	private static String dataQuery = "";

	private static String backupChannel = null;

	private static HashMap viewsMap = null;
	
	public static String getDataQuery() {
		return dataQuery;
	}

	public static void setDataQuery(String dataQuery) {
		GWViewList.dataQuery = dataQuery;
	}

	public static String getVersion() {
		return version;
	}

	public static void setVersion(String version) {
		GWViewList.version = version;
	}

	public static int getFormSize() {
		if (GWViewList.viewsMap != null) {
			return GWViewList.viewsMap.size();
		}
		return 0;
	}

	public static void clear() {
		if (GWViewList.viewsMap != null) {
			GWViewList.viewsMap.clear();
		}
	}

	/**
	 * A null field becomes the text null in the key. A later form with the same three values
	 * replaces the earlier one.
	 */
	public static void addViewForm(GWViewForm form) {
		if (GWViewList.viewsMap == null) {
			GWViewList.viewsMap = new HashMap();
		}
		//mapkey=交易码,表单名,渠道号
		GWViewList.viewsMap.put(form.getTxCode()+","+form.getName()+","+form.getChannel(), form);
	}

	public static GWViewForm getViewForm(String txcode, String channel,
			String formName) {
		// The argument order differs from the key order. For txcode 001, channel X and form F, the
		// key read is 001,F,X; on a miss, it reads 001,F followed by the backup channel.
		GWViewForm form = (GWViewForm) viewsMap.get(txcode+","+formName+","+channel);
		if (form == null) {
			return (GWViewForm) viewsMap.get(txcode+","+formName+","+backupChannel);
		}
		return form;
	}

	public static GWViewForm getCommonViewForm(String channel, String formName) {
		return getViewForm("", channel, formName);
	}

	public static boolean hasViewForm(String txcode, String formName) {
		if (viewsMap != null) {
			String[] views = UT.getHashNames(viewsMap);
			if (views != null) {
				for (int i = 0; i < views.length; i++) {
					String[] tmps = UT.strSplit(views[i], ",");
					if (txcode.equals(tmps[0]) && formName.equals(tmps[1]))
						return true;
				}
			}
			// If no key matches by code and name, this still returns true when a common form with
			// that name exists for channel M or G. Each of those lookups may itself fall back to
			// the backup channel.
			if (getCommonViewForm("M", formName) != null
					|| getCommonViewForm("G", formName) != null)
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * @return Returns the scriptPath.
	 */
	public static String getScriptPath() {
		// On the first read, appends a backslash if missing and stores the result, so later calls
		// return the same string.
		if (!GWViewList.scriptPath.endsWith("\\"))
		GWViewList.scriptPath += "\\";
		return GWViewList.scriptPath;
	}
	/**
	 * @param scriptPath The scriptPath to set.
	 */
	public static void setScriptPath(String scriptPath) {
		GWViewList.scriptPath = scriptPath;
	}

	public static String getBackupChannel() {
		return backupChannel;
	}

	public static void setBackupChannel(String backupChannel) {
		GWViewList.backupChannel = backupChannel;
	}
}
