/*
 * Maps value objects to database rows by reflection: the table is the object's simple class name
 * and each column is a declared field of the same name. The insert, update and increment builders
 * walk the declared fields, skip null or Vector values, emit "?" placeholders and record each
 * field name with its 1-based position in a Hashtable, which setPreparedStatement then uses to
 * bind getter results. Lookups select one row through the object's getPKWhereClause() and copy the
 * columns into a fresh instance through setters. Write methods pass the object to VoCharsetHelper
 * with two configured charset names before binding, and they report failure as false or null
 * instead of throwing.
 */
package com.obdafen.util.jdbc;

import com.obdafen.util.PropertiesUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class VoHelper
{
  private static Logger logger = Logger.getLogger("VoHelper.class");

  /**
   * Read once at class load from the DBGetCharset and DBWriteCharset properties, with GBK and
   * ISO-8859-1 as defaults; the write methods pass them to VoCharsetHelper.updateObjectCharset in
   * this order.
   */
  private static final String CHARSET_GBK = PropertiesUtil.getString(
      "DBGetCharset", "GBK");
  private static final String CHARSET_ISO = PropertiesUtil.getString("DBWriteCharset", "ISO-8859-1");

  /**
   * 判断对象是否存在，产生一个连接
   * @param obj Object 要判断的对象，通过主键进行判断是否存在，因此该对象只有主键有值就可以了
   * @return Object 如果为空，表示不存在，否则存在；对象包含了所有数据库的字段值
   */
  public static Object isObjectExist(Object obj)
  {
    Object ret = null;
    // Owns this connection and closes it in finally; the overload below catches its own errors, so
    // a failure shows up here as a null result.
    Connection conn = JDBC.getConnection();
    try {
      ret = VoHelper.isObjectExist(conn, obj);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      try {
        if (conn != null) {conn.close();}
      }
      catch (Exception ee) {}
    }
    return ret;
  }

  /**
   * 判断对象是否存在
   * @param conn Connection 数据库连接
   * @param obj Object 要判断的对象，通过主键进行判断是否存在，因此该对象只有主键有值就可以了
   * @return Object 如果为空，表示不存在，否则存在；对象包含了所有数据库的字段值
   */
  public static Object isObjectExist(Connection conn, Object obj)
  {
    // A null probe is treated as "not found" without touching the database.
    if (obj == null) {return null;}

    Object out = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    Class clazz = obj.getClass();
    // getDeclaredFields returns only the fields declared on the object's own class, so inherited
    // fields are never read back.
    Field[] fields = clazz.getDeclaredFields();

    try
    {
      String     sql = getFindByPKSQLforObject(obj);
      ps             = conn.prepareStatement(sql);
      rs             = ps.executeQuery();
      // With no matching row the result stays null; if several rows match, each one builds a new
      // instance and the last one wins.
      while (rs.next())
      {
        // newInstance needs an accessible no-argument constructor; without one the exception is
        // caught below and the result is null.
        out = clazz.newInstance();
        for (int i = 0; i < fields.length; i++)
        {
          String      fieldName  = fields[i].getName();
          String      setterName = "set" + fieldName;
          Class[]     types      = new Class[1];
          types[0] = fields[i].getType();
          fields[i].setAccessible(true);
          Object fieldValue = fields[i].get(obj);
          // The Vector test uses the probe's value when it has one and otherwise falls back to the
          // declared type. For example, a List field holding a Vector is skipped, and so is a null
          // field declared as Vector; such fields have no column.
          if (fieldValue!=null ? Vector.class.equals(fieldValue.getClass()) : Vector.class.equals(types[0])) {continue;}
          Object[]    values         = new Object[1];
          // The column is looked up by the exact field name, so every remaining declared field
          // needs a same-named column in the result set.
          values[0] = rs.getObject(fieldName);
          // Primitive setters cannot take null, so SQL NULL becomes 0. Other values are re-parsed
          // from toString: a BigDecimal 12.50 becomes Double 12.5, but the text "12.50" for an int
          // field throws NumberFormatException and the whole lookup returns null.
          if ("double".equals(types[0].getName())) {
            if (values[0]==null) {values[0] = new Double("0");} else {values[0] = new Double(values[0].toString());}
          }
          else if ("int".equals(types[0].getName())) {
            if (values[0]==null) {values[0] = new Integer("0");} else {values[0] = new Integer(values[0].toString());}
          }
          // The name is "set" plus the field name, compared case-sensitively, so a field userId
          // needs a public method named exactly setuserId taking the field's type. getMethod
          // throws when no such method exists, which also ends the lookup with null.
          Method      method     = clazz.getMethod(setterName, types);
          if (method != null) {method.invoke(out, values);}
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure throws away the partly filled instance, so to callers such as autoSave a
      // failed lookup looks the same as a missing row.
      out = null;
      ex.printStackTrace();
      logger.error(ex.getMessage(), ex.getCause());
    }
    finally
    {
      // Only the result set and statement are closed; the connection belongs to the caller.
      try {if (rs!=null) {rs.close();}} catch (Exception e) {}
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return out;
  }

  /**
   * 通过Where子句判断对象是否存在
   * @param conn Connection 数据库连接
   * @param obj Object 判断的对象的实例
   * @param whereClause String Where子句，但是其中的字段必须是具体的，如果是PreparedStatement用?
   *       预定义的where子句，则会出错
   * @return Object 如果为空，表示不存在，否则存在；对象包含了所有数据库的字段值
   */
  public static Object isObjectExist(Connection conn, Object obj, String whereClause)
  {
    Object out = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    Class clazz = obj.getClass();
    Field[] fields = clazz.getDeclaredFields();
    try {
      // The clause is appended verbatim after "where" and the statement runs with no parameters
      // bound, so the clause must contain literal values. Column mapping below is the same as in
      // the primary-key lookup.
      String     sql = getFindBySQLforObject(obj, whereClause);
      ps             = conn.prepareStatement(sql);
      rs             = ps.executeQuery();
      while (rs.next())
      {
        out = clazz.newInstance();
        for (int i = 0; i < fields.length; i++)
        {
          String      fieldName  = fields[i].getName();
          String      setterName = "set" + fieldName;
          Class[]     types      = new Class[1];
          types[0] = fields[i].getType();
          fields[i].setAccessible(true);
          Object fieldValue = fields[i].get(obj);
          if (fieldValue!=null ? Vector.class.equals(fieldValue.getClass()) : Vector.class.equals(types[0])) {continue;}
          Object[]    values         = new Object[1];
          values[0] = rs.getObject(fieldName);
          if ("double".equals(types[0].getName())) {
            if (values[0]==null) {values[0] = new Double("0");} else {values[0] = new Double(values[0].toString());}
          }
          else if ("int".equals(types[0].getName())) {
            if (values[0]==null) {values[0] = new Integer("0");} else {values[0] = new Integer(values[0].toString());}
          }
          Method      method     = clazz.getMethod(setterName, types);
          if (method != null) {method.invoke(out, values);}
        }
      }
    }
    catch (Exception ex) {
      out = null;
      ex.printStackTrace();
      logger.error(ex.getMessage(), ex.getCause());
    }
    finally {
      try {if (rs!=null) {rs.close();}} catch (Exception e) {}
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return out;
  }

  /**
   * <p>Title:increment</p>
   * <p>Description: 增量保存，即对于数据库中存在的，就增量，如果不存在，就正常保存</p>
   * @param conn Connection 连接
   * @param obj Object 待保存的对象
   */
  public static boolean increment(Connection conn, Object obj)
  {
    boolean ret = false;
    PreparedStatement ps = null;
    try {
      // Conversion runs before the existence check here, so getPKWhereClause sees the converted
      // values.
      VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
      logger.debug("update [" + obj.getClass().getName() + "]: " +
                   obj.toString());
      // The SQL builder fills this map with field name to parameter position, and
      // setPreparedStatement reads it; both must come from the same object state.
      Hashtable   fieldIndex = new Hashtable();
      Object      existing   = VoHelper.isObjectExist(conn, obj);
      String      sql        = "";
      if (existing == null) {sql = getInsertSQLforObject(obj, fieldIndex);}
      else {sql = getIncrementSQLforObject(obj, fieldIndex);}
      ps = conn.prepareStatement(sql);
      setPreparedStatement(ps, fieldIndex, obj);
      // The affected-row count is only logged; true means no exception, even when zero rows
      // changed.
      int i = ps.executeUpdate();
      logger.debug("update [" + i + "]");
      ret = true;
    }
    catch (Exception ex) {
      ret = false;
      logger.error(ex.getMessage(), ex.getCause());
      ex.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * <p>Title:autoSave</p>
   * <p>Description: 修改保存，即对于数据库中存在的，就更新，如果不存在，就插入</p>
   * @param conn Connection 连接
   * @param obj Object 待保存的对象
   */
  public static boolean autoSave(Connection conn, Object obj)
  {
    boolean ret = false;
    PreparedStatement ps = null;
    try {
      VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
      logger.debug("update [" + obj.getClass().getName() + "]: " +
                   obj.toString());
      Hashtable   fieldIndex = new Hashtable();
      // Same flow as increment, except that an existing row is overwritten with the object's
      // non-null fields instead of being added to.
      Object      existing   = VoHelper.isObjectExist(conn, obj);
      String      sql        = "";
      if (existing == null) {sql = getInsertSQLforObject(obj, fieldIndex);}
      else {sql = getUpdateSQLforObject(obj, fieldIndex);}
      ps = conn.prepareStatement(sql);
      setPreparedStatement(ps, fieldIndex, obj);
      int i = ps.executeUpdate();
      logger.debug("update [" + i + "]");
      ret = true;
    }
    catch (Exception ex) {
      ret = false;
      logger.error(ex.getMessage(), ex.getCause());
      ex.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * <p>Title:autoSave</p>
   * <p>Description: 修改保存，即对于数据库中存在的，就更新，如果不存在，就插入;该方法
   * 是集合的保存，高频率的</p>
   * @param conn Connection 连接
   * @param objList Vector 待保存的对象列表
   * @return boolean
   */
  public static boolean autoSave(Connection conn, Vector objList)
  {
    boolean ret = false;
    PreparedStatement ps = null;
    // The map is reused across objects and cleared each time, because the builders only add
    // entries; leftover positions from a previous object would bind parameters that the new SQL
    // does not have.
    Hashtable   fieldIndex = new Hashtable();
    Object      obj        = null;
    try {
      // Objects are written one at a time and the first failure stops the loop. Earlier rows are
      // not rolled back here; that depends on the caller's connection and its commit mode.
      for (int i = 0; i < objList.size(); i++) {
        obj = objList.elementAt(i);
        fieldIndex.clear();
        String sql = "";
        Object existing = VoHelper.isObjectExist(conn, obj);
        if (existing == null) {sql = getInsertSQLforObject(obj, fieldIndex);}
        else {sql = getUpdateSQLforObject(obj, fieldIndex);}
        // A new statement is prepared for each object because the column list depends on which
        // fields of that object are non-null.
        ps = conn.prepareStatement(sql);
        // Unlike the single-object version, conversion happens after the existence lookup, so the
        // primary-key clause is built from the unconverted values.
        VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
        setPreparedStatement(ps, fieldIndex, obj);
        ps.executeUpdate();
        // Closed each pass so that only one statement is open at a time; the finally block closes
        // the last one again, which JDBC allows.
        ps.close();
      }
      ret = true;
    }
    catch (Exception e) {
      ret = false;
      if (e instanceof SQLException) {
        SQLException sqle = (SQLException)e;
        logger.error("SQL错误[" + sqle.getMessage() + "]," +
                     "SQLState[" + sqle.getSQLState() + "],ErrorCode[" +
                     sqle.getErrorCode() + "]");
      }
      // obj still refers to the element that failed, which identifies it in the log.
      logger.error("保存以下对象时发生错误 [" + obj.getClass().getName() + "]: " +
                   obj.toString());
      logger.error(e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * 修改对象，按主键更新数据库中的记录
   * @param obj Object 待保存的对象
   */
  public static boolean update(Object obj)
  {
    boolean ret = false;
    // Owns this connection and closes it afterwards; any failure is reported as false.
    Connection conn = JDBC.getConnection();
    try {
      ret = update(conn, obj);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      try {if (conn!=null) {conn.close();}}
      catch (Exception ee) {}
    }
    return ret;
  }
  /**
   * 修改对象，按主键更新数据库中的记录
   * @param conn Connection 连接
   * @param obj Object 待保存的对象
   */
  public static boolean update(Connection conn, Object obj)
  {
    boolean ret = false;
    PreparedStatement ps = null;
    try {
      VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
      logger.debug("update [" + obj.getClass().getName() + "]: " +
                   obj.toString());
      Hashtable   fieldIndex = new Hashtable();
      // There is no existence check: the update runs against the primary-key clause, and zero
      // affected rows still returns true.
      String      sql        = getUpdateSQLforObject(obj, fieldIndex);
      ps = conn.prepareStatement(sql);
      setPreparedStatement(ps, fieldIndex, obj);
      int i = ps.executeUpdate();
      logger.debug("update [" + i + "]");
      ret = true;
    }
    catch (Exception ex) {
      ret = false;
      logger.error(ex.getMessage(), ex.getCause());
      ex.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * <p>Title:saveInLoop</p>
   * <p>Description:在循环中进行保存</p>
   * @param conn Connection
   * @param objList Vector
   * @return boolean
   */
  public static boolean saveInLoop(Connection conn, Vector objList)
  {
    // Each element is inserted through save(Connection, Object), which prepares its own statement.
    // Stops with false at the first failed insert; an empty list returns true.
    if (objList == null) {return false;}
    for (int i = 0; i < objList.size(); i++) {
      if (!save(conn, objList.elementAt(i))) {return false;}
    }
    return true;
  }

  /**
   * <p>Title:saveInIncrement</p>
   * <p>Description:增量保存，实际上是进行一次判断，即如果存在就进行增量操作，如果不存在就进行插入操作</p>
   * @param conn Connection 连接
   * @param objList Vector 要保存的对象列表
   * @return boolean
   */
  public static boolean saveInIncrement(Connection conn, Vector objList)
  {
    boolean ret = false;
    PreparedStatement ps = null;
    Hashtable   fieldIndex = new Hashtable();
    Object      obj        = null;
    try {
      for (int i = 0; i < objList.size(); i++) {
        obj = objList.elementAt(i);
        fieldIndex.clear();
        String sql = "";
        // An existing row is incremented and a missing one is inserted, one statement per object.
        // Conversion and stopping work as in the Vector form of autoSave.
        Object existing = VoHelper.isObjectExist(conn, obj);
        if (existing == null) {sql = getInsertSQLforObject(obj, fieldIndex);}
        else {sql = getIncrementSQLforObject(obj, fieldIndex);}
        ps = conn.prepareStatement(sql);
        VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
        setPreparedStatement(ps, fieldIndex, obj);
        ps.executeUpdate();
        ps.close();
      }
      ret = true;
    }
    catch (Exception e) {
      ret = false;
      if (e instanceof SQLException) {
        SQLException sqle = (SQLException)e;
        logger.error("SQL错误[" + sqle.getMessage() + "]," +
                     "SQLState[" + sqle.getSQLState() + "],ErrorCode[" +
                     sqle.getErrorCode() + "]");
      }
      logger.error("保存以下对象时发生错误 [" + obj.getClass().getName() + "]: " +
                   obj.toString());
      logger.error(e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * <p>Title:save</p>
   * <p>Description: 保存多个VO对象，对象必须是同类的，这样的话，才可以提高速度</p>
   * @param conn Connection 数据库连接对象
   * @param objList Vector 要保存的对象列表
   * @return boolean
   */
  public static boolean save(Connection conn, Vector objList)
  {
    boolean ret = false;
    PreparedStatement ps = null;
    Hashtable   fieldIndex = new Hashtable();
    Object      obj        = null;
    try {
      // The insert SQL and position map come only from the first element and are reused for all of
      // them. If the first element has a and b set, every row inserts into (a,b): a later element
      // with a null gets NULL there, and a later element that sets only c has c ignored.
      if (objList != null && objList.size() > 0) { //生成SQL语句
        obj = objList.elementAt(0);
        String sql = getInsertSQLforObject(obj, fieldIndex);
        ps = conn.prepareStatement(sql);
      }

      // One executeUpdate per element on the shared statement; the affected-row counts are not
      // checked.
      for (int x = 0; x < objList.size(); x++) { //逐个插入
        obj = objList.elementAt(x);
        VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
        setPreparedStatement(ps, fieldIndex, obj);
        ps.executeUpdate();
      }
      ret = true;
    }
    catch (Exception e) {
      ret = false;
      if (e instanceof SQLException) {
        SQLException sqle = (SQLException)e;
        logger.error("SQL错误[" + sqle.getMessage() + "]," +
                     "SQLState[" + sqle.getSQLState() + "],ErrorCode[" +
                     sqle.getErrorCode() + "]");
      }
      logger.error("保存以下对象时发生错误 [" + obj.getClass().getName() + "]: " +
                   obj.toString());
      logger.error(e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * <p>Title:saveInBatch</p>
   * <p>Description: 批量保存多个VO对象，对象必须是同类的，这样的话，才可以提高速度</p>
   * @param conn Connection 数据库连接对象
   * @param objList Vector 要保存的对象列表
   * @return int[]
   */
  public static int[] saveInBatch(Connection conn, Vector objList)
  {
    int[] ret = null;
    PreparedStatement ps = null;
    Hashtable   fieldIndex = new Hashtable();
    Object      obj        = null;
    try {
      if (objList != null && objList.size() > 0) { //生成SQL语句
        obj = objList.elementAt(0);
        // As in save(Connection, Vector), the first element fixes the column list for the whole
        // batch.
        String sql = getInsertSQLforObject(obj, fieldIndex);
        ps = conn.prepareStatement(sql);
      }

      for (int x = 0; x < objList.size(); x++) { //开始批处理
        obj = objList.elementAt(x);
        VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
        logger.debug("save [" + obj.getClass().getName() + "]: " +
                     obj.toString());
        setPreparedStatement(ps, fieldIndex, obj);
        // Each element's bound values are queued only after all parameters are set; nothing
        // reaches the database until executeBatch.
        ps.addBatch();
      }
      // Returns one update count per element in list order; any exception makes the whole result
      // null.
      ret = ps.executeBatch();
    }
    catch (Exception e) {
      ret = null;
      if (e instanceof SQLException) {
        SQLException sqle = (SQLException)e;
        logger.error("SQL错误[" + sqle.getMessage() + "]," +
                     "SQLState[" + sqle.getSQLState() + "],ErrorCode[" +
                     sqle.getErrorCode() + "]");
      }
      logger.error(e.getMessage(), e.getCause());
      e.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * 保存对象
   * @param obj Object 要保存的对象
   * @return boolean true：成功，false：失败
   */
  public static boolean save(Object obj)
  {
    boolean ret = false;
    // Owns this connection and closes it afterwards; failures come back as false.
    Connection conn = JDBC.getConnection();
    try {
      ret = save(conn, obj);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      try {if (conn!=null) {conn.close();}}
      catch (Exception ee) {}
    }
    return ret;
  }
  /**
   * 保存对象
   * @param conn Connection
   * @param obj Object 要保存的对象
   * @return boolean true：成功，false：失败
   */
  public static boolean save(Connection conn, Object obj)
  {
    boolean ret = false;
    PreparedStatement ps = null;
    try {
      // Conversion is skipped when both configured names are equal; the other write methods
      // convert unconditionally.
      if (!CHARSET_GBK.equals(CHARSET_ISO)) {
        VoCharsetHelper.updateObjectCharset(obj, CHARSET_GBK, CHARSET_ISO);
      }
      logger.debug("save [" + obj.getClass().getName() + "]: " +
                   obj.toString());
      Hashtable   fieldIndex = new Hashtable();
      String      sql        = getInsertSQLforObject(obj, fieldIndex);
      ps = conn.prepareStatement(sql);
      setPreparedStatement(ps, fieldIndex, obj);
      int i = ps.executeUpdate();
      // Success requires that at least one row was actually inserted, unlike update and autoSave,
      // which only require no exception.
      if (i > 0) {ret = true;} else {ret = false;}
    }
    catch (Exception ex) {
      ret = false;
      logger.error(ex.getMessage(), ex.getCause());
      ex.printStackTrace();
    }
    finally {
      try {if (ps!=null) {ps.close();}} catch (Exception e) {}
    }
    return ret;
  }

  /**
   * 将参数设置给PreparedStatement, 为批处理做准备
   * @param ps PreparedStatement
   * @param fieldIndex Hashtable 在前面的方法中已经构建，这里直接使用
   * @param obj 要保存的对象
   */
  private static void setPreparedStatement(PreparedStatement ps, Hashtable fieldIndex, Object obj)
  {
    Class   clazz   = obj.getClass();
    // getDeclaredMethods returns only the class's own methods, in no guaranteed order; binding
    // does not depend on that order because positions come from fieldIndex.
    Method[] methods = clazz.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++) {
      String name = methods[i].getName();
      // The text after "get" must equal the field name case-sensitively: a field userId is bound
      // only through a method named getuserId, and other getters are ignored.
      if (name.startsWith("get")) {
        name = name.substring(3);
        String index = (String)fieldIndex.get(name);
        if (index != null) {
          // Positions are stored as strings by the SQL builders and parsed back here.
          int idx = Integer.parseInt(index);
          try {
            Object value = methods[i].invoke(obj, null);
            if (value == null) {
              // Nulls are always bound with the VARCHAR type code, whatever the column's real
              // type.
              ps.setNull(idx, java.sql.Types.VARCHAR);
            } else {
              ps.setObject(idx, value);
            }
          } catch (Exception ex) {
            // A getter that throws is logged and its parameter is left unbound; the error is not
            // rethrown to the caller.
            logger.error(ex.getMessage(), ex.getCause());
          }
        }
      }
    }
  }

  /**
   * 获取查询通过主键的SQL语句
   * @param obj Object 包含主键值的假对象
   * @return String Select SQL 语句
   * @throws Exception
   */
  private static String getFindByPKSQLforObject(Object obj) throws Exception
  {
    String sql       = "select * from ";
    Class  clazz     = obj.getClass();
    String fullName  = clazz.getName();
    // The table name is the class name after the last dot, for example UserInfo for a class
    // com.x.vo.UserInfo.
    String tableName = fullName.substring(fullName.lastIndexOf('.') + 1);

    // The object must have a public no-argument getPKWhereClause. If it returns id=5, the query
    // becomes select * from UserInfo where id=5.
    Method pkMethod = clazz.getMethod("getPKWhereClause", null);
    String whereClause = (String)pkMethod.invoke(obj, null);
    sql += tableName + " where " + whereClause;
    return sql;
  }
  /**
   * 获取通过Where子句查询的SQL语句
   * @param obj Object 用于确定表名的对象
   * @param whereClause String Where子句
   * @return String Select SQL 语句
   * @throws Exception
   */
  private static String getFindBySQLforObject(Object obj, String whereClause) throws Exception
  {
    String sql       = "select * from ";
    Class  clazz     = obj.getClass();
    String fullName  = clazz.getName();
    // The same table naming as the primary-key query, with the caller's clause in place of
    // getPKWhereClause.
    String tableName = fullName.substring(fullName.lastIndexOf('.') + 1);
    sql += tableName + " where " + whereClause;
    return sql;
  }

  /**
   * <p>Title:</p>
   * <p>Description:获取增量更新的语句,并将结果通过outUpdateFields这一哈希表返回</p>
   * @param obj Object     要更新的对象
   * @param outUpdateFields Hashtable
   * @return String
   * @throws Exception
   */
  private static String getIncrementSQLforObject(Object obj, Hashtable outUpdateFields) throws
      Exception
  {
    String sql       = "update ";
    Class  clazz     = obj.getClass();
    String fullName  = clazz.getName();
    String tableName = fullName.substring(fullName.lastIndexOf('.') + 1);

    Class[] paramTypes = new Class[1];
    paramTypes[0] = String.class;
    // The class must provide getPKWhereClause(), isIncrementField(String) and isPKField(String).
    // Their results go through toString and parseBoolean, so a Boolean or the text "true" both
    // count.
    Method pkWhereMethod     = clazz.getMethod("getPKWhereClause", null);
    Method incrementMethod   = clazz.getMethod("isIncrementField", paramTypes);
    Method pkFieldMethod = clazz.getMethod("isPKField", paramTypes);
    String whereClause   = (String) pkWhereMethod.invoke(obj, null);

    String updateFields = "";
    int index = 1;
    Field[] fields = clazz.getDeclaredFields();
    Object params[] = new Object[1];
    for (int i = 0; i < fields.length; i++) {
      fields[i].setAccessible(true);
      // Primitive fields are boxed by get and are never null, so an int field equal to 0 is always
      // part of the SET list.
      if ( (fields[i].get(obj) == null) || (Vector.class.equals(fields[i].get(obj).getClass()))) {continue;}
      params[0] = fields[i].getName();
      String incrementFlag = incrementMethod.invoke(obj, params).toString();
      String pkFlag = pkFieldMethod.invoke(obj, params).toString();
      // The increment flag is tested first, so a field flagged both increment and primary key is
      // still incremented.
      if (Boolean.parseBoolean(incrementFlag)) { //增量字段
        // With id as primary key, qty=3 as an increment field and name="a", this gives update
        // Stock set qty=qty+?,name=? where id=5, with qty at position 1 and name at position 2.
        updateFields = updateFields + fields[i].getName() + "=" + fields[i].getName() + "+?,";
        outUpdateFields.put(fields[i].getName(), String.valueOf(index));
        index++;
      } else if (Boolean.parseBoolean(pkFlag)) { //主键字段

      } else {
        updateFields = updateFields + fields[i].getName() + "=?,";
        outUpdateFields.put(fields[i].getName(), String.valueOf(index));
        index++;
      }
    }
    // Drops the trailing comma. If no field qualifies, lastIndexOf returns -1, substring throws,
    // and the calling method reports failure.
    updateFields = updateFields.substring(0, updateFields.lastIndexOf(','));

    sql += tableName + " set " + updateFields + " where " + whereClause;
    return sql;
  }

  /**
   * <p>Title:</p>
   * <p>Description:获取更新的语句,并将结果通过outUpdateFields这一哈希表返回</p>
   * @param obj Object     要更新的对象
   * @param outUpdateFields Hashtable
   * @return String
   * @throws Exception
   */
  private static String getUpdateSQLforObject(Object obj, Hashtable outUpdateFields) throws
      Exception
  {
    String sql       = "update ";
    Class  clazz     = obj.getClass();
    String fullName  = clazz.getName();
    String tableName = fullName.substring(fullName.lastIndexOf('.') + 1);

    Class[] paramTypes = new Class[1];
    paramTypes[0] = String.class;
    Method pkWhereMethod     = clazz.getMethod("getPKWhereClause", null);
    Method pkFieldMethod = clazz.getMethod("isPKField", paramTypes);
    String whereClause   = (String) pkWhereMethod.invoke(obj, null);

    String updateFields = "";
    int index = 1;
    Field[] fields = clazz.getDeclaredFields();
    Object params[] = new Object[1];
    for (int i = 0; i < fields.length; i++) {
      fields[i].setAccessible(true);
      if ( (fields[i].get(obj) == null) || (Vector.class.equals(fields[i].get(obj).getClass()))) {continue;}
      params[0] = fields[i].getName();

      // Primary-key fields are left out of SET because the where clause already selects the row by
      // them.
      String pkFlag = pkFieldMethod.invoke(obj, params).toString();
      if (Boolean.parseBoolean(pkFlag)) { //主键字段

      } else {
        updateFields = updateFields + fields[i].getName() + "=?,";
        outUpdateFields.put(fields[i].getName(), String.valueOf(index));
        index++;
      }
    }
    // The same trailing-comma trim, with the same exception when no non-key field is set.
    updateFields = updateFields.substring(0, updateFields.lastIndexOf(','));

    sql += tableName + " set " + updateFields + " where " + whereClause;
    return sql;
  }

  /**
   * <p>Title:</p>
   * <p>Description:获取insert语句,并将结果通过outInsertFields这一哈希表返回</p>
   * @param obj Object     要插入的对象
   * @param outInsertFields Hashtable
   * @return String
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   */
  private static String getInsertSQLforObject(Object obj, Hashtable outInsertFields) throws
      IllegalArgumentException, IllegalAccessException
  {
    String sql       = "insert into ";
    Class  clazz     = obj.getClass();
    String fullName  = clazz.getName();
    String tableName = fullName.substring(fullName.lastIndexOf('.') + 1);
    String fields    = "";
    String values    = "";
    Field[] fs     = clazz.getDeclaredFields();

    int index = 1;
    for (int i = 0; i < fs.length; i++) {
      fs[i].setAccessible(true);
      // Primary-key fields are included here. For id=5, qty=3 and name="a" this gives insert into
      // Stock (id,qty,name) values (?,?,?), with positions 1 to 3 in the order returned by
      // getDeclaredFields.
      if ( (fs[i].get(obj) == null) || (Vector.class.equals(fs[i].get(obj).getClass()))) {continue;}
      fields = fields + fs[i].getName() + ",";
      values = values + "?,";
      outInsertFields.put(fs[i].getName(), String.valueOf(index));
      index++;
    }
    // Both lists lose their trailing comma; an object whose fields are all null or Vectors makes
    // substring throw, and the calling method reports failure.
    fields = fields.substring(0, fields.lastIndexOf(','));
    values = values.substring(0, values.lastIndexOf(','));
    sql += tableName + " (" + fields + ") values (" + values + ")";

    return sql;
  }

  public static void main(String args[]) throws Exception
  {
  }
}
