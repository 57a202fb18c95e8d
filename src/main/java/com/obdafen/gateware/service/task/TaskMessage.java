/*
 * Holds one gateway transaction message: header fields (version, terminal, session, channels,
 * merchant, transaction code), routing fields (type, node, view, event, async and return flags)
 * and a map of named string data items. The two-argument constructor fills an instance from either
 * an XML document or an &-separated key=value line, and fails with E_PARSE_MSG_FAIL on any
 * problem. toXml and toText write the same fields back out in those two forms. The Assign methods
 * copy header, body or data from another message into this one. The data map starts null and
 * addData creates it on first use, so every reader checks for null first.
 */
package com.obdafen.gateware.service.task;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.TextUtil;
import com.obdafen.util.UT;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class TaskMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(TaskMessage.class);
	// 版本号
	private int version = 0;
	// 终端号
	private String terminal = "";
	// 终端类型
	private String termtype = "";
	
	private String sessionId = "";
	// 渠道号
	private String channel = "";
	
	private String userchannel="";
	
	public String getUserChannel(){
		return this.userchannel;
	}
	
	public void setUserChannel(String userChannel){
		this.userchannel=userChannel;
	}
	
	// 商户号
	private String merchantId = "";
	// 交易码
	private String txcode = "";
	// 执行类型
	private String trantype = "";
	
	private String sponsorremark="";
	
	public String getSponsorremark() {
		return sponsorremark;
	}

	public void setSponsorremark(String sponsorremark) {
		this.sponsorremark = sponsorremark;
	}

	// 执行节点
	private String nodeName = "";
	// 看面名称
	private String viewName = "";
	// 隐藏字段
	private String eventName = "";
	// 是否异步
	private boolean isAsync = false;
	// 同步是否需要返回
	private boolean isReturn = false;
	// 交易数据
	private Map datasMap = null;

	public TaskMessage() {
	}

	public static void main(String[] args){
		String u="";
		if (TextUtil.stringSet(u) && GWConstant.C_USERCHANNEL_Need2TranslatePIN.indexOf(u)>-1)
			System.out.println("yes");
		else
			System.out.println("no");
	}
	
	/**
	 * True only when userchannel is set according to TextUtil.stringSet and indexOf finds it in
	 * C_USERCHANNEL_Need2TranslatePIN.
	 */
	public boolean need2TranslatePIN() {
		if (TextUtil.stringSet(userchannel) && GWConstant.C_USERCHANNEL_Need2TranslatePIN.indexOf(userchannel)>-1 )
			return true;
		else
			return false;
	}

	// 报文解析
	public TaskMessage(String msgstr, boolean isXml) throws GWException {
		// The caller's flag picks the parser, not the content; fields absent from the message keep
		// their defaults.
		if (isXml) {
			this.parseXml(msgstr);
		} else {
			this.parseTxt(msgstr);
		}
	}

	/**
	 * Copies the header fields plus merchantId and txcode, which the XML form keeps on the tran
	 * element; routing fields, the async and return flags and the data are not copied.
	 */
	public void AssignHeader(TaskMessage taskMsg) {
		version = taskMsg.getVersion();
		terminal = taskMsg.getTerminal();
		termtype = taskMsg.getTermtype();
		sessionId = taskMsg.getSessionId();
		channel = taskMsg.getChannel();
		merchantId = taskMsg.getMerchantId();
		txcode = taskMsg.getTxcode();
		sponsorremark = taskMsg.getSponsorremark();
		userchannel=taskMsg.getUserChannel();
		return;
	}

	/**
	 * Does nothing when taskMsg has no data, so this message keeps its own items in that case.
	 */
	public void AssignData(TaskMessage taskMsg) {
		if (taskMsg.getDataSize() > 0) {
			// The map is reset before copying, so items this message had that taskMsg lacks are
			// dropped.
			datasMap = new HashMap();
			String[] keys = taskMsg.getDataIds();
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					this.addData(keys[i], taskMsg.getData(keys[i]));
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Copies the routing fields and, like AssignData, the data; isAsync and isReturn are not
	 * copied and must be set separately if needed.
	 */
	public void AssignBody(TaskMessage taskMsg) {
		trantype = taskMsg.getTrantype();
		nodeName = taskMsg.getNodeName();
		viewName = taskMsg.getViewName();
		eventName = taskMsg.getEventName();
		if (taskMsg.getDataSize() > 0) {
			datasMap = new HashMap();
			String[] keys = taskMsg.getDataIds();
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					this.addData(keys[i], taskMsg.getData(keys[i]));
				}
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Each non-blank &-separated token must split on '=' into exactly two parts or the message is
	 * rejected. Known keys fill their fields, keys starting with the data prefix become data
	 * items, and any other key is ignored.
	 */
	private void parseTxt(String msgstr) throws GWException {
		try {
			logger.debug("msgstr[" + msgstr + "]");
			StringTokenizer st = new StringTokenizer(msgstr, "&");
			if (st != null) {
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					// Blank tokens are skipped, which covers the trailing newline toText writes
					// after its last '&'.
					if (token != null && !"".equals(token.trim())) {
						String[] pair = UT.strSplitEx(token, "=");
						if (pair != null && pair.length == 2) {
							if (GWConstant.C_MSG_VER.equals(pair[0])) {
								// A non-numeric version throws NumberFormatException, which the
								// catch below turns into E_PARSE_MSG_FAIL.
								version = Integer.parseInt(pair[1]);
							} else if (GWConstant.C_MSG_TERM.equals(pair[0])) {
								terminal = pair[1];
							} else if (GWConstant.C_MSG_TERMTYPE.equals(pair[0])) {
								termtype = pair[1];
							} else if (GWConstant.C_MSG_SESSIONID.equals(pair[0])) {
								sessionId = pair[1];
							} else if (GWConstant.C_MSG_CHANNEL.equals(pair[0])) {
								channel =  pair[1];
							} else if (GWConstant.C_MSG_MERCHANTID.equals(pair[0])) {
								merchantId = pair[1];
							} else if (GWConstant.C_MSG_TXCODE.equals(pair[0])) {
								txcode = pair[1];
							} else if ("uchannel".equals(pair[0])) {
								userchannel=pair[1];
							} else if (GWConstant.C_MSG_SPONSORREMARK.equals(pair[0])) {
								sponsorremark=pair[1];
							} else if (GWConstant.C_MSG_TRANTYPE.equals(pair[0])) {
								trantype = pair[1];
							} else if (GWConstant.C_MSG_NODE.equals(pair[0])) {
								nodeName = pair[1];
							} else if (GWConstant.C_MSG_VIEW.equals(pair[0])) {
								viewName = pair[1];
							} else if (GWConstant.C_MSG_EVENT.equals(pair[0])) {
								eventName = pair[1];
							} else if (GWConstant.C_MSG_ISASYN.equals(pair[0])) {
								// Only the exact value Y sets the flag; y, N or anything else
								// clears it.
								isAsync = ("Y".equals(pair[1])) ? true : false;
							} else if (GWConstant.C_MSG_ISRETURN.equals(pair[0])) {
								isReturn = ("Y".equals(pair[1])) ? true : false;
							} else if (pair[0].startsWith(GWConstant.C_MSG_DATAPREFIX)) {
								// The data id is the second '_'-separated part of the key; any
								// exception here is caught below and reported as E_PARSE_MSG_FAIL.
								String[] keyParts = UT.strSplitEx(pair[0], "_");
								addData(keyParts[1], pair[1]);								
							}
						} else {
							// This exception is caught by the catch below and replaced by a new
							// one with the same code.
							throw new GWException(GWErrorCode.E_PARSE_MSG_FAIL);
						}
					}
				}
			}
			
		} catch (Exception ex) {
			// Every failure ends as E_PARSE_MSG_FAIL, so callers cannot tell a bad token from a
			// bad number.
			ex.printStackTrace();
			logger.error("parseTxt error:" + ex.getMessage());
			throw new GWException(GWErrorCode.E_PARSE_MSG_FAIL);
		}
	}

	/**
	 * Takes the first header and first tran element found anywhere in the tree and reads fields
	 * from their attributes. Each data element becomes one data item built from its id and value
	 * attributes.
	 */
	private void parseXml(String reqXml) throws GWException {
		try {
			StringReader sr = new StringReader(reqXml);
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Also keeps the parser from loading an external DTD.
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(sr);
			Node hnode = document.selectSingleNode("//header");
			Node tnode = document.selectSingleNode("//tran");
			List datalist = document.selectNodes("//data");
			// A missing header or tran element rejects the message; an empty data list is
			// accepted.
			if (hnode == null || tnode == null || datalist == null) {
				throw new GWException(GWErrorCode.E_PARSE_MSG_FAIL);
			}

			// valueOf gives an empty string for a missing attribute, so an absent or non-numeric
			// ver rejects the message, while other missing attributes just become empty strings.
			this.setVersion(Integer.parseInt(hnode.valueOf("@ver")));
			this.setTerminal(hnode.valueOf("@term"));
			this.setTermtype(hnode.valueOf("@termtype"));
			this.setSessionId(hnode.valueOf("@sid"));
			this.setChannel(hnode.valueOf("@channel"));
			this.setUserChannel(hnode.valueOf("@uchannel"));
			this.setSponsorremark(hnode.valueOf("@srmk"));
			
			this.setMerchantId(tnode.valueOf("@merchantId"));
			this.setTxcode(tnode.valueOf("@txcode"));
			this.setTrantype(tnode.valueOf("@type"));
			this.setNodeName(tnode.valueOf("@node"));
			this.setViewName(tnode.valueOf("@view"));
			this.setEventName(tnode.valueOf("@event"));
			this.setAsync("Y".equals(tnode.valueOf("@isasyn")));
			this.setReturn("Y".equals(tnode.valueOf("@isreturn")));

			Iterator iter = datalist.iterator();
			while (iter.hasNext()) {
				Node dnode = (Node) iter.next();
				// A repeated id overwrites the earlier value, so the last data element with that
				// id wins.
				addData(dnode.valueOf("@id"), dnode.valueOf("@value"));

			}

		} catch (Exception ex) {
			logger.error("parse request xml fail: E002");
			ex.printStackTrace();
			logger.error("parseXml error:" + ex.getMessage());
			throw new GWException(GWErrorCode.E_PARSE_MSG_FAIL);
		}
	}

	/**
	 * Uses HashMap.put, so a repeated id replaces its value; values are logged only when
	 * C_DEBUG_DATA is on.
	 */
	public void addData(String dataId, String dataValue) {
		if (null == datasMap) {
			datasMap = new HashMap();
		}
		if (GWConstant.C_DEBUG_DATA)
			logger.debug("dataId=[" + dataId + "], dataValue=["+ dataValue + "]");
			
		datasMap.put(dataId, dataValue);

	}

	/**
	 * AssignData and AssignBody stop without copying when this returns null.
	 */
	public String[] getDataIds() {
		return UT.getHashNames(datasMap);
	}
	
	public int getDataSize() {
		if (datasMap == null) {
			return 0;
		} else {
			return datasMap.size();
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Returns an empty string when no data was ever added, but null when data exists and the id is
	 * absent, so callers must handle both.
	 */
	public String getData(String dataId) {
		if(datasMap == null) {
			return "";
		} else {
			return (String) datasMap.get(dataId);
		}
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getTermtype() {
		return termtype;
	}

	public void setTermtype(String termtype) {
		this.termtype = termtype;
	}

	public String getTrantype() {
		return trantype;
	}

	public void setTrantype(String trantype) {
		this.trantype = trantype;
	}

	public String getTxcode() {
		return txcode;
	}

	public void setTxcode(String txcode) {
		this.txcode = txcode;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public boolean isAsync() {
		return isAsync;
	}

	public void setAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}

	public boolean isReturn() {
		return isReturn;
	}

	public void setReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}

	/**
	 * Built by string concatenation, with every attribute value passed through escapeAttr.
	 * parseXml reads attributes by literal names such as term and sid, so the C_MSG_ constants
	 * used here must hold those names for the output to parse back. Data elements follow HashMap
	 * order, which is unspecified.
	 */
	public String toXml() {
		String ret = "<?xml version=\"1.0\" encoding=\"GBK\"?><msg>";

		ret += "<header ver=\"" + version + "\" "
				+ GWConstant.C_MSG_TERM + "=\"" + escapeAttr(terminal) + "\" "
				+ GWConstant.C_MSG_TERMTYPE + "=\"" + escapeAttr(termtype) + "\" "
				+ GWConstant.C_MSG_SESSIONID + "=\"" + escapeAttr(sessionId) + "\" "
				
				+ "uchannel" + "=\"" + escapeAttr(userchannel) + "\" "
						
				+ GWConstant.C_MSG_SPONSORREMARK + "=\"" + escapeAttr(sponsorremark) + "\" "

				+ GWConstant.C_MSG_CHANNEL + "=\"" + escapeAttr(channel) + "\"/>";

		ret += "<tran " + GWConstant.C_MSG_MERCHANTID + "=\"" + escapeAttr(merchantId) + "\" "
				+ GWConstant.C_MSG_TXCODE + "=\"" + escapeAttr(txcode) + "\" "
				+ GWConstant.C_MSG_TRANTYPE + "=\"" + escapeAttr(trantype) + "\" "
				+ GWConstant.C_MSG_NODE + "=\"" + escapeAttr(nodeName) + "\" "
				+ GWConstant.C_MSG_VIEW + "=\"" + escapeAttr(viewName) + "\" "
				+ GWConstant.C_MSG_EVENT + "=\"" + escapeAttr(eventName) + "\" "
				+ GWConstant.C_MSG_ISASYN + "=\""
				+ (isAsync ? "Y" : "N") + "\" "
				+ GWConstant.C_MSG_ISRETURN + "=\""
				+ (isReturn ? "Y" : "N") + "\"/>";

		String dataText = "";
		if (datasMap != null) {
			Iterator iter = datasMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = (String) datasMap.get(key);
				dataText += "<data id=\"" + escapeAttr(key) + "\" value=\"" + escapeAttr(value) + "\"/>";
			}
		}

		ret += dataText + "</msg>";

		return ret;
	}

	/**
	 * Replaces the five XML special characters with entities, so a"b<c becomes a&quot;b&lt;c; null
	 * returns null, which concatenation writes as the text null.
	 */
	private static String escapeAttr(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the line form read by parseTxt: fixed pairs, then one prefixed pair per data item,
	 * each ending in '&', then a newline. Values are written as they are, so they must not contain
	 * '&' or '=' to be read back.
	 */
	public String toText() {
    	logger.info("into toText(), userchannel:["+userchannel+"]");
		
		String ret = GWConstant.C_MSG_VER + "=" + version + "&"
				+ GWConstant.C_MSG_TERM + "=" + terminal + "&"
				+ GWConstant.C_MSG_TERMTYPE + "=" + termtype + "&"
				+ GWConstant.C_MSG_SESSIONID + "=" + sessionId + "&"

				+ GWConstant.C_MSG_CHANNEL + "=" + channel + "&"
				+ "uchannel" + "=" +  userchannel + "&"
				
				+ GWConstant.C_MSG_SPONSORREMARK + "=" +  sponsorremark + "&"
				
				
				+ GWConstant.C_MSG_MERCHANTID + "=" + merchantId + "&"
				+ GWConstant.C_MSG_TXCODE + "=" + txcode + "&"
				+ GWConstant.C_MSG_TRANTYPE + "=" + trantype + "&"
				+ GWConstant.C_MSG_NODE + "=" + nodeName + "&"
				+ GWConstant.C_MSG_VIEW + "=" + viewName + "&"
				+ GWConstant.C_MSG_EVENT + "=" + eventName + "&"
				+ GWConstant.C_MSG_ISASYN + "=" 
				+ (isAsync ? "Y" : "N") + "&" 
				+ GWConstant.C_MSG_ISRETURN + "=" 
				+ (isReturn ? "Y" : "N");

		String dataText = "";
		if(datasMap != null){
			
			// The live map goes to updateTaskMsgData with the channel before it is read, so
			// whatever that call leaves in the map is what gets written.
			GWCommon.updateTaskMsgData(channel, datasMap);
			
			Iterator iter = datasMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				String value = (String) datasMap.get(key);
				// Ids equal to a header, routing, return code or message key, or one of the three
				// TASKMSG_FIELD_ keys, are left out of the data section.
				if (GWConstant.C_MSG_TXCODE.equals(key)
						|| GWConstant.C_MSG_VER.equals(key)
						|| GWConstant.C_MSG_TERM.equals(key)
						|| GWConstant.C_MSG_TERMTYPE.equals(key)
						|| GWConstant.C_MSG_SESSIONID.equals(key)
						
						|| "uchannel".equals(key)
						|| GWConstant.C_MSG_SPONSORREMARK.equals(key)
						
						|| GWConstant.C_MSG_CHANNEL.equals(key)
						|| GWConstant.C_MSG_MERCHANTID.equals(key)
						|| GWConstant.C_MSG_TRANTYPE.equals(key)
						|| GWConstant.C_MSG_NODE.equals(key)
						|| GWConstant.C_MSG_VIEW.equals(key)
						|| GWConstant.C_MSG_RETCODE.equals(key)
						|| GWConstant.C_MSG_RETMSG.equals(key)
						|| GWConstant.C_MSG_EVENT.equals(key)
						|| GWConstant.C_MSG_ISASYN.equals(key)
						|| GWConstant.C_MSG_ISRETURN.equals(key)
						|| GWConstant.TASKMSG_FIELD_ESI.equals(key)
						|| GWConstant.TASKMSG_FIELD_EPOSHEADER.equals(key)
						|| GWConstant.TASKMSG_FIELD_TERMID.equals(key)) {
					continue;
				} else {
					// For every terminal type except POS, line breaks are replaced and special
					// characters removed so a value cannot split the line; POS values are only
					// trimmed.
					if (!GWConstant.TERMINAL_TYPE_POS.equals(termtype)) {
						// 去除回车换行字符
						value = UT.replaceCRLF(value, GWConstant.C_CRLF_REPLACE);
						// 去除特殊字符
						value = GWCommon.removeSpecialChar(value);
					}
					dataText += GWConstant.C_MSG_DATAPREFIX + key + "=" + value.trim() + "&";
				}
			}
		}

		// The fixed part ends without '&', so one is added; with no data the line ends in &\n,
		// whose final blank token parseTxt skips.
		ret += ("&" + dataText + "\n");

		logger.info("outto toText(), str:["+ret+"]");		
		return ret;
	}

}
