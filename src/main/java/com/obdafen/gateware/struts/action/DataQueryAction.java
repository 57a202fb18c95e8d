/*
 * Answers cascading lookup requests for provinces, cities, banks and bank branches, selected by
 * the cmd parameter. Provinces come from the in-memory PROVINCELIST and bank names from htBanks,
 * both filled at startup through the public static members. The other lists are queried from
 * database views over the connection named by the JDBC_JNDI2 property. Each answer is written as
 * comma-separated id=value items with the value passed through Charset.StrToHex, and Struts
 * receives a null forward.
 */
package com.obdafen.gateware.struts.action;

import com.obdafen.gateware.common.GWConstant;
import com.obdafen.util.Charset;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.Result;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 表数据查询Action
 * 
 *
 */
public class DataQueryAction extends Action
{
    private static Logger logger = Logger.getLogger("DataQueryAction");
    /**
     * Maps a bank id to the bank name exactly as loaded; names are converted only when written
     * out.
     */
    public static Hashtable htBanks = new Hashtable();
    /**
     * Holds "id=convertedName" strings; execute splits each one at the first "=".
     */
    public static Vector PROVINCELIST = new Vector();

    /**
     * Read once when the class is loaded, so a later change to the property has no effect on this
     * class.
     */
    private static final String JNDI = PropertiesUtil.getString("JDBC_JNDI2");
    private static final String CMD_GETPROVINCE = "p";
    private static final String CMD_GETCITY = "c";
    private static final String CMD_GETBANK = "b";
    private static final String CMD_GETBRANCH = "br";
    private static final String CMD_GETBRANCHX = "brx";
    
    /**
     * 动作处理方法
     *
     */
    public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
        String cmd = request.getParameter("cmd");
        String pid = request.getParameter("pid");
        String cid = request.getParameter("cid");
        String bid = request.getParameter("bid");
        String expid = request.getParameter("expid");
        String excid = request.getParameter("excid");
        String querystr = "";
        // ret stays null for the province command and for an unknown cmd, so the final
        // buildTxtResponse call adds an empty string.
        String[][] ret = null;

        if(CMD_GETPROVINCE.equals(cmd)) {
        	//获取省列表
        	String txtstr = "";
        	// A province is left out only when expid is one of GWConstant.C_PROVCITY; any other
        	// expid value returns every province.
        	if(isProvinceCity(expid, false)) {
        		//如果expid是单位省份, 要将其去除后再返回
        		for(int i=0; i<PROVINCELIST.size(); i++) {
	        		String province = (String)PROVINCELIST.elementAt(i);
	        		String idstr = province.substring(0, province.indexOf("="));
	        		if(!idstr.equals(expid)) {
		        		// Each item is placed in front of the previous ones, so the output is in
		        		// reverse list order with a trailing comma. Example: list [11=a, 12=b]
		        		// with expid 11 gives "12=b,".
		        		txtstr = province + "," + txtstr;
	        		}
        		}
        	}else {
        		//返回所有的省列表
        		for(int i=0; i<PROVINCELIST.size(); i++) {
	        		String province = (String)PROVINCELIST.elementAt(i);
	        		txtstr = province + "," + txtstr;
        		}
        	}
            //直接打印至页面返回
            buildTxtResponse(response, txtstr);
        }else
        if(CMD_GETCITY.equals(cmd)) {
        	//根据省份显示城市列表
        	if(isProvinceCity(pid, false)) {
        		//点选的是单位省份
            	if(excid!=null && !"".equals(excid)) {
                	// A missing pid becomes the text null through string concatenation, so the
                	// query only matches a code literally equal to 'null'.
                	querystr = "select CTYCTYCOD , CTYCTYNAM from SYCTYDTAP_VIEW where CTYPVCCOD='"+escapeSql(pid)+"' "+
        				"and CTYCTYCOD like '%00' and " +
						"CTYCTYCOD<>'" +escapeSql(excid) +"' " +
						"group by CTYCTYCOD , CTYCTYNAM";
            	}else {
                	querystr = "select CTYCTYCOD , CTYCTYNAM from SYCTYDTAP_VIEW where CTYPVCCOD='"+escapeSql(pid)+"' "+
        				"and CTYCTYCOD like '%00' " +
						"group by CTYCTYCOD , CTYCTYNAM";
            	}
        	}else {
        		//点选的是普通省份, 不返回省级代码(以0000结尾)
            	if(excid!=null && !"".equals(excid)) {
                	querystr = "select CTYCTYCOD , CTYCTYNAM from SYCTYDTAP_VIEW where CTYPVCCOD='"+escapeSql(pid)+"' "+
        				"and CTYCTYCOD like '%00' and " +
        				"CTYCTYCOD not like '%0000' and " +
						"CTYCTYCOD<>'" +escapeSql(excid) +"' " +
						"group by CTYCTYCOD , CTYCTYNAM";
            	}else {
                	querystr = "select CTYCTYCOD , CTYCTYNAM from SYCTYDTAP_VIEW where CTYPVCCOD='"+escapeSql(pid)+"' "+
        				"and CTYCTYCOD like '%00' and " +
        				"CTYCTYCOD not like '%0000' " +
						"group by CTYCTYCOD , CTYCTYNAM";
            	}
        	}
            ret = getValueList(querystr);

        }else
        if(CMD_GETBANK.equals(cmd)) {
        	//根据城市显示银行列表
        	querystr = "select BRDBNKNBR, '@' from SYBRDDTAP_VIEW where BRDCTYCOD='"+escapeSql(cid)+"' "+
						"group by BRDBNKNBR";
            ret = getValueList(querystr);
            //根据bankid转换出bankname
            if(ret != null) {
                for(int i=0; i<ret.length; i++) {
                	// The bank name comes from the htBanks table loaded at startup, not from the
                	// database.
                	ret[i][1] = Charset.StrToHex((String)htBanks.get(ret[i][0]));
                }
            }
        }else
        if(CMD_GETBRANCH.equals(cmd)) {
        	//根据城市, 银行Key值显示当地银行分支列表
        	querystr = "select BRDBRDNBR , BRDWHLNAM from SYBRDDTAP_VIEW " +
        			"where BRDCTYCOD='"+escapeSql(cid)+"' "+
        			"and BRDBNKNBR='"+escapeSql(bid)+"' "+
					"group by BRDBRDNBR , BRDWHLNAM";
            ret = getValueList(querystr);
        }else
        if(CMD_GETBRANCHX.equals(cmd)) {
        	//根据城市, 银行Key值, 显示当地名称含"分行"的上级分行列表
        	querystr = "select BRDBRDNBR , BRDWHLNAM from SYBRDDTAP_VIEW " +
        			"where BRDCTYCOD='"+escapeSql(cid)+"' "+
        			"and BRDBNKNBR='"+escapeSql(bid)+"' "+
        			"and " +
        			"BRDBRDREL=BRDBRDNBR "+
        			"and BRDWHLNAM like '%分行%' " +
					"group by BRDBRDNBR , BRDWHLNAM";
            ret = getValueList(querystr);
        }
        //打印至页面返回
        //格式是: 1=第一项,2=第二项,..
        buildTxtResponse(response, ret);

        return null;
    }

    /**
     * 转义sql字符串常量中的单引号, null原样返回
     */
    private static String escapeSql(String value) {
    	// Doubling each single quote keeps the value inside its SQL literal; for example, O'Neil
    	// becomes O''Neil.
    	return value == null ? null : value.replace("'", "''");
    }

    /**
     * 判断id是否单位的省份
     * @param id city的id
     * @param isCity 是否为city
     */
    public boolean isProvinceCity(String id, boolean isCity) {
    	// isCity chooses between C_PROVCITYEX and C_PROVCITY. A null id returns false, because
    	// equals(null) is false.
    	String[] citys;
    	if(isCity) {
    		//判断是否单位的city
    		citys = GWConstant.C_PROVCITYEX;
    	}else {
    		//判断是否单位的省份
    		citys = GWConstant.C_PROVCITY;
    	}
    	for(int i=0; i<citys.length; i++) {
    		if(citys[i].equals(id))
    			return true;
    	}
    	return false;
    }

    /**
     * 执行sql查询
     * @param querystr 查询语句
     * @return 查询结果[row][0]是id, [row][1]是Value
     */
    public String[][] getValueList(String querystr)  {
       String[][] ret = null;
       Connection conn = null;
       try {
           conn = JDBC.getConnection(JNDI);
           logger.debug("conn=" + conn + ", sql=" + querystr);
           Result rs = JDBC.executeQuery(conn, querystr);
           // 返回结果给页面
           // 格式为[id, name]
           if(rs.rowNum() > 0) {
              ret = new String[rs.rowNum()][2];
           }
           String id, name;
           logger.debug("rownow=" + rs.rowNum());
           for(int i=0; i<rs.rowNum(); i++) {
               id   = rs.getString(i, 0);
               name = rs.getString(i, 1);
               ret[i][0] = id;
               // The id is returned as read, and only the name is converted.
               ret[i][1] = Charset.StrToHex(name);
           }
       }
       catch(Exception ex) {
           ex.printStackTrace();
           logger.error("getValueList error:" + ex.getMessage());
       }
       finally {
       try {
          // The connection is closed on every path, and a failure while closing is ignored.
          if (conn != null) conn.close();
       }
      catch (Exception ex) {
      }
   }
       return ret;
   }

    /**
     * 通过HttpResponse向客户端输出反馈消息。
     * @param txtString - 要发送的信息。
     * @param response - HttpServletResponse对象。
     */
    public void buildTxtResponse(HttpServletResponse response, String txtString)
    {
        try
        {
            PrintWriter out = response.getWriter();
            response.setContentType("text/html");
            out.print(txtString);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            logger.error("buildTxtResponse error:" + ex.getMessage());
        }
    }    

    /**
     * 通过HttpResponse向客户端输出反馈消息。
     * @param strs - 要发送的信息, 每项为[id, value]。
     * @param response - HttpServletResponse对象。
     */
    public void buildTxtResponse(HttpServletResponse response, String[][] strs)
    {
        try
        {
            String txtString = "";
            PrintWriter out = response.getWriter();
            response.setContentType("text/html");
            if(strs != null) {
                for(int i=0; i<strs.length; i++) {
                    // Items are prepended, so the output order is reversed. Example: [[1,a],[2,b]]
                    // gives "2=b,1=a,". A null array writes an empty body.
                    txtString = strs[i][0] + "=" + strs[i][1] + "," + txtString;
                }
            }
            out.print(txtString);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            logger.error("buildTxtResponse error:" + ex.getMessage());
        }
    }    

    /**
     * 添加bank到hashtable.
     * @param bankId bank主键
     * @param bankName bank名称
     */
    public static void addBank(String bankId, String bankName) {
    	// A repeated id replaces the earlier name. Hashtable throws NullPointerException for a
    	// null id or name.
    	htBanks.put(bankId, bankName);
    }

    /**
     * 获取bank名称.
     * @return bank名称
     */
    public static String getBank(String bankId) {
    	// Returns null when the id was never loaded.
    	return (String)htBanks.get(bankId);
    }

}// end class DataQueryAction
