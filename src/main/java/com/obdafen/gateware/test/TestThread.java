/*
 * Inserts rows into ctable through JDBC, each holding the current name and a random signed number,
 * and logs every statement.
 */
package com.obdafen.gateware.test;

import com.obdafen.util.jdbc.JDBC;

import java.sql.Connection;
import java.util.Random;

import org.apache.log4j.Logger;

public class TestThread implements Runnable { 

	private Logger logger = Logger.getLogger(TestThread.class.getName());
	private Connection conn = null;
	private String name = "";
	
	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}
	
	public void setName(String name){
		this.name = name;
	}
	public void run() {
		Random ran = null;
		int x = 0;
		int y = 0;
		int i=0;
		String sql ="";
		while(true)
		try {
			ran = new Random();
			x = ran.nextInt(999999);
			y = ran.nextInt(999999);
			// escape quotes so the name cannot break out of the SQL literal
			String safeName = String.valueOf(name).replace("'", "''");
			// x-y lies between -999998 and 999998.
			sql = "insert into ctable values ('"+safeName+"', "+(x-y)+")";
			logger.info(sql);
			JDBC.executeQuery(sql);
			// The insert runs before this check, so 101 rows are written when none fail; a failing
			// insert skips the increment and is retried without limit.
			if (i==100)
			{
				break;
			}
			else{
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			continue;
		}	
	}
}
