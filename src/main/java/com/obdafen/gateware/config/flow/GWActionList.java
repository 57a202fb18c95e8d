/*
 * Static registry of actions keyed by name plus channel; the map is created on first add, and
 * clear() empties it.
 */
package com.obdafen.gateware.config.flow;

import java.util.HashMap;

public class GWActionList {

	private static HashMap actionsMap = null;

	public static void addAction(GWAction action) {
		if (actionsMap == null)
			actionsMap = new HashMap();
		// No separator is used, so name "ab" on channel "c" and name "a" on channel "bc" share key
		// "abc", and the later one replaces the earlier.
		actionsMap.put(action.getName() + action.getChannel(), action);
	}

	public static GWAction getAction(String actionName, String channel) {
		if (actionsMap == null)
			return null;
		return (GWAction) actionsMap.get(actionName + channel);
	}

	public static int getActionSize() {
		if(actionsMap==null)
			return 0;
		
		return actionsMap.size();
	}
	
	public static void clear(){
		if(actionsMap!=null){
			actionsMap.clear();
		}
	}

}
