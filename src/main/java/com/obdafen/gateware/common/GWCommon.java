/*
 * Static helpers shared by the gateway's transaction flow: return-code checks against constant
 * arrays, fixed-width field packing and unpacking for byte messages, HTTP posting to a peer either
 * synchronously or through an auto-submitting browser form, and writing return codes into task
 * messages. The only mutable state in the class is the bank-name cache used by updateTaskMsgData.
 * responseToClient ties several of these helpers together. It sets the response code on the
 * order's response message, renders that message to a query string, and hands the string to
 * asynPostTrans.
 */
package com.obdafen.gateware.common;

import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.config.flow.GWMsgCode;
import com.obdafen.gateware.db.T_JournalInfo;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.gateware.service.queue.GwPendingOrder;
import com.obdafen.gateware.service.task.TaskMessage;
import com.obdafen.gateware.service.task.http.HttpTaskImpl;
import com.obdafen.util.Charset;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.VoHelper;
import com.epay.client.data.PayData;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

public class GWCommon {
	private static Logger logger=Logger.getLogger("GWCommon");
	
	/**
	 * Linear search using equals. A null array gives false, and str may be null, but a null
	 * element in the array throws.
	 */
	public static boolean isStrInArray(String[] array, String str) {
		if (array == null)
			return false;
		for (int i=0; i<array.length; i++) {
			if (array[i].equals(str)) 
				return true;
		}
		return false;
	}
	/**
	 * Runs the same search as isStrInArray but returns the first matching position, or -1 when str
	 * is absent or the array is null.
	 */
	public static int getStrIdxInArray(String[] array, String str) {
		if (array == null)
			return -1;
		for (int i=0; i<array.length; i++) {
			if (array[i].equals(str)) 
				return i;
		}
		return -1;
	}
	
	/**
	 * The return checks below differ only in which constant code list they search.
	 */
	public static boolean isSuccMCReturn(String retCode) {
		return  isStrInArray(GWConstant.C_MCTRAN_SUCC,retCode);
	}
	
	public static boolean isSuccGWReturn(String retCode) {
		return  isStrInArray(GWConstant.C_GATEWAY_SUCC,retCode);
	}	
	
	public static boolean isMCInfoReturn(String retCode) {
		return  isStrInArray(GWConstant.C_INFORETURNCODE,retCode);
	}	
	
	public static boolean isSuccMYReturn(String retCode) {
		return  isStrInArray(GWConstant.C_GATEWARE_SUCC,retCode);
	}	
	
	public static boolean isTimeoutMCReturn(String retCode) {
		return  isStrInArray(GWConstant.C_MCCD_TIMEOUT,retCode);
	}	
	
	/**
	 * Gives the position in C_PGROUTES, which getPGRouteOrgCode then uses as an index into the
	 * parallel C_PGROUTEORGCODES array.
	 */
	public static int getPGRouteIdsIdx(String routeId) {
		return  getStrIdxInArray(GWConstant.C_PGROUTES,routeId);
	}		
	
	public static String getPGRouteOrgCode(int index) {
		if (GWConstant.C_PGROUTEORGCODES !=null) {
			// An index of -1 from a missing route, or one past the end of the array, falls through
			// to the empty string.
			if (index > -1 && index < GWConstant.C_PGROUTEORGCODES.length) 
				return GWConstant.C_PGROUTEORGCODES[index];
		}		
		return "";
	}
	
	/**
	 * Caches property lookups keyed by bank-code property name; Hashtable methods are
	 * synchronized, so concurrent callers can share it.
	 */
	private static Hashtable htBankCodes = new Hashtable();

	/**
	 * Adds a display bank name to datamap, using the bank code found under a channel-specific key.
	 * Channel "M" reads the MC bank-code key; any other channel reads the GW key.
	 */
	public static void updateTaskMsgData(String channel,Map datamap) {
		// A non-null view name that is already present is left untouched.
		if (datamap.containsKey(GWConstant.C_MSG_CFG_VIEWBANKNAME) &&
				datamap.get(GWConstant.C_MSG_CFG_VIEWBANKNAME) != null)
			return;
		String bankcodeKey = "";
		if ("M".equals(channel))
			bankcodeKey = GWConstant.C_MSG_CFG_MCBANKCODE;
		else
			bankcodeKey = GWConstant.C_MSG_CFG_GWBANKCODE;
		
		logger.debug("bankcodeKey["+bankcodeKey+"]");
		if (datamap.containsKey(bankcodeKey)) {
			String bankcode = (String)datamap.get(bankcodeKey);
			logger.debug("bankcode["+bankcode+"]");
			// A blank bank code adds nothing to the map.
			if (bankcode !=null && !"".equals(bankcode.trim())) {
				String key = GWConstant.C_MSG_CFG_BANKCODELP+bankcode;
				String bankname = (String)htBankCodes.get(key);
				// A missing property is cached as the empty string, so later calls for the same
				// code skip PropertiesUtil.
				if (bankname == null) {
					bankname = PropertiesUtil.getString(key,"");
					htBankCodes.put(key,bankname);
				}
				logger.debug("bankcode["+bankcode+"],bankname["
						+bankname+"]");
				datamap.put(
						GWConstant.C_MSG_CFG_VIEWBANKNAME,
						bankname);
			}
		}
	}
	
	/**
	 * Deletes every occurrence of each string in C_CHAR_REMOVE, applied in array order. A null
	 * list returns src unchanged.
	 */
	public static String removeSpecialChar(String src) {
		String ret = src;
		String[] chars = GWConstant.C_CHAR_REMOVE;
		if (chars !=null) {
			for (int i=0; i<chars.length; i++) {
				ret = UT.strReplace(ret,chars[i],"");
			}
			return ret;
		} else
			return ret;
	}

	/**
	 * Codes 0, 2 and 3 have names of their own; 1 and any other value yield onCancel.
	 */
	public static String getViewEventType(int etcode) {
		String ret = "";
		switch(etcode){
			case 0:ret="onLoad";break;
			case 3:ret="onUnLoad";break;
			case 2:ret="onSubmit";break;
			default:ret="onCancel";
		}
		return ret;
	}	
	
	/**
	 * Compiles the shared import script followed by strScript into a reusable Rhino Script. Enter
	 * and exit are paired in finally, so the thread's Context is released even if compilation
	 * fails. Line numbering starts at 1 on the import text, so errors in strScript report lines
	 * shifted by the import's line count.
	 */
	public static Script getScript(String scriptName,String strScript) {
		Context ctx=Context.enter();
		try {
			logger.debug("script name["+scriptName+"]");
			return ctx.compileString(GWLogic.getScriptImport()+"\n"+strScript,scriptName,1,null);
		} finally {
			Context.exit();
		}
	}	

	/**
	 * Joins the merchant id, then UT.getSysDate(), then the next serial left-padded to six digits;
	 * a serial of 42 gives a suffix of 000042.
	 */
	public static String getPaySeqNo(String merchantId) {
		return merchantId+UT.getSysDate()+UT.formatInt("%06d",UT.getSerial());
	}
	
	// Four ASCII digits of len, left-padded with '0'
	public static byte[] getLengthBytes(int len) {
		byte[] b = new byte[4];
		byte[] digits = String.valueOf(len).getBytes();
		int j = 1;
		// Fills b from the right while taking characters from the end of the text: len 57 gives
		// "57", so b becomes '0','0','5','7'. Text longer than four characters keeps only its last
		// four, and a minus sign is kept, so -5 gives "00-5".
		for (int i=3; i>=0; i--) {
			if (digits.length >= j)
				b[i] = digits[digits.length-j];
			else
				b[i] = 0x30;
			j++;
		}		
		return b;
	}	
	
	/**
	 * Pads src with paddingChar up to length, appending for "right" and prepending for any other
	 * align. A src of length or longer is cut to its first length characters. For example, "7",
	 * left, "0", 3 gives "007".
	 */
	public static String getPaddingStr(String src,String paddingAlign,String paddingChar,int length) {
		String ret = "";
		int pl = length - src.length();
		if (pl <=0)
			return src.substring(0,length);
		ret = src;
		if ("right".equals(paddingAlign)) {
			for (int i=0; i<pl; i++)
				ret = ret+paddingChar;
			return ret;
		}
		for (int i=0; i<pl; i++)
			ret = paddingChar + ret;		
		return ret;
	}

	/**
	 * Byte version of getPaddingStr, except that a src which already fills length is returned as
	 * is rather than cut.
	 */
	public static byte[] getPaddingBytes(byte[] src,String paddingAlign, int paddingChar, int length) {
		int pl = length - src.length;
		if (pl <=0)
			return src;
		byte[] ret = new byte[length];
		if ("right".equals(paddingAlign)) {
			for (int i=0; i<src.length; i++)
				ret[i] = src[i];
			for (int i=src.length; i<src.length+pl; i++)
				ret[i] = (byte)paddingChar;
			return ret;
		}
		// Left align puts pl pad bytes first, then copies src shifted by pl.
		for (int i=0; i<pl; i++)
			ret[i] = (byte)paddingChar;
		for (int i=pl; i<pl+src.length; i++)
			ret[i] = src[i-pl];
		return ret;
	}	
	
	// With varlen > 0 the field length is read from the first varlen bytes at fromIndex
	public static String getStrFromBytes(byte[] src,int fromIndex,int toIndex, int varlen,boolean isHex) {
		int flen = 0;
		String ret;
		if (varlen > 0) {
			byte[] lenBytes = new byte[varlen];
			for (int i=0; i<varlen; i++) {
				lenBytes[i] = src[i+fromIndex];
			}
			// The length prefix is ASCII digits trimmed of spaces. With varlen 2 and the bytes
			// "05HELLO" at fromIndex 0, flen is 5 and the field is read from index 2 to 6; toIndex
			// is ignored in this case.
			flen = Integer.parseInt(new String(lenBytes).trim());
		} else
			flen = toIndex-fromIndex;
		byte[] field = new byte[flen];
		int j=0;
		for (int i=fromIndex+varlen; i<flen+varlen+fromIndex; i++,j++) {
			// Positions beyond the end of src are filled with spaces rather than throwing.
			if (i >= src.length)
				field[j] = 0x20;
			else
				field[j] = src[i];
		}		
		// Text fields turn NUL bytes into spaces and are decoded with the platform charset. Hex
		// fields return the raw bytes as a hex string.
		if (!isHex) {
			for (int i=0; i<field.length; i++) {
				if (field[i] == 0x00)
					field[i] = 0x20;
			}
			ret = new String(field);
		} else
			ret = Charset.bytesToHex(field);
		return ret;
	}		
	
	/**
	 * Posts msgStr to postURL and returns the whole response body as text. The timeouts set here
	 * are JVM-wide default properties, read from http_timeout with a 50000 fallback, so they also
	 * reach other connections opened without explicit timeouts.
	 */
	public static String syncPostTrans(String msgStr,String postURL) throws IOException {	
		System.setProperty("sun.net.client.defaultConnectTimeout",PropertiesUtil.getString("http_timeout","50000"));
		System.setProperty("sun.net.client.defaultReadTimeout",PropertiesUtil.getString("http_timeout","50000"));
		
		String ret = "";
		logger.debug("the postURL is : " + postURL);
		URL gwURL = new URL(postURL);
	
		HttpURLConnection gwConn = (HttpURLConnection)gwURL.openConnection();
	
		gwConn.setDoOutput(true);
		gwConn.setDoInput(true);
		gwConn.setRequestMethod("POST");
	
		PrintStream out = null;
		
		try{
			out = new PrintStream(gwConn.getOutputStream());
		} catch(Exception e) {
			System.out.println(e.getMessage());
			throw e;
		}
		logger.debug("msgStr["+msgStr.length()+"]:"+msgStr);
		// PrintStream encodes msgStr with the platform default charset.
		out.print(msgStr);
		out.flush();
		out.close();
	
		try {
			DataInputStream dis = new DataInputStream(gwConn.getInputStream());
			InputStreamReader isr = new InputStreamReader(dis);
			BufferedReader reader = new BufferedReader(isr);
			int c = 0;
			// The body is read one character at a time until end of stream, decoded with the
			// platform default charset.
			while ((c = reader.read()) != -1) {
				char x = (char) c;
				ret = ret + x;
			}
			if (ret != null)
				logger.debug("sync resp:"+ret.length());
			else
				logger.debug("sync resp: null.");
			reader.close();
		
			isr.close();
			dis.close();
		} finally {
			// Also on an error status or a read timeout, which throw before the closes above.
			gwConn.disconnect();
		}
		logger.debug("sync resp:["+ret+"]");
		return ret;
	}	
	
	/**
	 * Escapes the five HTML-special characters for use inside double-quoted attributes. & is
	 * replaced first so the entities added afterwards are not escaped again, and a null input
	 * becomes the text "null".
	 */
	private static String escapeHtml(String s) {
		return String.valueOf(s).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;")
				.replace("\"","&quot;").replace("'","&#39;");
	}
	
	/**
	 * Writes a page that auto-submits a hidden POST form to postURL, turning each name=value pair
	 * of queryString into a hidden field so the browser carries the data on. Any failure,
	 * including getting the writer, is logged and rethrown as GWException E028.
	 */
	public static void asynPostTrans(HttpServletResponse response,String queryString,String postURL) throws GWException {
		try {
			StringBuffer html = new StringBuffer();
			html.append("<html><body onload=\"javascript: document.eservice.submit();\" bgcolor=\"#FFFFFF\">");
			html.append("<p>系统正在处理您的请求, 请稍候... ...</p>");
			html.append("<form name=\"eservice\" action=\""+escapeHtml(postURL)+"\" method=\"post\">");			
			String[] retdatas = UT.strSplit(queryString.trim(),"&");
			if (retdatas != null) {
				for (int i=0; i<retdatas.length;i++) {
					// Pairs with an empty value are dropped, and so is any piece that does not
					// split into exactly two parts.
					if (retdatas[i].endsWith("=")) 
						continue;
					String[] item = UT.strSplit(retdatas[i],"=");
					if (item !=null && item.length == 2) {
		        		html.append("<input type=\"hidden\" name=\""+escapeHtml(item[0])+"\" "+
		        				"value=\""+escapeHtml(item[1])+"\">");
					}						
				}
			}
			html.append("</form></body></html>");
	        response.setContentType("text/html; charset=GB2312");
	        PrintWriter pw = response.getWriter();
	        pw.println(html.toString());
	        pw.flush();
            pw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("asynPostTrans error:"+ex.getMessage());
			throw new GWException("E028");
		}		
	}
	
	/**
	 * Builds the same auto-submit page, but with exactly two fields: Version, set from
	 * C_PGVERSION, and one field named by the caller.
	 */
	public static void asynPostTrans(HttpServletResponse response,String elemName, String elemValue, String postURL) throws GWException {
		try {
			logger.debug("发送请求交易到["+postURL+"]");
			StringBuffer html = new StringBuffer();
			html.append("<html><body onload=\"javascript: document.eservice.submit();\" bgcolor=\"#FFFFFF\">");
			html.append("<p>系统正在处理您的请求, 请稍候... ...</p>");
			html.append("<form name=\"eservice\" action=\""+escapeHtml(postURL)+"\" method=\"post\">");			
	        html.append("<input type=\"hidden\" name=\"Version\" value=\""+GWConstant.C_PGVERSION+"\">");
	        html.append("<input type=\"hidden\" name=\""+escapeHtml(elemName)+"\" "+
	        				"value=\""+escapeHtml(elemValue)+"\">");        		
			html.append("</form></body></html>");
	        response.setContentType("text/html; charset=GB2312");
	        PrintWriter pw = response.getWriter();
	        pw.println(html.toString());
	        pw.flush();
            pw.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("asynPostTrans error:"+ex.getMessage());
			throw new GWException("E028");
		}		
	}	
	
	/**
	 * The response code is status prefixed with "P", and its text comes from GWMsgCode. A null
	 * message skips the update after the lookup.
	 */
	public static void updateRespInfo(TaskMessage respTaskMsg, String status) {
		String code = "P"+status;
		String info = GWMsgCode.getMsgInfo(code);
		if (respTaskMsg != null) {
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETCODE,code);
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETMSG,info);
		}
	}	
	
	/**
	 * Works as updateRespInfo does, but the text is built by GWMsgCode.getUpdateMsgInfo from the
	 * code and the peer's gwInfo.
	 */
	public static void updateRespInfoWithGWRespMsg(TaskMessage respTaskMsg, String status, String gwInfo) {
		String code = "P"+status;
		String info = GWMsgCode.getUpdateMsgInfo(code,gwInfo); 
		if (respTaskMsg != null) {
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETCODE,code);
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETMSG,info);
		}
	}	
	
	/**
	 * Takes a full code, with no "P" prefix added.
	 */
	public static void updateRespInfoEx(TaskMessage respTaskMsg, String code) {
		String info = GWMsgCode.getMsgInfo(code);
		if (respTaskMsg != null) {
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETCODE,code);
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETMSG,info);
		}		
	}	
	
	/**
	 * Stores the caller's code and text without any lookup.
	 */
	public static void updateRespInfoEx(TaskMessage respTaskMsg, String code, String info) {
		if (respTaskMsg != null) {
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETCODE,code);
			respTaskMsg.addData(GWConstant.C_GATEWARE_RETMSG,info);
		}		
	}	
	
	/**
	 * Sets the status and writes the journal through VoHelper.update at once. journal must not be
	 * null, since its sequence number is logged first.
	 */
	public static void updateJournalTransStatus(T_JournalInfo journal, String status) {
		logger.debug("交易["+journal.getSequenceNo()+"]状态=["+status+"]");
		journal.setTransStatus(status);
		VoHelper.update(journal);
	}	
	
	/**
	 * Copies every non-empty PayData entry into reqMsg under the same name. Values named
	 * PRIVATEDATA or MEMO, in any letter case, are stored hex-decoded. A null argument does
	 * nothing.
	 */
	public static void updateTaskMsgByPayData(PayData payData, TaskMessage reqMsg) {	
		if (reqMsg==null || payData==null)
			return;

		Hashtable htPayData = payData.getDatas();		
		String[] dataNames = UT.getHashNames(htPayData);		
		for (int i=0; i<dataNames.length; i++) {
			String dataValue = (String)htPayData.get(dataNames[i]);
			logger.debug("gwdata["+dataNames[i]+"]=["+dataValue+"]");
			if (dataValue !=null && !"".equals(dataValue)) {
				if ("PRIVATEDATA".equals(dataNames[i].toUpperCase()) ||
						"MEMO".equals(dataNames[i].toUpperCase())) {
					dataValue = Charset.HexToStr(dataValue);
					logger.debug("HEX["+dataNames[i]+"]=["+dataValue+"]");
				}
				reqMsg.addData(dataNames[i],dataValue);
			}
		}		
	}	
	
	/**
	 * Sends the order's result back through the browser: it fills the response code from status,
	 * renders the response message with the HTTP task, and posts it to the return URL taken from
	 * the request. Nothing is sent without an HTTP task, or when the URL is empty or "null" in any
	 * case. Errors are logged and not thrown.
	 */
	public static void responseToClient(GwPendingOrder order,String status) {
		try {
			HttpTaskImpl httpTask = order.getHttpTask();
			if (httpTask !=null) {
				HttpServletResponse response = httpTask.getResponse();			
				TaskMessage reqmsg = order.getRequestTaskMsg();
				TaskMessage respmsg = order.getResponseTaskMsg();
				GWCommon.updateRespInfo(respmsg,status);
		    	String strdata = httpTask.getResponseString(respmsg);
		    	String mcReturnURL = reqmsg.getData(GWConstant.C_MCDATA_RETURL);
		    	if (mcReturnURL!=null && !"".equals(mcReturnURL) && !"null".equals(mcReturnURL.toLowerCase()))
		    		asynPostTrans(response,strdata,mcReturnURL);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("responseToClient error:"+ex.getMessage());			
		}		
	}	
	
	/**
	 * Compares numeric timestamps, where the window value is today's date followed by
	 * C_DAYWINDOWTIME. Before today's window, datetime counts as over when it is at least 1000000
	 * below the window value. At or after the window, any datetime before it counts as over.
	 * Non-numeric input throws NumberFormatException.
	 */
	public static boolean isOverDayWindowTime(String datetime) {
		String win = UT.getSysDate()+GWConstant.C_DAYWINDOWTIME;
		double dt = Double.parseDouble(datetime);
		double wt = Double.parseDouble(win);
		double nt = Double.parseDouble(UT.getTimeStampEx());
		if (nt < wt) {
			if ((wt - dt) >= 1000000) 
				return true;
			else
				return false;
		} else {
			if (dt < wt)
				return true;
			else
				return false;
		}
	}	
	
	public static String getIPString(String ipaddr) {
		String ip = ipaddr;
		if (ip.indexOf("/") > -1)
			ip = ip.substring(ip.indexOf("/")+1);
		if (ip.indexOf(":") > -1)
			ip = ip.substring(0,ip.indexOf(":"));		
		return ip;
	}	
	
	
	/**
	 * Prints getIPString's result for a sample address string.
	 */
	public static void main(String[] s) {
		System.out.println(getIPString("/203.0.113.2:234"));
	}
}
