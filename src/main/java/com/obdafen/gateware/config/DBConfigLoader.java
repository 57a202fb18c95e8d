/*
 * Loads the gateway's configuration from database tables into static in-memory registries: view
 * forms and their controls, actions, the data dictionary, transaction flow logic, daemon threads
 * and message layouts. loadConfig clears every registry, opens one JDBC connection and runs six
 * loaders in a fixed order. Each loader reports success as a boolean, and the overall result is
 * true only when all six succeed. Most loaders catch their own exceptions, print the stack trace
 * and return false. Later steps look up objects built by earlier ones: controls find forms, action
 * data finds actions, view events and transitions find the per-transaction node table, and message
 * definitions find body-field lists.
 */
package com.obdafen.gateware.config;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.config.flow.GWAction;
import com.obdafen.gateware.config.flow.GWActionData;
import com.obdafen.gateware.config.flow.GWActionList;
import com.obdafen.gateware.config.flow.GWDataDicts;
import com.obdafen.gateware.config.flow.GWDataItem;
import com.obdafen.gateware.config.flow.GWDataItemVL;
import com.obdafen.gateware.config.flow.GWDecision;
import com.obdafen.gateware.config.flow.GWEndState;
import com.obdafen.gateware.config.flow.GWErrorState;
import com.obdafen.gateware.config.flow.GWEvent;
import com.obdafen.gateware.config.flow.GWFormControl;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWNode;
import com.obdafen.gateware.config.flow.GWStartState;
import com.obdafen.gateware.config.flow.GWTaskNode;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.config.flow.GWTransition;
import com.obdafen.gateware.config.flow.GWViewForm;
import com.obdafen.gateware.config.flow.GWViewList;
import com.obdafen.gateware.config.menu.GWMenuList;
import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.config.thread.GWDaemonThread;
import com.obdafen.gateware.config.thread.GWThreadList;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.Result;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * GateWare 读取数据库配置，保存在内存中。
 */
public class DBConfigLoader {

    /**
     * Shared by all loaders to log each record as it is built, so the log shows the full
     * configuration that was read.
     */
    private static Logger  logger = Logger.getLogger(DBConfigLoader.class.getName());

    /**
     * Entry point for a full reload. It returns true only if every loader returned true. A
     * GWException or any other exception that escapes a loader is caught here and turns into
     * false.
     */
    public static boolean loadConfig() {
        try {
            // Clears the registries first so that rows from an earlier load are not kept alongside
            // the ones read now.
            resetConfig();

            // A single connection is shared by every loader and by the helpers they call, so it
            // must stay open until the last loader has finished.
            Connection conn = JDBC.getConnection();

            logger.info("##########loading view config.");
            // Each loader runs even if an earlier one returned false, because the flags are only
            // combined after all six calls. A failed step therefore still lets the later steps log
            // and load what they can.
            boolean isViewOK = load_viewconfig(conn);

            logger.info("##########loading action config.");
            boolean isActionOK = load_actionconfig(conn);

            logger.info("##########loading datadict confg.");
            boolean isDictsOK = load_datadictconf(conn);

            logger.info("##########loading logic config.");
            boolean isLogicOK = load_logicconfig(conn);

            logger.info("##########loading thread config.");
            boolean isThreadOK = load_threadconfig(conn);

            logger.info("##########loading msg config");
            boolean isMsgOK = load_msgconfig(conn);
            // Reached only when no loader threw. Loaders that failed internally have already
            // returned false rather than throwing.
            if( conn!=null ) conn.close();

            // Example: if only the message loader returned false, isMsgOK is false, the condition
            // fails, and the method logs the failure and returns false.
            if( isViewOK && isActionOK && isDictsOK && isLogicOK && isThreadOK && isMsgOK) {
                logger.info("load config successful.");
                return true;
            } else {
                logger.info("load config fail.");
                return false;
            }
        } catch( Exception ex ) {
            // For example, load_msgconfig throws GWException E035 when message fields cannot be
            // read. That exception ends up here after the connection-using loaders have run.
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Empties the seven registries that the loaders below fill, including the two message
     * configurations.
     */
    private static void resetConfig() {
        GWViewList.clear();
        GWActionList.clear();
        GWDataDicts.clear();
        GWLogic.clear();
        GWThreadList.clear();
        GWMCMsgConfig.clear();
        GWTermMsgConfig.clear();
    }

    /**
     * Reads the terminal message options table and then the single MC message option row. It
     * returns true only when both reads succeed and exactly one MC option row exists. Every
     * failure is caught inside the method, so the caller only ever sees false.
     */
    private static boolean load_msgoptions( Connection conn ) {
        boolean ret = false;
        try {
            String sql;
            Result rs;

            sql = "select TxCodes, MsgHandler, MsgParser, HostAddr, HostPort, Timeout " +
                        "from T_TermMsgOption " +
                        "order by TxCodes";
            rs = JDBC.executeQuery(conn, sql);
            for( int i=0; i<rs.rowNum(); i++ ) {
                String txcodes = rs.getString( i, 0); // 消息类型
                String handler = rs.getString( i, 1); // 消息处理器
                String parser = rs.getString( i, 2);
                String hostaddr = rs.getString( i, 3);
                String hostport = rs.getString( i, 4);
                String timeout = rs.getString( i, 5);
                // The row whose TxCodes is exactly "default" sets the global handler, parser,
                // host, port and timeout. Integer.parseInt throws on a null or non-numeric port or
                // timeout. The catch below turns that into false, and the MC option query is then
                // never run.
                if( "default".equals(txcodes) ) {
                    GWTermMsgConfig.setDefaultMsgHandlerClass( handler );
                    GWTermMsgConfig.setDefaultMsgParserClass( parser );
                    GWTermMsgConfig.setMsgMCHost( hostaddr );
                    GWTermMsgConfig.setMsgMCPort( Integer.parseInt(hostport) );
                    GWTermMsgConfig.setMsgMCTimeout( Integer.parseInt(timeout) );
                } else {
                    // Every non-default row is registered per transaction code, with port and
                    // timeout passed on as the raw strings from the table.
                    GWTermMsgConfig.addMsgHandler( txcodes, handler, parser, hostaddr, hostport, timeout );
                }
            }

            sql = "select MsgParser, PaddingAlign, PaddingChar from T_MCMessageOption";
            rs = JDBC.executeQuery(conn, sql);
            // Exactly one row is required. Zero rows or two or more rows throw E036, which the
            // catch in this same method absorbs, so the method just returns false.
            if( rs.rowNum()==1 ) {
                String parser = rs.getString( 0, 0 ); // 消息解释
                String palign = rs.getString( 0, 1 ); // 填充对齐
                String pchar = rs.getString( 0, 2 ); // 填充字符
                GWMCMsgConfig.setMsgParserClass( parser );
                GWMCMsgConfig.setPaddingAlign( palign );
                GWMCMsgConfig.setPaddingChar( pchar );
                ret = true;
            }
            else
                throw new GWException("E036"); // 没有定义(T_MCMessageOption)中的消息属性，或定义超过一項
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Field layouts must be read first, because the two returned tables supply the body fields for
     * the message definitions. Index 0 holds the MC message fields and index 1 the terminal
     * message fields. A GWException from the field loader is not caught here and propagates to
     * loadConfig.
     */
    private static boolean load_msgconfig( Connection conn ) throws GWException {
        Hashtable[] htFields = load_messagefieldconfig( conn ); //读字段属性
        logger.info("##########loading message optino.");

        // Options, MC messages and terminal messages are each loaded and their flags combined at
        // the end, so one failing does not stop the others.
        boolean isOptionsOK = load_msgoptions( conn );

        logger.info("##########loading mc message config.");
        boolean isMCMessageOK = load_mcmessageconfig( conn, htFields[0] );

        logger.info("##########loading term message config.");
        boolean isTermMessageOK = load_termmessageconfig( conn, htFields[1] );

        if( isMCMessageOK && isTermMessageOK && isOptionsOK )
            return true;
        else
            return false;
    }

    /**
     * Header fields go straight into the two message config classes through buildMsgFields. Body
     * fields are collected into htRet[0] for MC messages or htRet[1] for terminal messages. Each
     * table maps the key "msgcode,direction" to a LinkedList of GWMsgField. Sequence is not in the
     * ORDER BY, so rows sharing the ordered columns arrive in whatever order the database returns
     * them.
     */
    private static Hashtable[] load_messagefieldconfig( Connection conn ) throws GWException {
        Hashtable[] htRet = new Hashtable[2];
        htRet[0] = new Hashtable();
        htRet[1] = new Hashtable();

        try {
            String sql = "select FieldName, FieldFlag, Direction, MsgType, MsgCode, Sequence, Length, "+
                "DefaultValue, VarType, VarLen, IsHex, DbMapping "+
                " from T_MsgField "+
                "order by FieldFlag, Direction, MsgType, MsgCode";

            Result rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++) {
                String fieldname = rs.getString(i,0);
                String fieldflag = rs.getString(i,1);
                String direction = rs.getString(i,2);
                String msgtype = rs.getString(i,3);
                String msgcode = rs.getString(i,4);
                int sequence = rs.getInt(i,5);
                int length = rs.getInt(i,6);
                String defval = rs.getString(i,7);
                String type = rs.getString(i,8);
                int varlen = rs.getInt(i,9);
                // Only an exact "Y" marks the field as hex; null, "y" or any other value gives
                // false.
                boolean ishex = "Y".equals( rs.getString(i,10) );
                String dbmapping = rs.getString(i,11);

                buildMsgFields( htRet, fieldname, fieldflag, direction, msgtype, msgcode,
                    sequence, length, defval, type, varlen, ishex, dbmapping );
            }
            return htRet;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            // Any failure while reading or routing fields is reported as E035 and thrown. This
            // aborts load_msgconfig before options and message definitions are read.
            throw new GWException("E035"); //读入消息字段的配置发生错误
        }
    }

    /**
     * Builds one GWMsgField from a row and routes it, by field flag, message type and direction,
     * either to a header list in a config class or to a body-field list in htRet.
     */
    private static void buildMsgFields( Hashtable[] htRet,
                                        String fieldname,
                                        String fieldflag,
                                        String direction,
                                        String msgtype,
                                        String msgcode,
                                        int sequence,
                                        int length,
                                        String defval,
                                        String type,
                                        int varlen,
                                        boolean ishex,
                                        String dbmapping ) {
        GWMsgField field = new GWMsgField();
        field.setName( fieldname ); // field name
        field.setId( sequence ); // sequence
        field.setLength( length ); // length
        field.setValue( defval ); // default value
        field.setType( type ); // data type
        field.setVarlen( varlen ) ; // variable bytes for varfield
        field.setHex( ishex ); // hex?
        field.setDbMapping( dbmapping ); // db mapping

        // A field counts as a header only when fieldflag equals the header constant; every other
        // value, including null, is treated as a body field. Within headers, msgtype equal to the
        // main type selects the MC config and anything else the terminal config.
        if( GWConstant.C_DB_MSGFIELD_HEAD.equals( fieldflag ) ) { // message header field
            if( GWConstant.C_DB_MSGTYPE_MAIN.equals( msgtype ) ) { // MC message
            // Only the request-direction constant selects the request header list; any other
            // direction value lands in the response header list.
            if( GWConstant.C_DB_MSGFIELD_DIR_REQ.equals( direction ) ) // request
                GWMCMsgConfig.addReqHeaderField( field );
            else
                GWMCMsgConfig.addRespHeaderField( field );
            } else { // term message
                // Same rule as for MC headers: the request constant selects the request list, and
                // every other direction value is treated as a response.
                if( GWConstant.C_DB_MSGFIELD_DIR_REQ.equals( direction ) ) // request
                    GWTermMsgConfig.addReqHeaderField( field );
                else
                    GWTermMsgConfig.addRespHeaderField( field );
            }
        }
        else { // body field
            // Example: msgcode "1001" with direction value D gives the key "1001,D". buildTransMsg
            // rebuilds the same key from the message code and the request or response constant. A
            // body field whose direction matches neither constant is stored, but that key is never
            // looked up.
            String key =  msgcode + "," +direction;
            Hashtable htTmp = null;
            if( GWConstant.C_DB_MSGTYPE_MAIN.equals(msgtype) ) {
                htTmp = htRet[0]; // mc message fields
            }
            else
                htTmp = htRet[1]; // term message fields
            // The list is created when the first field for a key arrives and appended to
            // afterwards. The field order in each list therefore follows the row order of the
            // query.
            LinkedList fields = (LinkedList)htTmp.get( key );
            if( fields==null ) {
                fields = new LinkedList();
                htTmp.put( key, fields );
            }
            fields.add( field );

            // Only body fields are logged; header fields are added without a log line.
            logger.info("<field> id[" + field.getId() + "],name[" + field.getName() + "], "
                + "length[" + field.getLength() + "], type[" + field.getType() + "], "
                + "value[" + field.getValue() + "], varlen[" + field.getVarlen() + "], "
                + "ishex[" + (field.isHex()?"Y":"N") + ", " + "dbmapping[" + field.getDbMapping() + "]");
        }
    }

    /**
     * Builds one GWTransMsg for each T_MsgDefine row with MsgType '1', using the MC body-field
     * table, and adds it to the MC message config. Any exception returns false.
     */
    private static boolean load_mcmessageconfig( Connection conn, Hashtable htFields ) {
        try {
            String sql = "select MsgCode, MsgName, ReqLenField, RespLenField from T_MsgDefine " +
                        "where MsgType='1' order by MsgType, MsgCode";

            Result rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                String msgcode = rs.getString(i,0);
                String msgname = rs.getString(i,1);
                String reqlenf = rs.getString(i,2);
                String rsplenf = rs.getString(i,3);

                GWTransMsg transmsg = buildTransMsg( htFields, msgcode, msgname, reqlenf, rsplenf );
                GWMCMsgConfig.addMessage( transmsg );
            }
            return true;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Same as the MC loader, but for rows with MsgType '0', using the terminal body-field table
     * and registering into the terminal message config.
     */
    private static boolean load_termmessageconfig( Connection conn, Hashtable htFields ) {
        try {
            String sql = "select MsgCode, MsgName, ReqLenField, RespLenField from T_MsgDefine " +
                        "where MsgType='0' order by MsgType, MsgCode";

            Result rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                String msgcode = rs.getString(i,0);
                String msgname = rs.getString(i,1);
                String reqlenf = rs.getString(i,2);
                String rsplenf = rs.getString(i,3);

                GWTransMsg transmsg = buildTransMsg( htFields, msgcode, msgname, reqlenf, rsplenf );
                GWTermMsgConfig.addMessage( transmsg );
            }
            return true;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Pairs a request and a response GWMessage under one transaction code. Each gets its
     * length-field name and the body-field list stored under "msgcode,direction". If no body
     * fields were stored for that key, Hashtable.get returns null and null is passed to
     * setBodyFields.
     */
    private static GWTransMsg buildTransMsg( Hashtable htFields, String msgcode, String msgname, String reqlenf, String rsplenf ) {
        GWTransMsg transmsg = new GWTransMsg();
        transmsg.setTxcode( msgcode );
        transmsg.setDesc( msgname );

        // 请求消息
        GWMessage reqmsg = new GWMessage();
        reqmsg.setBodyLengthField( reqlenf );
        LinkedList reqfields = (LinkedList)htFields.get( msgcode + "," + GWConstant.C_DB_MSGFIELD_DIR_REQ );
        reqmsg.setBodyFields( reqfields );
        transmsg.setRequestMessage( reqmsg );

        GWMessage respmsg = new GWMessage();
        respmsg.setBodyLengthField( rsplenf );
        LinkedList rspfields = (LinkedList)htFields.get( msgcode + "," + GWConstant.C_DB_MSGFIELD_DIR_RSP );
        respmsg.setBodyFields( rspfields );
        transmsg.setResponseMessage( respmsg );

        return transmsg;
        }
    // 读入线程配置
    private static boolean load_threadconfig( Connection conn ) {
        try {
            // Each T_ThreadConfig row becomes one GWDaemonThread, registered under its ThreadName
            // with its pool count and thread class. Any exception returns false.
            String sql = "select ThreadName, PoolCount, ThreadClass, ThreadDesc " +
                        "from T_ThreadConfig order by ThreadName";

            Result rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                GWDaemonThread t = new GWDaemonThread();
                t.setThreadId( rs.getString(i,0) ); // 线程名称
                t.setThreadCount( rs.getInt(i,1) ); // 池数
                t.setThreadClass( rs.getString(i,2) ); // 线程类
                t.setThreadDesc( rs.getString(i,3) ); // thread desc

                // The thread id set just above is used as the registry key.
                GWThreadList.addThread( t.getThreadId(), t );
             }
            return true;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    // 读入ACTION配置
    private static boolean load_actionconfig( Connection conn ) {
        try {
            // First pass: creates one action for each T_ActionInfo row. The second pass below
            // needs these actions to exist before it can attach data items to them.
            String sql = "select ActionName, Channel, Handler from T_ActionInfo";
            Result rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                GWAction action = new GWAction();
                action.setName( rs.getString(i,0) ); // action name
                action.setChannel( rs.getString(i,1) ); // channel

                action.setActionProcClass( rs.getString(i,2) ); // action处理器

                GWActionList.addAction( action );

                // isAsyn and getDesc are logged although this method never sets them, so they show
                // whatever GWAction holds by default.
                logger.info("action channel[" + action.getChannel() + "], " + "name[" + action.getName() + "], "
                    + "type[" + (action.isAsyn()?"asyn":"sync") + "], " + "desc[" + action.getDesc() + "]" );
            }

            // Second pass: attaches input and output data items. Sorting by ActionName and Channel
            // keeps the rows of one action together, so the cached lookup below runs roughly once
            // for each action.
            sql = "select ActionName, Channel, Direction, DataId, DataField, Required, UseDefault, DataValue, DbMapping, DataDesc "
                + "from T_ActionData order by ActionName, Channel, Direction";
            rs = JDBC.executeQuery( conn, sql );
            String actionKey = "";
            GWAction action = null;
            for( int i=0; i<rs.rowNum(); i++ ) {
                String actionName = rs.getString( i,0 ); // action name
                String channel = rs.getString( i,1 ); // channel
                String direction = rs.getString( i,2 ); // I --> input items; otherwise output items

                // The action is looked up again only when the name plus channel changes. Example:
                // rows (PAY,01), (PAY,01), (QRY,01) give the keys PAY01, PAY01 and QRY01, which
                // means two getAction calls for three rows.
                if( !actionKey.equals( actionName + channel ) ) {
                    action = GWActionList.getAction( actionName, channel );
                    actionKey = actionName + channel;
                }

                // Data rows whose action is not found by getAction are skipped without any error,
                // and the method still returns true.
                if( action!=null ) {
                    GWActionData data = new GWActionData();
                    data.setDataId( rs.getString( i,3 ) ); // data id
                    data.setDataField( rs.getString( i,4 ) ); // data field
                    data.setRequired( "Y".equals( rs.getString(i,5) ) );
                    data.setIsDefaultValue( "Y".equals( rs.getString(i,6) ) ); // is default value?
                    data.setDataValue( rs.getString( i,7 ) ); // data value
                    data.setDbmapping( rs.getString( i,8 ) ); // dbmapping
                    data.setDataDesc( rs.getString( i,9 ) ); // data description

                    // Only an exact "I" makes the item an input; any other value, including null,
                    // makes it an output.
                    if( "I".equals(direction) ) // input item
                        action.addInputItem( data );
                    else
                        // output item
                        action.addOutputItem( data );

                    logger.info("action[" + action.getName() + "][" + direction + "] --- "
                        + "data id[" + data.getDataId() + "], " + "field[" + data.getDataField() + "], "
                        + "required[" + (data.isRequired()?"Y":"N") + "], " + "default[" + (data.isDefaultValue()?"Y":"N") + "]"
                        + "value[" + data.getDataValue() + "], " + "dbmapping[" + data.getDbmapping() + "], "
                        + "desc[" + data.getDataDesc() + "]" );
                }
            }
            return true;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    // 读入数据字典的配置
    private static boolean load_datadictconf( Connection conn ) {
        try {
            // Each T_DataDefine row becomes one GWDataItem added to the dictionary. Length is kept
            // as the string from the table, and only an exact "Y" in CanBlank allows blanks. Any
            // exception returns false.
            String sql = "select DataId, DataName, Required, DataType, Length, VarFix, Parity, CanBlank, Scope, DataSource, DataDesc " +
                        "from T_DataDefine";

            Result rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                GWDataItem item = new GWDataItem();
                item.setId( rs.getString(i,0) );
                item.setName( rs.getString(i,1) );
                item.setDatatype( rs.getString(i,3) );
                item.setLength( rs.getString(i,4) );
                item.setLentype( rs.getString(i,5) );
                item.setParity( rs.getString(i,6) );
                item.setCanblank( "Y".equals( rs.getString(i,7) ) );
                item.setScope( rs.getString(i,8) );
                item.setDatasource( rs.getString(i,9) );
                item.setDesc( rs.getString(i,10) );
                GWDataDicts.addItem( item );

                logger.info("item id[" + item.getId() + "], " + "name[" + item.getName() + "], " + "datatype[" + item.getDatatype() + "], "
                    + "length[" + item.getLength() + "], " + "lentype[" + item.getLentype() + "], " + "parity[" + item.getParity() + "], "
                    + "blank[" + (item.isCanblank()?"Y":"N") + "]" + "scope[" + item.getScope() + "], "
                    + "datasource[" + item.getDatasource() + "]" + "desc[" + item.getDesc() + "]" );
            }
            return true;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    private static boolean load_logicconfig( Connection conn ) {
        try {
            // Only row 0 of T_Logic is read. It supplies the script import, the view backup
            // channel, the menu, view and data versions, and the view script path and data query.
            String sql = "select ScriptImport, FormBackupChannel, MenuVersion, ViewVersion, DataVersion, ViewScriptPath, ViewDataQuery " +
                        "from T_Logic";
            Result rs = JDBC.executeQuery( conn, sql );
            GWLogic.setScriptImport( rs.getString(0,0) ); // set script import

            GWViewList.setBackupChannel( rs.getString(0,1) );

            GWMenuList.setVersion( rs.getString(0,2) ); // menu version
            GWViewList.setVersion( rs.getString(0,3) ); // view form version
            GWDataDicts.setVersion( rs.getString(0,4) ); // data dict version
            GWViewList.setScriptPath( rs.getString(0,5) );
            GWViewList.setDataQuery( rs.getString(0,6) );

            // The node table must be built before view events and transitions, because both look
            // nodes up by transaction code and node name.
            Hashtable htNodes = getAllNodeList( conn );
            // This step can throw GWException E034. The catch at the end of this method turns it
            // into false, and the transactions are then never built.
            setNodeViewEvents( conn, htNodes ); // set the view events of the nodes

            // 设置交易的节点转换过程
            setNodeTransition( conn, htNodes );

            // Each transaction row gets its flags from exact "Y" values, and then its nodes from
            // the table built above.
            sql = "select TxCode, InMerchantId, TransactionName, CheckIdCard, CancelDebt, Reverse, CdTimeoutRet, CdReverse "
                + "from T_Transaction order by TxCode";
            rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                GWTransaction tran = new GWTransaction(); // the transaction object
                tran.setName(rs.getString(i,2));
                tran.setTxcode(rs.getString(i,0));
                tran.setMerchantId(rs.getString(i,1));
                tran.setCancelDebtType( "Y".equals( rs.getString(i,4) ) );
                tran.setReverseType( "Y".equals( rs.getString(i,5) ) );
                tran.setCDTimeoutRetSucc( "Y".equals( rs.getString(i,6) ) );
                tran.setCdReverseType(rs.getString(i,7));

                GWLogic.addTransaction( tran );

                // Start, end and error nodes go into their own slots on the transaction, and every
                // other node is added through addNode. Hashtable iteration order is unspecified,
                // so the addNode order does not follow the row order of T_TransNode.
                Hashtable htnodes = (Hashtable)htNodes.get( tran.getTxcode() );
                Iterator itnodes = htnodes.values().iterator();
                while( itnodes.hasNext() ) {
                    GWNode tnode = (GWNode)itnodes.next();
                    if( tnode instanceof GWStartState )
                        tran.setStartState( (GWStartState)tnode);
                    else if( tnode instanceof GWEndState )
                        tran.setEndState( (GWEndState)tnode );
                    else if( tnode instanceof GWErrorState )
                        tran.setErrorState( (GWErrorState) tnode );
                    else
                        tran.addNode(tnode);
                }
            }
            return true;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * For each transition row, the target node records the source node's name as a predecessor. A
     * decision node collects the transition through addTransition, and a task node receives it
     * through setTransition. Nodes of other types only gain the predecessor entry. Exceptions are
     * not caught here and reach load_logicconfig's catch.
     */
    private static void setNodeTransition( Connection conn, Hashtable htNodes ) {
        String sql = "select TxCode, NodeName, Name, ToName "+
            "from T_NodeTransition "+
            "order by TxCode, NodeName, Name";
        Result rs = JDBC.executeQuery( conn, sql );
        for( int i=0; i<rs.rowNum(); i++) {
            String txcode = rs.getString(i,0);
            String nodename = rs.getString(i,1);
            String name = rs.getString(i,2);
            String toname = rs.getString(i,3);

            GWTransition transition = new GWTransition();
            transition.setName( name );
            transition.setToNode( toname );
            transition.setFromNode( nodename );

            // The node table for the transaction code is found first, and then both ends of the
            // transition are looked up by name within it.
            Hashtable nodes = (Hashtable)htNodes.get( txcode );
            GWNode node = (GWNode)nodes.get( nodename );
            GWNode toNode = (GWNode)nodes.get( toname );
            // The predecessor is recorded whenever the target exists, even when the source node is
            // not found.
            if( toNode!=null )
                toNode.addPrevNode( nodename );

            if( node!=null ) {
                if( node instanceof GWDecision ) {
                    ( (GWDecision) node).addTransition( transition );
                }
                if( node instanceof GWTaskNode ) {
                    ( (GWTaskNode) node).setTransition( transition );
                }
            }
        }
    }

    /**
     * Attaches a view event to a node for each T_NodeViewEvent row, optionally with a transition,
     * and records the event's target node as having this node as a predecessor. The first row
     * whose node is missing, or whose form name differs from the node's view name, throws E034 and
     * leaves the remaining rows unprocessed.
     */
    private static void setNodeViewEvents( Connection conn, Hashtable htNodes ) throws GWException {
        String sql = "select TxCode, NodeName, FormName, EventType, ActionName, ActionDesc, TransitionTo, TransitionName "+
            "from T_NodeViewEvent "+
            "order by TxCode, NodeName, FormName";
        Result rs = JDBC.executeQuery( conn, sql );
        for( int i=0; i<rs.rowNum(); i++ ) {
            String txcode = rs.getString(i,0);
            String nodename = rs.getString(i,1);
            String formname = rs.getString(i,2);
            int eventType = rs.getInt(i,3);
            String actionname = rs.getString(i,5);
            String actionhndl = rs.getString(i,4);
            String transitionTo = rs.getString(i,6);
            String transitionName = rs.getString(i,7);

            Hashtable nodes = (Hashtable)htNodes.get( txcode );
            GWNode node = (GWNode)nodes.get( nodename );
            GWNode transitionNode = (GWNode)nodes.get( transitionTo );
            // The predecessor link is added before the node check below, so it is in place even
            // for the row that triggers E034.
            if( transitionNode!=null )
                transitionNode.addPrevNode( nodename );

            // The event is applied only when the node exists and the row's form name equals the
            // node's view name exactly.
            if( node!=null && node.getViewName().equals(formname) ) {
                GWEvent event = new GWEvent();
                event.setType( GWCommon.getViewEventType( eventType ) );
                event.setActionName( actionname );
                event.setActionHandler( actionhndl );

                // if event has transition
                if( transitionTo!=null && !"".equals(transitionTo)
                    && transitionName!=null && !"".equals(transitionName)) {
                    // Built only when both the target node and the transition name are non-null
                    // and non-empty. Otherwise the event has no transition.
                    GWTransition transition = new GWTransition();
                    transition.setName( transitionName );
                    transition.setFromNode( nodename );
                    transition.setToNode( transitionTo );
                    event.setTransition( transition );
                }

                // Task nodes take the event in the slot that matches its type. An eventType
                // matching none of the four constants builds the event but attaches it nowhere.
                // Decision, end and error nodes never receive view events.
                if( node instanceof GWTaskNode ) {
                    // 0: submit, 1: cancel, 2: load, 3: unload
                    switch( eventType ) {
                        case GWConstant.C_DBVIEWEVENT_SUBMIT:
                            ( (GWTaskNode) node).setViewEventOnSubmit(event);
                            break;
                        case GWConstant.C_DBVIEWEVENT_CANCEL:
                            ( (GWTaskNode) node).setViewEventOnCancel(event);
                            break;
                        case GWConstant.C_DBVIEWEVENT_ONLOAD:
                            ( (GWTaskNode) node).setViewEventOnLoad(event);
                            break;
                        case GWConstant.C_DBVIEWEVENT_UNLOAD:
                            ( (GWTaskNode) node).setViewEventOnUnLoad(event);
                            break;
                    }
                }
                else if( node instanceof GWStartState ) {
                    // Start states distinguish only submit; every other event type is stored as
                    // the cancel event.
                    if( eventType==GWConstant.C_DBVIEWEVENT_SUBMIT )
                        ( (GWStartState) node).setViewEventOnSubmit(event);
                    else
                        ( (GWStartState) node).setViewEventOnCancel(event);
                }
            }
            else {
                throw new GWException("E034"); //定义的页面事件在交易中找不到或错误
            }
        }
    }

    /**
     * Builds a map from transaction code to a Hashtable of nodeName to GWNode. It relies on ORDER
     * BY TxCode to keep each transaction's rows contiguous, and a group is stored when the code
     * changes. On an exception it prints the trace and returns the groups stored so far; the group
     * in progress is not included.
     */
    private static Hashtable getAllNodeList( Connection conn ) {
        Hashtable htRet = new Hashtable();

        try {
            String sql = "select TxCode, NodeName, NodeType, NodeDesc, OnEnterScript, OnLeaveScript, Decisionscript, FormName "+
                    "from T_TransNode "+
                    "order by TxCode, NodeType";
            Result rs = JDBC.executeQuery( conn, sql );
            String txcode = "";
            Hashtable nodes = null;
            for(int i=0; i<rs.rowNum(); i++ ) {
                GWNode node=null;

                // 0: start, 1: task, 2: decision, 3: end, 4: error
                int nodetype = rs.getInt(i,2);
                // The node type picks the node class. Only decision nodes also load a decision
                // script, taken from column 6.
                switch( nodetype ) {
                    case GWConstant.C_DBNODE_START:
                        node = new GWStartState();
                        break;
                    case GWConstant.C_DBNODE_TASK:
                        node = new GWTaskNode();
                        break;
                    case GWConstant.C_DBNODE_DECISION:
                        node = new GWDecision();
                        ( (GWDecision) node).setScriptOnDecision( GWCommon.getScript("OnDecision", rs.getString(i,6)) );
                        break;
                    case GWConstant.C_DBNODE_END:
                        node = new GWEndState();
                        break;
                    case GWConstant.C_DBNODE_ERROR:
                        node = new GWErrorState();
                        break;
                }

                // Attributes shared by every node type: transaction code, name, view name,
                // description, and the enter and leave scripts.
                node.setTxCode(rs.getString(i,0));
                node.setName(rs.getString(i,1));
                node.setViewName(rs.getString(i,7));
                node.setDesc(rs.getString(i,3));
                node.setScriptOnEnter( GWCommon.getScript("OnEnter", rs.getString(i,4)) );
                node.setScriptOnLeave( GWCommon.getScript("OnLeave", rs.getString(i,5)) );

                // Example: rows T1/a, T1/b, T2/c. At row c the code changes, so the T1 table is
                // stored and a new table is started for T2.
                if( !node.getTxCode().equals(txcode) ) {
                    if( nodes!=null )
                        htRet.put( txcode, nodes );
                    nodes = new Hashtable();
                    txcode = node.getTxCode();
                }
                nodes.put( node.getName(), node );
            }
            // The loop only stores a group when the code changes, so the last group has to be
            // stored after the loop.
            if( nodes!=null )
                htRet.put( txcode, nodes );

            return htRet;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
        }
        return htRet;
    }

    /**
     * The && chain runs the three steps in order and stops at the first false. Controls need the
     * forms to exist, and items need the controls.
     */
    private static boolean load_viewconfig( Connection conn ) {
        boolean ret = false;

        if( setViewForms( conn ) &&
            setFormControls( conn ) &&
            setControlItems( conn ) )
            ret = true;
        return ret;
    }

    /**
     * Registers the forms, then sets the event scripts on forms that exist. It returns true only
     * when at least one form is registered, so an empty T_ViewForm makes the whole view load fail.
     */
    private static boolean setViewForms( Connection conn ) {
        boolean ret = false;

        try {
            String sql = "select TxCode, Channel, FormName, FormDesc "+
                "from T_ViewForm "+
                "order by TxCode, Channel, FormName";
            Result rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                GWViewForm form = new GWViewForm();
                form.setTxCode( rs.getString(i,0) );
                form.setChannel( rs.getString(i,1) );
                form.setName( rs.getString(i,2) );
                form.setDesc( rs.getString(i,3) );

                GWViewList.addViewForm( form );

                logger.info("form name[" + form.getName() + "], " +
                            "channel[" + form.getChannel() + "], " +
                            "desc[" + form.getDesc() + "]");
            }

            // read form events
            sql = "select TxCode, Channel, FormName, OnLoad, OnUnLoad, OnSubmit, OnCancel, OnError "+
                "from T_ViewFormEvent "+
                "order by TxCode, Channel, FormName";
            rs = JDBC.executeQuery( conn, sql );
            for( int i=0; i<rs.rowNum(); i++ ) {
                // The form is found by transaction code, channel and form name. Event rows for
                // unknown forms are skipped.
                GWViewForm form = GWViewList.getViewForm( rs.getString(i,0),
                                                          rs.getString(i,1),
                                                          rs.getString(i,2) );
                if( form!=null ) {
                    // set form event scripts
                    form.setScriptOnLoad( GWCommon.getScript("OnLoad", rs.getString(i,3)) );
                    form.setScriptOnUnLoad( GWCommon.getScript("OnUnLoad", rs.getString(i,4)) );
                    form.setScriptOnSubmit( GWCommon.getScript("OnSubmit", rs.getString(i,5)) );
                    form.setScriptOnCancel( GWCommon.getScript("OnCancel", rs.getString(i,6)) );
                    form.setScriptOnError( GWCommon.getScript("OnError", rs.getString(i,7)) );
                }
            }

            // Counts every form in the view list, so it succeeds when the first query added any
            // form.
            if( GWViewList.getFormSize()>0 )
            ret = true;
            return ret;
    }
    catch( Exception ex ) {
        ex.printStackTrace();
        return ret;
    }
    }

    /**
     * Adds the T_FormControl rows to their forms. It caches the current form by key the same way
     * the action loader does. Rows for unknown forms are skipped, and it returns true whenever no
     * exception occurs, even with zero controls.
     */
    private static boolean setFormControls( Connection conn ) {
        boolean ret = false;

        try {
            String sql = "select TxCode, Channel, FormName, ControlId, Type, Label, DescText, SetData, GetData, IsGetLabel, Linkage, Value, Required "+
                "from T_FormControl "+
                "order by TxCode, Channel, FormName";
            Result rs = JDBC.executeQuery( conn, sql );
            GWViewForm form = null;
            String formKey = ""; // compare string
            for( int i=0; i<rs.rowNum(); i++ ) {
                String txcode = rs.getString(i,0);
                String channel = rs.getString(i,1);
                String formname = rs.getString(i,2);

                // Example: three rows for form TX1/01/F1 and then one for TX1/01/F2 produce two
                // getViewForm calls.
                if( !formKey.equals( txcode + channel + formname ) ) {
                    formKey = txcode + channel + formname;
                    form = GWViewList.getViewForm( txcode, channel, formname );
                }

                if( form!=null ) {
                    // build form control
                    GWFormControl fc = new GWFormControl();
                    fc.setControlId( rs.getString(i,3) );
                    fc.setCtrlType( rs.getString(i,4) );
                    fc.setLabel( rs.getString(i,5) );
                    fc.setText( rs.getString(i,6) );
                    fc.setDataSetName( rs.getString(i,7) );
                    fc.setDataGetName( rs.getString(i,8) );
                    // IsGetLabel and Required count as true only for an exact "Y".
                    fc.setGetLabel( "Y".equals( rs.getString(i,9) ) );
                    fc.setLinkage( rs.getString(i,10) );
                    fc.setDataValue( rs.getString(i,11) );
                    fc.setRequired( "Y".equals( rs.getString(i,12) ) );

                    // add control
                    form.addControl( fc );

                    logger.info("form[" + form.getName() + "][" + form.getChannel() + "]"
                        + "control id[" + fc.getControlId() + "]" + "type[" + fc.getCtrlType() + "], "
                        + "label[" + fc.getLabel() + "], " + "text[" + fc.getText() + "], "
                        + "setdata[" + fc.getDataSetName() + "], " + "getdata[" + fc.getDataGetName() + "], "
                        + "getlabel[" + ("Y".equals(fc.getLabel())?"Y":"N") + "]" + "linkage[" + fc.getLinkage() + "]"
                        + "value[" + fc.getDataValue() + "], " + "required[" + (fc.isRequired()?"Y":"N") + "]");
                }
            }

            ret = true;
            return ret;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return ret;
        }
    }

    /**
     * Adds list items to form controls. T_FormControlItem is read without ORDER BY, so the form
     * and control caches save lookups only when rows happen to arrive grouped. Because a lookup is
     * redone whenever a key changes, the result does not depend on row order.
     */
    private static boolean setControlItems( Connection conn ) {
        boolean ret = false;

        try {
            String sql = "select TxCode, Channel, FormName, ControlId, ItemValue, ItemText "+
                "from T_FormControlItem";
            Result rs = JDBC.executeQuery( conn, sql );
            GWViewForm form = null;
            GWFormControl ctrl = null;

            String formKey = "";
            String controlKey = "";
            for( int i=0; i<rs.rowNum(); i++ ) {
                String txcode = rs.getString(i,0);
                String channel = rs.getString(i,1);
                String formname = rs.getString(i,2);
                String controlId = rs.getString(i,3);

                if( !formKey.equals( txcode + channel + formname ) ) {
                    formKey = txcode + channel + formname;
                    form = GWViewList.getViewForm( txcode, channel, formname );
                }

                // The control key includes the form key, so two controls with the same id in
                // different forms are looked up separately.
                if( !controlKey.equals( txcode + channel + formname + controlId ) ) {
                    controlKey = txcode + channel + formname + controlId;
                    ctrl = form.getControl( controlId );
                }

                if( ctrl!=null ) {
                    // build control item
                    GWDataItemVL vl = new GWDataItemVL( rs.getString(i,5), rs.getString(i,4) );
                    ctrl.addItem( vl );

                    logger.info("ctrlId[" + ctrl.getControlId() + "]," + "item[" + vl.getName() + "]=[" + vl.getValue() + "]");
                }
            }
            // Reached only when every row was processed without an exception.
            ret = true;
            return ret;
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            return ret;
        }
    }

    /**
     * Standalone check that prints txcode and onload for each T_ViewFormEvent row. It uses the
     * JDBC.executeQuery overload that takes no connection and does not load any configuration.
     */
    public static void main( String[] args ) {
        String sql = "select txcode, onload from T_ViewFormEvent";
        Result rs = JDBC.executeQuery( sql );

        for(int i=0; i<rs.rowNum(); i++ ) {
            logger.info("txcode=[" + rs.getString(i,0) + "]" );
            logger.info("onload=[" + rs.getString(i,1) + "]" );
        }
    }
}
