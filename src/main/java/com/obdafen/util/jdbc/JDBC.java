/*
 * Supplies database connections and runs SQL text, returning query rows as a Result. getConnection
 * chooses between a JNDI DataSource (when GetConnType is JDBC_POOL, through getConnection2) and
 * DriverManager with driver, URL, user and password read from PropertiesUtil. The single-argument
 * executeQuery, executeUpdate and getRecordCount each open their own connection and close it
 * before returning. The Connection overloads leave closing to the caller, so several statements
 * can share one connection with setAutoCommit, commit and rollback. Caught failures are printed
 * and turned into null, -1, 0 or an empty Result rather than rethrown.
 */
package com.obdafen.util.jdbc;

import com.obdafen.util.Config;
import com.obdafen.util.PropertiesUtil;

import java.io.BufferedReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;

public class JDBC
{
  /**
   * The logger is looked up by the literal name "JDBC.class", so log configuration must use that
   * exact name.
   */
  private static Logger logger = Logger.getLogger("JDBC.class");
  
  /**
   * GetConnType is read on every call; any value other than JDBC_POOL (case-insensitive),
   * including the empty fallback, takes the DriverManager path. Returns null when no connection
   * could be made.
   */
  public static Connection getConnection()
  {
    String getType = PropertiesUtil.getString("GetConnType", "");
    Connection conn = null;
    if(getType.equalsIgnoreCase("JDBC_POOL"))
    {
    	try
    	{
    		conn = getConnection2();
    		if(conn == null)
    		{
    			// A null pool connection takes the same logged error path as a lookup failure;
    			// conn is still returned, so the caller gets null.
    			throw new Exception("= " + "Get Connection Is Null!" + " =");
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
            logger.error("[JDBC.getConnection] cannot get connection!");
    	}
    	return conn;
    }
    else
    {
	    // Fallback values passed to PropertiesUtil: the JDBC-ODBC bridge driver, URL jdbc:odbc:bug
	    // and user sa.
	    String jdbcDriver = PropertiesUtil.getString("jdbcDriver", "sun.jdbc.odbc.JdbcOdbcDriver");
	    String url = PropertiesUtil.getString("jdbcURL", "jdbc:odbc:bug");
	    String user = PropertiesUtil.getString("user", "sa");
	    String password = PropertiesUtil.getString("password", "");
	    try
	    {
	      // Loading the driver class lets it register with DriverManager before the connect call.
	      Class.forName(jdbcDriver);
	      conn = DriverManager.getConnection(url, user, password);
	      if(conn == null)
	      {
	    	  throw new Exception("= " + "Get Connection Is Null!" + " =");
	      }
	      else
	      {
	    	  return conn;
	      }
	    }
	    catch (SecurityException e)
	    {
	      e.printStackTrace();
	    }
	    catch (SQLException e)
	    {
	      e.printStackTrace();
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
    }
    return null;
  }
  
  /**
   * Looks up the DataSource named by JDBC_JNDI. With IsTomcat set exactly to Y, the name is
   * resolved under java:/comp/env, the container's environment context. Otherwise it is looked up
   * directly in the initial context. Naming and SQL errors are printed and yield null.
   */
  public static Connection getConnection2()
  {
    try
    {
      Context ctx = new InitialContext();
      DataSource ds = null;
      if("Y".equals(PropertiesUtil.getString("IsTomcat")))
      {
          Context envCtx = (Context)ctx.lookup("java:/comp/env");
          ds = (DataSource)envCtx.lookup(PropertiesUtil.getString("JDBC_JNDI"));
      }
      else
      {
    	  ds = (DataSource)ctx.lookup(PropertiesUtil.getString("JDBC_JNDI"));
      }
      return ds.getConnection();
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
    }
    catch (NamingException ex)
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Same lookup as getConnection2, but with the JNDI name given by the caller instead of the
   * JDBC_JNDI property.
   */
  public static Connection getConnection(String jndi)
  {
    try
    {
      Context ctx = new InitialContext();
      DataSource ds = null;
      if("Y".equals(PropertiesUtil.getString("IsTomcat")))
      {
          Context envCtx = (Context)ctx.lookup("java:/comp/env");
          ds = (DataSource)envCtx.lookup(jndi);
          
      }
      else
      { 
    	  ds = (DataSource)ctx.lookup(jndi);
      }  
      return ds.getConnection();
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
    }
    catch (NamingException ex)
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * commit, rollback and setAutoCommit only print a SQLException, so the caller cannot tell from
   * the call whether it succeeded.
   */
  public static void commit(Connection conn)
  {
    try
    {
      conn.commit();
      
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
    }
  }
  
  public static void rollback(Connection conn)
  {
    try
    {
      conn.rollback();
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Pass false before a group of executeUpdate(conn, ...) calls so that they can be committed or
   * rolled back together.
   */
  public static void setAutoCommit(Connection conn, boolean commit)
  {
    try
    {
      conn.setAutoCommit(commit);
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
    }
  }
  
  //执行查询语句
  public static Result executeQuery(String query){
    Connection conn = getConnection();
	Result result = new Result();
    try
    {
    	result = executeQuery(conn, query);
        // Closing here and again in finally is allowed: JDBC makes a repeated close a no-op, and
        // any exception from the second close is swallowed.
        conn.close();
        return result;
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        conn.close();
      } catch (Exception e){}
    }
    // Reached only after an exception. An empty Result reports -1 rows and columns, unlike
    // Result(null), which a query with no rows gives and which reports 0.
    return new Result();
  }
  
  /**
   * Runs the query on the caller's connection without closing it. The rows are packed with the
   * column labels first, so that Result(Object[][]) can split them off again.
   */
  public static Result executeQuery(Connection conn, String query){
    Statement statement = null;
    ResultSet resultSet = null;
    ResultSetMetaData metaData = null;
    Vector rows = new Vector();
    Object[][] objectRows = null;
    
    try
    {
      // A failure to create the statement, including the NullPointerException from a null
      // connection, yields an empty Result with counts of -1.
      statement = conn.createStatement();
    }
    catch (SecurityException e) {
      e.printStackTrace();
      return new Result();
    } catch (SQLException e) {
      e.printStackTrace();
      return new Result();
    } catch (Exception ex) {
      ex.printStackTrace();
      return new Result(); }
    if ((conn == null) || (statement == null)) {
      logger.debug("connection or statement is null!!!");
      return null; }
    try
    {
      resultSet = statement.executeQuery(query);
      metaData = resultSet.getMetaData();
      int numberOfColumns = metaData.getColumnCount();
      String[] columnNames = new String[numberOfColumns];

      // getColumnLabel makes SQL aliases name the columns. JDBC columns are 1-based while the
      // array is 0-based.
      for (int column = 0; column < numberOfColumns; column++) {
    	columnNames[column] = metaData.getColumnLabel(column + 1);
      }
      // the first row holds the column labels
      boolean columnWritten = true;
      // The label row is added only once a data row exists, so an empty result set leaves rows
      // empty and takes the Result(null) path below.
      while(resultSet.next()) {
        if (columnWritten){
          rows.addElement(columnNames);
          columnWritten = false;
        }
        Object[] newRow = new Object[numberOfColumns];
        for (int i = 1; i <= numberOfColumns; i++) {
        	Object obj = resultSet.getObject(i);
        	// Oracle CLOB values are read into text and converted but not trimmed. Other String
        	// values are converted by Config.setDBGetCharset and trimmed. Non-string values such
        	// as numbers and dates are kept as the driver returns them.
        	if(obj instanceof CLOB) {
        		String bstr = getCLOB(obj);
        		newRow[i-1] = Config.setDBGetCharset(bstr);
        	} else {
        		newRow[i-1] = ((obj instanceof String)?Config.setDBGetCharset((String)obj).trim():obj);
        	}
        }
        rows.addElement(newRow);
      }
      // No rows gives a Result with zero counts; getCountBySQL tests for this through rowNum().
      if (rows.size() == 0) {
        resultSet.close();
        statement.close();
        return new Result(null);
      }
      // Example: a query with columns ID and NAME and two matching rows yields three entries, the
      // label array followed by two value arrays.
      objectRows = new Object[rows.size()][];
      for (int i = 0; i < rows.size(); i++) {
        objectRows[i] = ((Object[])rows.elementAt(i));
      }
      resultSet.close();
      statement.close();
      return new Result(objectRows);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return new Result();
  }
  
  /**
   * Reads the CLOB's character stream line by line and ends every line with \n, so a value without
   * a trailing newline gains one. On error it returns whatever was read so far.
   */
  private static String getCLOB(Object obj) {
		String bstr = "";
		BufferedReader br = null;
		try
		{
			CLOB co = (CLOB) obj;
			br = new BufferedReader(co.getCharacterStream());
			String bline = null;
			while ((bline = br.readLine()) != null)
			{
				bstr += bline + "\n";
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				if (br != null)
					br.close();
			} catch (Exception ex2)
			{
			}
		}
		return bstr;
  }
  
  /**
   * Returns the affected row count, or -1 if the update or the close fails. Each call opens its
   * own connection, so several calls cannot share one transaction; use the Connection overload for
   * that.
   */
  public static int executeUpdate(String query){
    Connection conn = getConnection();
    int iret = executeUpdate(conn, query);
	try
    {
      conn.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      iret = -1;
    }
	return iret;
  }
  
  //执行更新语句
  public static int executeUpdate(Connection conn, String query)
  {
    // Leaves the connection open for the caller. A null connection throws when the statement is
    // created and ends in the catch, so it returns -1, the same value as any SQL error.
    Statement statement = null;

    try
    {
      statement = conn.createStatement();
      if ((conn == null) || (statement == null)) {
        return -1;
      } 
      // For DDL statements, executeUpdate returns 0, so 0 alone does not mean failure.
      int iret = statement.executeUpdate(query);
      statement.close();
      return iret; }
    catch (Exception ex) {
      ex.printStackTrace(); }
    finally {
      try {
        if (statement != null)
          statement.close();
      } catch (Exception e) {
      }
    }
    return -1;
  }
  
  //得到记录数
  public static int getRecordCount(String query)
  {
    int ret = 0;
    // Wraps the query as a derived table: for example, select * from T_MerchantInfo becomes select
    // count(*) from (select * from T_MerchantInfo). The query must therefore be valid as a
    // subquery. Any failure returns 0, the same as an empty result.
    String sql = "select count(*) from (" + query + ")";
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      conn = getConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery(sql);
      if (rs.next())
        ret = rs.getInt(1);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      // Each resource is closed in its own try, so a failure closing one does not stop the others.
      try
      {
        if (rs != null)
          rs.close();
      } catch (Exception e) {
      }
      try {
        if (stmt != null)
          stmt.close();
      } catch (Exception e) {
      }
      try {
        if (conn != null)
          conn.close();
      } catch (Exception e) {
      }
    }
    return ret;
  }
  
  public static int getCountBySQL(String sql)
  {
	    int count=0;

	    // Takes the first column of the first row as an int, for example from select count(*) from
	    // T. With no rows, or after a failure (rowNum -1), the result is 0. A null or non-numeric
	    // first value throws from Result.getInt.
	    Result rs = JDBC.executeQuery(sql);

	    if(rs.rowNum()>0){
	    	count = rs.getInt(0,0);
	    }
	    return count;
	  }
  
  public static void main(String[] args)
  {
    // Prints the row count of T_MerchantInfo using the configured connection settings.
    int t = getRecordCount("select * from T_MerchantInfo");
    System.out.println("retcount="+t);
  }
}
