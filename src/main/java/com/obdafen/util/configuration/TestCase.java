/*
 * Logs two settings in brackets, one read through Configuration and one through PropertiesUtil.
 */
package com.obdafen.util.configuration;

import com.obdafen.util.PropertiesUtil;

import org.apache.log4j.Logger;

public class TestCase {
	private static Logger logger = Logger.getLogger(TestCase.class);
    
    public static void main(String[] args) {
    	
    	// A failure while reading the first setting is ignored, so the second is still logged.
    	try{
    		logger.info("[" + Configuration.getString("SecurityFetchWorkKeyChannel-BothIdleTime") + "]");
    	}
    	catch(Exception e){
    		
    	}
    	
    	logger.info("[" + PropertiesUtil.getString("PROV_05") + "]");
    }
}
