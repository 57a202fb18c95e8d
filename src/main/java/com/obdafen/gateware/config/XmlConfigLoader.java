/*
 * Reads the gateway's XML configuration files through DOMManager and fills static registries such
 * as GWViewList, GWActionList, GWDataDicts, GWLogic, GWThreadList, the message configs, GWMsgCode,
 * GWClientList and ClientsACLConfig. loadConfig builds each file path from a base directory plus a
 * PropertiesUtil key and runs every loader in a fixed order, and each loader catches its own
 * exceptions and reports success as a boolean. The logic loader first registers the transactions
 * and then parses each one's flow file into start, task, decision, error and end nodes. While
 * those nodes are parsed, their transition targets are collected in a table, and processNodesLink
 * turns that table into previous-node links. The loaders add to the registries rather than replace
 * them, so reloadConfig clears every registry first.
 */
package com.obdafen.gateware.config;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.config.acl.ClientACL;
import com.obdafen.gateware.config.acl.ClientsACLConfig;
import com.obdafen.gateware.config.acl.MerchantTxInfo;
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
import com.obdafen.gateware.config.flow.GWMsgCode;
import com.obdafen.gateware.config.flow.GWNode;
import com.obdafen.gateware.config.flow.GWNodeView;
import com.obdafen.gateware.config.flow.GWStartState;
import com.obdafen.gateware.config.flow.GWTaskNode;
import com.obdafen.gateware.config.flow.GWTransaction;
import com.obdafen.gateware.config.flow.GWTransition;
import com.obdafen.gateware.config.flow.GWViewForm;
import com.obdafen.gateware.config.flow.GWViewList;
import com.obdafen.gateware.config.message.GWClient;
import com.obdafen.gateware.config.message.GWClientList;
import com.obdafen.gateware.config.message.GWMCMessage;
import com.obdafen.gateware.config.message.GWMCMsgConfig;
import com.obdafen.gateware.config.message.GWMessage;
import com.obdafen.gateware.config.message.GWMsgField;
import com.obdafen.gateware.config.message.GWTermMessage;
import com.obdafen.gateware.config.message.GWTermMsgConfig;
import com.obdafen.gateware.config.message.GWTransMsg;
import com.obdafen.gateware.config.message.GWVoiceMsgCfg;
import com.obdafen.gateware.config.thread.GWDaemonThread;
import com.obdafen.gateware.config.thread.GWThreadList;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;
import com.obdafen.util.dommanager.DOMManager;

import java.util.Hashtable;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Script;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no instance state: every method is static and writes into static registry classes, so
 * callers must not run two loads at the same time against the same registries.
 */
public class XmlConfigLoader {
	
    private static Logger logger = Logger.getLogger(XmlConfigLoader.class.getName());
	
    /**
     * Runs all eleven loaders even when an earlier one fails, so each problem is logged in one
     * pass, and then combines their flags. Of the loaders, only loadLogicCfg declares GWException,
     * and its body catches every Exception itself, so nearly all failures arrive here as false
     * flags rather than through the catch block.
     */
    public static boolean loadConfig(String xmlCfgPath) {
        try {
        	logger.info("##########loading view config.");
        	// Views must load before logic, because parseNodeView checks every view a flow node
        	// names against GWViewList and throws E006 when the view is unknown. getScriptString
        	// also reads the script path that the view config sets.
        	boolean isViewOK = XmlConfigLoader.loadViewCfg(xmlCfgPath+PropertiesUtil.getString("ViewXml"));
        	logger.info("##########loading action config.");
            boolean isActionOK = XmlConfigLoader.loadActionCfg(xmlCfgPath+PropertiesUtil.getString("ActionXml"));
            logger.info("##########loading datadict confg.");
            boolean isDictsOK = XmlConfigLoader.loadDictsCfg(xmlCfgPath+PropertiesUtil.getString("DataDictXml"));
            logger.info("##########loading logic config.");
            // Unlike the other loaders, this one receives the directory and the file name
            // separately, because the per-transaction logic files are resolved relative to the
            // same directory; loadTran=true makes it also parse the option block and every
            // transaction's logic file.
            boolean isLogicOK = XmlConfigLoader.loadLogicCfg(xmlCfgPath, PropertiesUtil.getString("LogicXml"), true);
            logger.info("##########loading thread config.");
            boolean isThreadOK = XmlConfigLoader.LoadThreadCfg(xmlCfgPath+PropertiesUtil.getString("ThreadXml"));
            logger.info("##########loading mc message config.");
            boolean isMCMessageOK = XmlConfigLoader.LoadMCMessageCfg(xmlCfgPath+PropertiesUtil.getString("MCMessageXml"));
            logger.info("##########loading term message config.");
            boolean isTermMessageOK = XmlConfigLoader.LoadTermMessageCfg(xmlCfgPath+PropertiesUtil.getString("TermMessageXml"));
            logger.info("##########loading voice message config.");
            boolean isVoiceMsgOK = XmlConfigLoader.LoadVoiceMsgCfg(xmlCfgPath+PropertiesUtil.getString("VoiceMsgXml"));
            logger.info("##########loading msg codes config.");
            boolean isMsgCodesOK = XmlConfigLoader.LoadMsgCodes(xmlCfgPath+PropertiesUtil.getString("MsgCodesXml"));
            logger.info("##########loading clients config.");
            boolean isClientsOK  = XmlConfigLoader.LoadClientsCfg(xmlCfgPath+PropertiesUtil.getString("ClientsXml"));
            logger.info("##########loading clientacl config.");
            boolean isClientACLOK = XmlConfigLoader.LoadClientACLCfg(xmlCfgPath+PropertiesUtil.getString("ClientACLXml"));

            // A single false flag fails the whole load, but entries that the other loaders already
            // registered stay in their registries. A later reload therefore has to start from
            // reloadConfig, which clears them first.
            if (isLogicOK && isViewOK && isActionOK && isDictsOK && isThreadOK && isMCMessageOK && isTermMessageOK
            		&& isMsgCodesOK && isClientsOK && isClientACLOK && isVoiceMsgOK) {
                logger.info("load config successful.");
                return true;
            } else {
                logger.info("load config fail.");
                return false;
            }
        } catch (GWException ex) {
            // Logs the code and message carried by GWException instead of a stack trace.
            logger.info("error ocurred while loading config.code["+ex.getErrCode()+"], msg["+ex.getErrMsg()+"]");
            return false;
        }
    }

    /**
     * Clears every registry that loadConfig fills, in the same grouping, before loading again.
     * Without the clear, the add calls in each loader would stack new entries on top of the old
     * ones. The boolean result of loadConfig is discarded, so a failed reload is visible only in
     * the log.
     */
    public static void reloadConfig(String xmlCfgPath) {
        logger.info("##########clearing config.");
    	GWViewList.clear();
    	GWActionList.clear();
    	GWDataDicts.clear();
    	GWLogic.clear();
    	GWThreadList.clear();
    	GWMCMsgConfig.clear();
    	GWTermMsgConfig.clear();
    	GWVoiceMsgCfg.clear();
    	GWMsgCode.clear();
    	GWClientList.clear();
    	ClientsACLConfig.clear();
        logger.info("##########clear config completed.");
        XmlConfigLoader.loadConfig(xmlCfgPath);
    }

    /**
     * Rebuilds a single transaction by txcode from the LogicXml file under xmlCfgPath without
     * touching the others. It relies on the logic path that an earlier full load stored through
     * parseLogicOption.
     */
    public static boolean reloadLogic(String xmlCfgPath, String logicTxCode) {
        try {
        	return XmlConfigLoader.loadTransaction(xmlCfgPath, logicTxCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike loadConfig, this passes xmlCfgPath straight through as the ACL file name, so callers
     * must give the full path of the ACL file. The registry is cleared before parsing, so if
     * parsing fails it keeps only the clients read before the error.
     */
    public static boolean reloadACL(String xmlCfgPath) {
        try {
        	ClientsACLConfig.clear();
            return XmlConfigLoader.LoadClientACLCfg(xmlCfgPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * load socket client ACL config, and check the listener port.
     * @param fileName String config file path
     * @return boolean isSuccess
     */
    public static boolean LoadClientACLCfg(String fileName) {
    	// Each client element carries listener, port and desc attributes. Its rule descendants
    	// name a comma-separated mccode list and a txcode, and their check descendants name the
    	// fields to test. Every mccode in a rule gets its own MerchantTxInfo holding a copy of all
    	// the rule's checks: mccode="A,B" with two checks yields two MerchantTxInfo objects with
    	// two fields each.
    	boolean ret=false;
    	try {
    		Document dom = DOMManager.loadXMLFile(fileName, true);
    		NodeList nodes = dom.getElementsByTagName("client");
    		// A missing client list counts as failure here, while the client and message-code
    		// loaders treat the same case as success.
    		if (nodes==null) return ret;
    		for(int i=0;i<nodes.getLength(); i++) {
                Node node = nodes.item(i);
                Element elem = (Element)node;
                String listener = elem.getAttribute("listener");
                String port = elem.getAttribute("port");
                // The port must be numeric and within 1024 to 65535: "abc" fails the isInt test
                // and "80" fails the range test. Either way the exception aborts the whole file,
                // and any clients that were added before the bad one stay registered.
                if (!UT.isInt(port)) throw new Exception("port must be integer(1024~65535)");
                int portNumber = Integer.parseInt(port);
                if (portNumber<1024 || portNumber>65535) throw new Exception("port must be integer(1024~65535)");
                String desc = elem.getAttribute("desc");
                ClientACL acl = new ClientACL();
                acl.setListener(listener);
                // The port is validated as an int but stored on the ACL in its original string
                // form.
                acl.setPort(port);
                acl.setDesc(desc);
                logger.debug("ClientACL listener["+listener+"],port["+port+"],desc=["+desc+"]");
                // getElementsByTagName searches all descendants, so rules nested at any depth
                // under this client are collected.
                NodeList rnodes = elem.getElementsByTagName("rule");
                for(int x=0; x<rnodes.getLength(); x++) {
                	Element relem = (Element)rnodes.item(x);
                	String strmccodes = relem.getAttribute("mccode");
                	String[] mccodes = UT.strSplit(strmccodes, ",");
                	String txcode = relem.getAttribute("txcode");
                	// The check list is fetched once per rule and reused for every mccode, which
                	// is what gives each merchant code an identical set of field checks.
                	NodeList cnodes = relem.getElementsByTagName("check");
                	for(int j=0; j<mccodes.length; j++) {
                		MerchantTxInfo mti = new MerchantTxInfo();
        				mti.setMccode(mccodes[j]);
        				mti.setTxcode(txcode);
                		for(int k=0; k<cnodes.getLength(); k++) {
                			Element celem = (Element)cnodes.item(k);
                			String fn = celem.getAttribute("name");
                			String fv = celem.getAttribute("value");
                			String expr = celem.getAttribute("expr");
                			// Only the exact value "Y" makes a check a matcher; an absent
                			// attribute or a lowercase "y" both give false.
                			boolean ismatcher = "Y".equals(celem.getAttribute("ismatcher"));
                			mti.addField(fn,fv,expr,ismatcher);
                			logger.debug("  mccode["+mccodes[j]+"],txcode["+txcode+"],"+
                					"fieldname["+fn+"],fieldvalue["+fv+"],"+
                					"expr["+expr+"],ismatcher["+(ismatcher?"Y":"N")+"]");
                		}
                        // Added once per mccode, after all of the rule's checks have been attached
                        // to it.
                        acl.addMcInfo(mti);
                	}
                }
                ClientsACLConfig.addClientACL(acl);
    		}
    		// Set to true only after every client parsed without an exception.
    		ret = true;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ret;
    	}
    	return ret;
    }

    /**
     * Registers one GWClient per client element. Port and timeout go through Integer.parseInt, so
     * an absent attribute, which DOM returns as an empty string, throws NumberFormatException.
     * That failure is caught and reported as false, and the clients added before it stay
     * registered.
     */
    public static boolean LoadClientsCfg(String fileName) {
    	boolean ret = false;
    	try {
    		Document dom = DOMManager.loadXMLFile(fileName, true);
    		NodeList nodes = dom.getElementsByTagName("client");
    		// An absent client list counts as success for this file.
    		if (nodes==null) return true;
    		for(int i=0;i<nodes.getLength(); i++) {
    			Node node = nodes.item(i);
    			Element elem = (Element)node;
    			GWClient client = new GWClient();
    			client.setIp(elem.getAttribute("ip"));
    			client.setPort(Integer.parseInt(elem.getAttribute("port")));
    			client.setTimeout(Integer.parseInt(elem.getAttribute("timeout")));
    			client.setName(elem.getAttribute("name"));
    			logger.debug("client ip="+client.getIp()+
    					", port="+client.getPort()+
    					", timeout="+client.getTimeout()+
    					", name="+client.getName());
    			GWClientList.addClient(client);
    		}
    		ret = true;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		return ret;
    	}
    	return ret;
    }
    
    /**
     * Stores each msg element's code and info as a pair in GWMsgCode; an absent list counts as
     * success.
     */
    public static boolean LoadMsgCodes(String fileName) {
        boolean ret = false;
        try {
            Document dom = DOMManager.loadXMLFile(fileName, true);
            NodeList nodes = dom.getElementsByTagName("msg");
            if (nodes==null) return true;
            for(int i=0;i<nodes.getLength(); i++) {
                Node node = nodes.item(i);
                Element elem = (Element)node;
                String code = elem.getAttribute("code");
                String info = elem.getAttribute("info");
                logger.debug("msg code="+code+", info="+info);
                GWMsgCode.addMsgInfo(code, info);
            }
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ret;
        }
        return ret;
    }
    
    
    /**
     * load voice message config.
     */
    private static boolean LoadVoiceMsgCfg(String fileName) {
    	// Parses in a fixed order: host and parser class (required), padding option (optional),
    	// request and response headers, then one GWTransMsg per message element. Voice messages
    	// have no islite flag, unlike the MC and terminal messages.
    	boolean ret = false;
    	try {
    		Document dom = DOMManager.loadXMLFile(fileName, true);
    		// Fails the load when the msgparser element or its class attribute is missing.
    		ret = XmlConfigLoader.parseVoiceMsgParser(dom);
    		if (!ret) {
    			logger.error("解析报文解析XML定义失败!");
    			return ret;
    		}
    		XmlConfigLoader.parseVoiceMsgOption(dom);
    		if (!XmlConfigLoader.parseVoiceMsgHeader(dom)) return ret;
    		NodeList nodes = dom.getElementsByTagName("message");
    		if (nodes==null) return ret;
            for(int i=0; i<nodes.getLength(); i++) {
                Node tnode = nodes.item(i);
                Element telem = (Element)tnode;
            	GWTransMsg transMsg = new GWTransMsg();
            	transMsg.setTxcode(telem.getAttribute("txcode"));
            	transMsg.setDesc(telem.getAttribute("desc"));
                logger.debug(" message["+transMsg.getDesc()+"], txcode["+transMsg.getTxcode()+"]");
                NodeList reqList = telem.getElementsByTagName("request");
                NodeList respList = telem.getElementsByTagName("response");
                logger.debug(" parse request.");
                // parseMessage returns null when the message has no request or response element,
                // so either side of a GWTransMsg may be null.
                GWMessage message = XmlConfigLoader.parseMessage(reqList);
                transMsg.setRequestMessage(message);
                logger.debug(" parse response.");
                message = XmlConfigLoader.parseMessage(respList);
                transMsg.setResponseMessage(message);
                GWVoiceMsgCfg.addMessage(transMsg);
            }
            ret = true;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return ret;
    	}
    	return ret;
    }

    /**
     * load mcmessage or termmessage config.
     * @param fileName - MessageConfig file name
     * @param isMc - is McMessageConfig?
     * @return boolean success or fail
     */
    private static boolean LoadMessageCfg(String fileName, boolean isMc) {
        // isMc picks the target at each step: parser setup versus handler setup, GWMCMessage
        // versus GWTermMessage, and GWMCMsgConfig versus GWTermMsgConfig as the registry.
        // LoadMCMessageCfg and LoadTermMessageCfg are the public entry points.
        boolean ret = false;
        try {
            Document dom = DOMManager.loadXMLFile(fileName, true);
            if (!isMc) {
                // The terminal config describes handlers and a default endpoint, while the MC
                // config describes a parser class and an optional host block.
                ret = XmlConfigLoader.parseMsgHandler(dom);
            } else {
                ret = XmlConfigLoader.parseMsgParser(dom);
            }
            if (!ret) {
                logger.error("解析报文解析XML定义失败!");
                return ret;
            }
            // The padding option is optional, and its result does not affect the return value.
            XmlConfigLoader.parseMsgOption(isMc,dom);
            boolean isOK = XmlConfigLoader.parserMsgHeader(isMc, dom);
            if (!isOK) return ret;
            NodeList nodes = dom.getElementsByTagName("message");
            if (nodes==null) return ret;
            for(int i=0; i<nodes.getLength(); i++) {
                Node tnode = nodes.item(i);
                Element telem = (Element)tnode;
                GWTransMsg transMsg;
                if (isMc) transMsg = new GWMCMessage();
                else      transMsg = new GWTermMessage();
                transMsg.setTxcode(telem.getAttribute("txcode"));
                transMsg.setDesc(telem.getAttribute("desc"));
                // islite is true only for the exact value "Y".
                transMsg.setlite("Y".equals(telem.getAttribute("islite")));
                logger.debug(" message["+transMsg.getDesc()+"], txcode["+transMsg.getTxcode()+"], islite["+(transMsg.islite()?"Y":"N")+"]");
                NodeList reqList = telem.getElementsByTagName("request");
                NodeList respList = telem.getElementsByTagName("response");
                logger.debug(" parse request.");
                GWMessage message = XmlConfigLoader.parseMessage(reqList);
                transMsg.setRequestMessage(message);
                logger.debug(" parse response.");
                message = XmlConfigLoader.parseMessage(respList);
                transMsg.setResponseMessage(message);
                if (isMc) GWMCMsgConfig.addMessage(transMsg);
                else      GWTermMsgConfig.addMessage(transMsg);
            }
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ret;
        }
        return ret;
    }

    /**
     * parse term message handler xml define
     * @param dom
     */
    private static boolean parseMsgHandler(Document dom) throws GWException {
    	// Reads the first msghandler element and its first default child as the fallback handler,
    	// parser and endpoint for terminal messages. Port and timeout go through Integer.parseInt,
    	// so a non-numeric value throws NumberFormatException, which LoadMessageCfg catches and
    	// reports as false.
    	NodeList nl = dom.getElementsByTagName("msghandler");
        if (nl==null || nl.item(0)==null) return false;
        Element e = (Element)nl.item(0);
        NodeList dn = e.getElementsByTagName("default");
        if (dn==null || dn.item(0)==null) return false;
        Element de = (Element)dn.item(0);
        GWTermMsgConfig.setDefaultMsgHandlerClass(de.getAttribute("handler"));
        GWTermMsgConfig.setDefaultMsgParserClass(de.getAttribute("parser"));
		GWTermMsgConfig.setMsgMCHost(de.getAttribute("host"));
		GWTermMsgConfig.setMsgMCPort(Integer.parseInt(de.getAttribute("port")));
		GWTermMsgConfig.setMsgMCTimeout(Integer.parseInt(de.getAttribute("timeout")));
		logger.debug("DefaultMsgHandler=["+GWTermMsgConfig.getDefaultMsgHandlerClass()+"],"+
    			"DefaultMsgParser=["+GWTermMsgConfig.getDefaultMsgParserClass()+"], "+
    			"MCAddr=["+GWTermMsgConfig.getMsgMCHost()+"], "+
    			"MCPort=["+GWTermMsgConfig.getMsgMCPort()+"], "+
    			"MCTimeout=["+GWTermMsgConfig.getMsgMCTimeout()+"]");
    	// Stops the load with GWException E007 when no default handler class has been stored.
    	if (GWTermMsgConfig.getDefaultMsgHandlerClass()==null) throw new GWException("E007");
    	// Each txcodes element adds a per-code override that keeps the raw list, handler, parser,
    	// host, port and timeout strings; none of its values are parsed or checked here.
    	NodeList tn = e.getElementsByTagName("txcodes");
    	// Having no overrides is valid, and only the defaults apply.
    	if (tn==null || tn.item(0)==null) return true;
    	for(int i=0; i<tn.getLength(); i++) {
            Element te = (Element)tn.item(i);
            GWTermMsgConfig.addMsgHandler(te.getAttribute("list"), te.getAttribute("handler"),
            		  te.getAttribute("parser"),te.getAttribute("host"),
            		  te.getAttribute("port"),te.getAttribute("timeout"));
            logger.debug("MsgHandler["+te.getAttribute("list")+"],"+
            			 "[handler="+te.getAttribute("handler")+"], "+
            			 "[parser="+te.getAttribute("parser")+"], "+
            			 "[host="+  te.getAttribute("host")+"], "+
            			 "[port="+  te.getAttribute("port")+"], "+
            			 "[timeout="+te.getAttribute("timeout")+"]");
    	}
    	return true;
    }
    
    private static boolean parseVoiceMsgParser(Document dom) {
    	// The hostcfg block is optional; when present, its port and timeout must be integers, or
    	// parseInt throws and the voice load fails.
    	NodeList nx = dom.getElementsByTagName("hostcfg");
        if (nx!=null && nx.item(0)!=null) {
            Element e = (Element)nx.item(0);
        	GWVoiceMsgCfg.setHostAddr(e.getAttribute("host"));
        	GWVoiceMsgCfg.setHostPort(Integer.parseInt(e.getAttribute("port")));
        	GWVoiceMsgCfg.setHostTimeout(Integer.parseInt(e.getAttribute("timeout")));
        	logger.debug("voice host["+GWVoiceMsgCfg.getHostAddr()+"], "+
        				 "port["+GWVoiceMsgCfg.getHostPort()+"], "+
        				 "timeout["+GWVoiceMsgCfg.getHostTimeout()+"]");
        }
    	
    	// A parser class is mandatory: a missing msgparser element or an empty class attribute
    	// returns false, and the caller then stops the load.
    	NodeList nl = dom.getElementsByTagName("msgparser");
    	if (nl==null || nl.item(0)==null) return false;
    	Element e = (Element)nl.item(0);
    	String clz = e.getAttribute("class");
    	if (clz==null || "".equals(clz)) return false;
    	GWVoiceMsgCfg.setMsgParserClass(clz);
    	return true;
    }

    /**
     * parse mc message parser xml define.
     * @param dom
     */
    private static boolean parseMsgParser(Document dom) {
    	// The mcconfig block is optional; when present, its port and timeout are parsed with
    	// Integer.parseInt and a bad value aborts the MC load.
    	NodeList nx = dom.getElementsByTagName("mcconfig");
        if (nx!=null && nx.item(0)!=null) {
            Element e = (Element)nx.item(0);
        	GWMCMsgConfig.setMcAddr(e.getAttribute("host"));
        	GWMCMsgConfig.setMcPort(Integer.parseInt(e.getAttribute("port")));
        	GWMCMsgConfig.setMcTimeout(Integer.parseInt(e.getAttribute("timeout")));
            logger.debug("MC host["+GWMCMsgConfig.getMcAddr()+"], "+
    		     "port["+GWMCMsgConfig.getMcPort()+"], "+
    		     "timeout["+GWMCMsgConfig.getMcTimeout()+"]");
        }

        // As for voice messages, a missing or empty msgparser class returns false and the MC load
        // stops.
        NodeList nl = dom.getElementsByTagName("msgparser");
    	if (nl==null || nl.item(0)==null) return false;
    	Element e = (Element)nl.item(0);
    	String clz = e.getAttribute("class");
    	if (clz==null || "".equals(clz)) return false;
    	GWMCMsgConfig.setMsgParserClass(clz);
        return true;
    }
   
    /**
     * parse MCMsgConfig or MsgConfig <option> define.
     * @param isMc
     * @param dom
     */
    private static void parseMsgOption(boolean isMc,Document dom) {
    	// Only the first option element counts. Padding align and char are stored as raw strings,
    	// and an absent attribute becomes the empty string that DOM returns for it.
    	NodeList on = dom.getElementsByTagName("option");
        if (on == null ||on.getLength()<=0 || on.item(0)==null) return; 
        Element oe = (Element)on.item(0);
        if (isMc) {
        	GWMCMsgConfig.setPaddingAlign(oe.getAttribute("paddingAlign"));
        	GWMCMsgConfig.setPaddingChar(oe.getAttribute("paddingChar"));
        } else {
            GWTermMsgConfig.setPaddingAlign(oe.getAttribute("paddingAlign"));
            GWTermMsgConfig.setPaddingChar(oe.getAttribute("paddingChar"));
        }
    }
    
    /**
     * Same padding handling as parseMsgOption, for the voice registry.
     */
    private static void parseVoiceMsgOption(Document dom) {
    	NodeList on = dom.getElementsByTagName("option");
        if (on == null ||on.getLength()<=0 || on.item(0)==null) return; 
        Element oe = (Element)on.item(0);
        GWVoiceMsgCfg.setPaddingAlign(oe.getAttribute("paddingAlign"));
        GWVoiceMsgCfg.setPaddingChar(oe.getAttribute("paddingChar"));
    }
    
    
    /**
     * parse voice message header xml defined
     * @param dom
     * @throws GWException
     */
    private static boolean parseVoiceMsgHeader(Document dom) throws GWException {
        // Both request-header and response-header are required. The request fields are added
        // before the response header is looked up, so a missing response header returns false
        // after the request fields are already registered.
        logger.debug("parse request header");
    	NodeList rnodes = dom.getElementsByTagName("request-header");
    	if (rnodes==null || rnodes.item(0)==null) return false;
    	NodeList reqFields = ((Element)rnodes.item(0)).getElementsByTagName("field");
    	if (reqFields==null) return false;
		for(int i=0; i<reqFields.getLength(); i++) {
			// The loop index is passed so that header fields are numbered from 1 in document
			// order.
			GWMsgField field = XmlConfigLoader.parseMsgField(i, (Element)reqFields.item(i));
			GWVoiceMsgCfg.addReqHeaderField(field);
		}
		logger.debug("parse response header");
		NodeList pnodes = dom.getElementsByTagName("response-header");
		if (pnodes==null || pnodes.item(0)==null) return false;
		NodeList respFields = ((Element)pnodes.item(0)).getElementsByTagName("field");
    	if (respFields==null) return false;
		for(int i=0; i<respFields.getLength(); i++) {
			GWMsgField field = XmlConfigLoader.parseMsgField(i, (Element)respFields.item(i));
			GWVoiceMsgCfg.addRespHeaderField(field);
		}
    	return true;
    }
    
    /**
     * parse term message or mc message header xml defined
     * @param isMc
     * @param dom
     * @throws GWException
     */
    private static boolean parserMsgHeader(boolean isMc,Document dom) throws GWException {
        // Same steps as parseVoiceMsgHeader, with isMc choosing whether fields go to the MC or the
        // terminal registry. It returns false when either header element is absent.
        logger.debug("parse request header");
    	NodeList rnodes = dom.getElementsByTagName("request-header");
    	if (rnodes==null || rnodes.item(0)==null) return false;
    	NodeList reqFields = ((Element)rnodes.item(0)).getElementsByTagName("field");
    	if (reqFields==null) return false;
    	if (isMc) {
    		for(int i=0; i<reqFields.getLength(); i++) {
    			GWMsgField field = XmlConfigLoader.parseMsgField(i, (Element)reqFields.item(i));
    			GWMCMsgConfig.addReqHeaderField(field);
    		}
    	} else {
    		for(int i=0; i<reqFields.getLength(); i++) {
    			GWMsgField field = XmlConfigLoader.parseMsgField(i, (Element)reqFields.item(i));
    			GWTermMsgConfig.addReqHeaderField(field);
    		}
    	}
    	logger.debug("parse response header");
    	NodeList pnodes = dom.getElementsByTagName("response-header");
    	if (pnodes==null || pnodes.item(0)==null) return false;
    	NodeList respFields = ((Element)pnodes.item(0)).getElementsByTagName("field");
    	if (respFields==null) return false;
    	if (isMc) {
    		for(int i=0; i<respFields.getLength(); i++) {
    			GWMsgField field = XmlConfigLoader.parseMsgField(i, (Element)respFields.item(i));
     			GWMCMsgConfig.addRespHeaderField(field);
    		}
    	} else {
    		for(int i=0; i<respFields.getLength(); i++) {
    			GWMsgField field = XmlConfigLoader.parseMsgField(i, (Element)respFields.item(i));
    			GWTermMsgConfig.addRespHeaderField(field);
    		}
    	}
    	return true;
    }
    
    /**
     * parse <message> message define. 
     * @param reqList NodeList of <request> or <response> defines
     * @return GWMessage
     * @throws GWException
     */
    private static GWMessage parseMessage(NodeList reqList) throws GWException {
    	// Only the first request or response element in the list is used. Its length attribute
    	// names the field that carries the body length, which is distinct from the per-field
    	// length attributes. Body fields are numbered 1 to n in document order.
    	GWMessage msg = null;
    	if (reqList==null || reqList.item(0)==null) return msg;
        Element reqElem = (Element)reqList.item(0);
        NodeList bList = reqElem.getElementsByTagName("field");
        if (bList==null) return msg;
        msg = new GWMessage();
        msg.setBodyLengthField(reqElem.getAttribute("length"));
        logger.debug("message length field ["+msg.getBodyLengthField()+"]");
        XmlConfigLoader.parseMsgField(msg,bList);
        return msg;
    }
    /**
     * parse <field> message define.
     * @param msg
     * @param list
     * @throws GWException
     */
    private static void parseMsgField(GWMessage msg,NodeList list) throws GWException {
    	// Passes each field's position so that parseMsgField can assign ids starting at 1.
    	for(int i=0; i<list.getLength(); i++) {
    		Element e = (Element)list.item(i);
    		GWMsgField field = XmlConfigLoader.parseMsgField(i,e);
    		msg.addBodyField(field);
    	}
    }
    /**
     * parse <field> message define.
     * @param i
     * @param e
     * @throws GWException
     */
    private static GWMsgField parseMsgField(int i,Element e) throws GWException {
       	// Absent attributes take defaults: length and varlen become 0, ishex becomes false, and
       	// islogable becomes true. For example, the element <field name="amt" length="12"/> at
       	// index 2 yields id 3, length 12, varlen 0, not hex and loggable. A non-numeric length or
       	// varlen throws NumberFormatException, which the file loader catches.
       	GWMsgField field = new GWMsgField();
    	field.setId(i+1);
    	field.setName(e.getAttribute("name"));
    	String attr = e.getAttribute("length");
    	if ("".equals(attr) || attr==null) attr = "0";
    	field.setLength(Integer.parseInt(attr));
    	field.setType(e.getAttribute("type"));
    	field.setValue(e.getAttribute("value"));
		attr = e.getAttribute("varlen");
		if ("".equals(attr) || attr==null) attr = "0";
    	field.setVarlen(Integer.parseInt(attr));
    	attr = e.getAttribute("ishex");
    	// ishex is true only for "Y", and any other value gives false.
    	if ("".equals(attr) || attr==null) attr = "N";
		if ("Y".equals(attr))
			field.setHex(true);
		else
			field.setHex(false);
		field.setDbMapping(e.getAttribute("dbmapping"));
		attr = e.getAttribute("islogable");
		// islogable defaults to "Y", so only an explicit value other than "Y" turns logging of the
		// field off.
		if ("".equals(attr) || attr==null) attr = "Y";
		if ("Y".equals(attr))
			field.setlogable(true);
		else
			field.setlogable(false);
    	logger.debug("<field> id["+field.getId()+"],name["+field.getName()+"], "+
						"length["+field.getLength()+"], type["+field.getType()+"], "+
						"value["+field.getValue()+"], varlen["+field.getVarlen()+"], "+
						"ishex["+(field.isHex()?"Y":"N")+", "+
						"dbmapping["+field.getDbMapping()+"], "+
						"islogable["+(field.islogable()?"Y":"N")+"]");
    	return field;
    }

    /**
     * load mc message xml config
     * @param fileName
     */
    public static boolean LoadMCMessageCfg(String fileName) {
    	// MC variant: reads the parser class and mcconfig block and stores GWMCMessage entries.
    	return XmlConfigLoader.LoadMessageCfg(fileName,true);
    }
    
    /**
     * load term message xml config
     * @param fileName
     */
    public static boolean LoadTermMessageCfg(String fileName) {
    	// Terminal variant: reads the msghandler block and stores GWTermMessage entries.
    	return XmlConfigLoader.LoadMessageCfg(fileName,false);
    }

    /**
     * parse logic option define.
     * @param dom
     */
    private static boolean parseLogicOption(Document dom) {
        // Both the option element and its scriptImport child are required; if either is missing,
        // false is returned and loadLogicCfg gives up before registering transactions. The logic
        // path stored here is later used to locate every transaction's logic file.
        boolean ret = false;
        NodeList nodes = dom.getElementsByTagName("option");
        if(nodes==null || nodes.item(0)==null) return ret;
        Element elem = (Element)nodes.item(0);
        GWLogic.setLogicPath(elem.getAttribute("logicpath"));
        // get script import
        nodes = elem.getElementsByTagName("scriptImport");
        if (nodes==null || nodes.item(0)==null) return ret;
        Node n = nodes.item(0);
        // The first child of scriptImport is read as a CDATA section whose text is stored as the
        // script imports.
        Node cdnode = n.getFirstChild();
        CDATASection cdata = (CDATASection)cdnode;
        if (cdnode==null) return ret;
        String packages = cdata.getData();
        GWLogic.setScriptImport(packages);
        return true;
    }
    
    /**
     * load config of the specified transaction code
     * @param filePath String file path
     * @param txcode String transaction code
     * @return boolean success or fail
     * @throws GWException Exception occurred when parsing config.
     */
    private static boolean loadTransaction(String filePath, String txcode) throws GWException {
    	// Rebuilds a single transaction from the main logic file. Every transaction element with a
    	// matching txcode is registered and then gets its flow file loaded. If no element matches,
    	// the transaction stays removed and the method still returns true. A failing flow file
    	// surfaces as E000 and is reported as false, but the transaction was already registered
    	// before its logic was read.
    	try {
		    // remove the existing transaction before reloading it.
		    GWLogic.removeTransaction(txcode);
		    String fileName = filePath+PropertiesUtil.getString("LogicXml");
		    Document dom = DOMManager.loadXMLFile(fileName, true);
		    NodeList nodes = dom.getElementsByTagName("transaction");
		    // A file without any transaction element is treated as success, leaving the
		    // transaction removed.
		    if (nodes==null) return true;
		    for(int i=0; i<nodes.getLength(); i++) {
		        Node tnode = nodes.item(i);
		        Element telem = (Element)tnode;
	            String elemTxcode = telem.getAttribute("txcode");
	            // The comparison is exact and case-sensitive, so "T01" does not match "t01".
	            if (!elemTxcode.equals(txcode)) continue;
	            GWTransaction transaction = new GWTransaction();
	            transaction.setName(telem.getAttribute("name"));
	            transaction.setTxcode(txcode);
	            String merchantId = telem.getAttribute("merchantId");
	            transaction.setMerchantId(merchantId);
	            transaction.setLogicFile(telem.getAttribute("logic"));
	            transaction.setCancelDebtType("ON".equals(telem.getAttribute("cancelDebtType")));
	            transaction.setReverseType("Y".equals(telem.getAttribute("reverseType")));
	            transaction.setCDTimeoutRetSucc("Y".equals(telem.getAttribute("cdTimeoutRetSucc")));
	            transaction.setCdReverseType(telem.getAttribute("cdReverseType"));
	          	GWLogic.addTransaction(transaction);
	          	// Calls the overload that takes a GWTransaction, which builds the logic file path
	          	// and throws E000 on failure.
	          	XmlConfigLoader.loadTransaction(filePath,transaction);
		    }
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		return false;
    	}
    	return true;
    }

    /**
     * load gateware logic xml config
     * @param filePath config file path
     * @param logicFile logic config file name
     * @param loadTran whether to parse the logic option and load the logic of each transaction
     * @return boolean success or fail
     * @throws GWException
     */
    public static boolean loadLogicCfg(String filePath,String logicFile, boolean loadTran) throws GWException {
        // Works in two passes. First, every transaction element in the main file is registered
        // with its flags. Then, when loadTran is set, the flow file of each registered txcode is
        // loaded. ret becomes true only at the end of the loadTran branch.
        boolean ret = false;
        try {
            String fileName = filePath+logicFile;
            Document dom = DOMManager.loadXMLFile(fileName, true);
            // get logic option
            if (loadTran) {
            	// The option must parse first, because the logic path it stores is needed to build
            	// each flow file path in the second pass.
            	if (!XmlConfigLoader.parseLogicOption(dom)) {
            		logger.error("parse logic option error!");
            		return ret;
            	}
            }
            NodeList nodes = dom.getElementsByTagName("transaction");
            if (nodes==null) return ret;
            for(int i=0; i<nodes.getLength(); i++) {
                Node tnode = nodes.item(i);
                Element telem = (Element)tnode;
                GWTransaction transaction = new GWTransaction();
                transaction.setName(telem.getAttribute("name"));
                String txcode = telem.getAttribute("txcode");
                transaction.setTxcode(txcode);
                String merchantId = telem.getAttribute("merchantId");
                transaction.setMerchantId(merchantId);
                transaction.setLogicFile(telem.getAttribute("logic"));
                // The cancel-debt flag is true only for "ON", while reverseType and
                // cdTimeoutRetSucc are true only for "Y". cdReverseType is kept as a raw string.
                transaction.setCancelDebtType("ON".equals(telem.getAttribute("cancelDebtType")));
                transaction.setReverseType("Y".equals(telem.getAttribute("reverseType")));
                transaction.setCDTimeoutRetSucc("Y".equals(telem.getAttribute("cdTimeoutRetSucc")));
                transaction.setCdReverseType(telem.getAttribute("cdReverseType"));
                logger.debug("txcode="+txcode+", merchantId="+merchantId);
                GWLogic.addTransaction(transaction);
            }
        	if (loadTran) {
            	// Iterates the txcodes held by GWLogic rather than the document's elements, so the
            	// flow files are loaded only after every transaction is registered.
            	String[] txcodes = GWLogic.getTxcodes();
            	if (txcodes==null) return ret;
            	for (int i=0; i<txcodes.length; i++) {
            		String txcode = txcodes[i];
            		GWTransaction tran = GWLogic.getTransaction(txcode);
                	// A failing logic file throws GWException E000, which stops the remaining
                	// transactions and is reported as false by the catch below.
                	loadTransaction(filePath,tran);
            	}
            	ret = true;
            } 
        } catch (Exception ex) {
        	logger.error("["+ex.getMessage()+"]");
        	logger.error("load logic config fail.");
            ex.printStackTrace();
            // GWException included, every exception is only logged and the method returns false,
            // so loadConfig still runs the loaders after this one.
        }
        return ret;
    }
    
    private static void loadTransaction(String filePath,GWTransaction tran) throws GWException {
    	// The separator is "/" when the base path contains any slash, and a backslash otherwise.
    	// For example, base "conf/" with logic path "logic" and file "t01.xml" gives
    	// "conf/logic/t01.xml", while "C:\cfg\" gives "C:\cfg\logic\t01.xml". The base path must
    	// already end with a separator, because none is inserted before the logic path.
    	String sep = "\\";
    	if (filePath.indexOf("/")>-1) sep = "/";
    	String logicfile = filePath+GWLogic.getLogicPath()+sep+tran.getLogicFile();
    	logger.info("load logic ["+logicfile+"]");
      	// Turns the boolean failure of loadLogic into GWException E000, which is what lets callers
      	// abort their loop.
      	if (!XmlConfigLoader.loadLogic(logicfile,tran)) throw new GWException("E000");
    }

    /**
     * load logic file for the specified transaction
     * @param fileName file name
     * @param transaction GWTransaction
     * @return boolean success or fail
     */
    private static boolean loadLogic(String fileName, GWTransaction transaction){
        // Node types are parsed in a fixed order: start state, task nodes, decisions, error state
        // and end state, with links processed last. Parsing a node records its outgoing
        // transitions in linksFrom, a table from each destination name to a list of source names.
        // Any exception, such as E006 for an unknown view or E001 for a start state without a
        // view, is caught and reported as false.
        boolean ret = false;
        try {
            logger.debug("<Transaction> name["+transaction.getName()+"], "+
                         "txcode["+transaction.getTxcode()+"], "+
                         "merchantId["+transaction.getMerchantId()+"], "+
                         "logicfile["+transaction.getLogicFile()+"], "+
                         "reverse type["+(transaction.needReverse()?"Y":"N")+"]"+
            			 "canceldebt type["+transaction.isOnlineCancelDebt()+"]"+
                         "cdtimeout retsucc["+(transaction.isCDTimeoutRetSucc()?"Y":"N")+"]"+
            			 "cdreverse type["+transaction.getCdReverseType()+"]");
            logger.debug("load ["+fileName+"]");
            Document dom = DOMManager.loadXMLFile(fileName, true);
            NodeList nodes = dom.getElementsByTagName("transaction");
            if (nodes==null) return ret;
            for(int i=0; i<nodes.getLength(); i++) {
                Node tnode = nodes.item(i);
                Element telem = (Element)tnode;
                // getElementsByTagName searches all descendants, so the lookups here also find
                // nodes nested deeper inside the transaction element.
                NodeList slist = telem.getElementsByTagName("start-state");
                String txcode = transaction.getTxcode();
                String merchantId = transaction.getMerchantId();
                // A fresh link table is built for each transaction element, so transitions from
                // one flow never leak into another.
                Hashtable linksFrom=new Hashtable();
                GWStartState gss = XmlConfigLoader.parseStartState(txcode,merchantId, slist, linksFrom);
                transaction.setStartState(gss);
                NodeList tlist = telem.getElementsByTagName("task-node");
                for(int j=0; j<tlist.getLength(); j++) {
                    GWNode node = XmlConfigLoader.parseTaskNode(txcode,merchantId, tlist.item(j), linksFrom);
                    transaction.addNode(node);
                }
                NodeList dlist = telem.getElementsByTagName("decision");
                for(int j=0; j<dlist.getLength(); j++) {
                    GWNode node = XmlConfigLoader.parseDecisionNode(txcode,merchantId, dlist.item(j), linksFrom);
                    transaction.addNode(node);
                }
                NodeList rlist = telem.getElementsByTagName("error-state");
                GWErrorState ers = XmlConfigLoader.parseErrorState(txcode,merchantId, rlist, linksFrom);
                transaction.setErrorState(ers);
                NodeList elist = telem.getElementsByTagName("end-state");
                GWEndState ges = XmlConfigLoader.parseEndState(txcode,merchantId, elist, linksFrom);
                transaction.setEndState(ges);
                // Must run after every node is added, because it resolves both the destination
                // names and the source names through transaction.getNode.
                XmlConfigLoader.processNodesLink(transaction, linksFrom);
                linksFrom.clear();
                linksFrom = null;
            }
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
    
    /**
     * For each destination name, it resolves the node, where the literal names "start" and "end"
     * map to the start and end states, and adds every source as a previous node. Destinations
     * reached from a GWDecision also inherit the decision's last previous node. For example, with
     * A→D (a decision) and D→B, the table is {D:[A], B:[D]}. B first gets D, and the second pass
     * adds what D.getLastPrevNode() returns, such as A.
     */
    private static void processNodesLink(GWTransaction transaction, Hashtable linksFrom) {
    	// process nodes link
        if (linksFrom==null || linksFrom.size()<=0) return;
        String[] destNodeNames = UT.getHashNames(linksFrom);
        if (destNodeNames==null) return;
        // 从后向前处理连接
        LinkedList afterDecision = new LinkedList();
        for(int i=0; i<destNodeNames.length; i++) {
            GWNode node = null;
            if ("start".equals(destNodeNames[i])) {
                node = transaction.getStartState();
            } else if ("end".equals(destNodeNames[i])) {
                node = transaction.getEndState();
            } else {
                node = transaction.getNode(destNodeNames[i]);
            }
            logger.debug("结点["+(node==null ? null : node.getName())+"]");
            // 加前结点
            LinkedList list = (LinkedList)linksFrom.get(destNodeNames[i]);
            // A transition to a name that matches no node, for example a misspelled "to"
            // attribute, is skipped without any error.
            if (node==null || list==null) continue;
            for (int j=0; j<list.size(); j++) {
            	String prevNode = (String)list.get(j);
            	node.addPrevNode(prevNode);
            	GWNode pn = transaction.getNode(prevNode);
            	if (pn instanceof GWDecision) {
            		afterDecision.add(node);
            	}
            }
        }
        // Second pass: by now every decision has its full list of previous nodes, so the
        // decision's own predecessor can be added to each successor.
        for (int i=0; i<afterDecision.size(); i++) {
        	GWNode node = (GWNode)afterDecision.get(i);
        	for (int j=0; j<node.getPrevNodeSize(); j++) {
        		GWNode pn = transaction.getNode(node.getPrevNode(j));
        		if (!(pn instanceof GWDecision)) continue;
        		node.addPrevNode(pn.getLastPrevNode());
        	}
        }
    }

    /**
     * parse <view> nodeview defines
     * @param txcode String transaction code
     * @param list NodeList it includes <view> defines
     * @return GWNodeView NodeView define for the specified transaction
     * @throws GWException Exception occurred when parsing nodeview define.
     */
    private static GWNodeView parseNodeView(String txcode, String fromNode, NodeList list, Hashtable linksFrom) throws GWException {
        // Takes the first view element. Its name must be registered in GWViewList for this txcode,
        // otherwise E006 is thrown, which is why views must load before logic. Each event keeps
        // its type, its first action and its transition. Only onSubmit, onCancel, onLoad and
        // onUnLoad are stored, and a later event of the same type replaces an earlier one.
        GWNodeView nodeView = new GWNodeView();
        Node vnode = list.item(0);
        Element elem = (Element)vnode;
        nodeView.setViewName(elem.getAttribute("name"));
        logger.info("txcode["+txcode+"], view name["+nodeView.getViewName()+"]");
        if (!GWViewList.hasViewForm(txcode, nodeView.getViewName())) {
            throw new GWException("E006");
        }
        NodeList elist = elem.getElementsByTagName("event");
        if (elist==null) return nodeView;
        for(int i=0; i<elist.getLength(); i++) {
            Node node = elist.item(i);
            Element e = (Element)node;
            GWEvent event = new GWEvent();
            event.setType(e.getAttribute("type"));
            logger.debug("event type["+event.getType()+"]");
            NodeList alist = e.getElementsByTagName("action");
            if (alist!=null && alist.item(0)!=null) {
                Element ea = (Element)alist.item(0);
                event.setActionName(ea.getAttribute("name"));
                event.setActionHandler(ea.getAttribute("handler"));
                event.setActionType(ea.getAttribute("exec"));
                logger.debug("action name["+event.getActionName()+"], "+
                             "handler["+event.getActionHandler()+"], "+
                             "exec["+event.getActionType()+"]");
            }
            // The transition's source is the owning node's name, not the event's, so links are
            // recorded between flow nodes. Events of an unrecognised type still add their link to
            // the table even though the event itself is dropped.
            GWTransition t = XmlConfigLoader.parseTransition(fromNode,e,linksFrom);
            event.setTransition(t);
            if ("onSubmit".equals(event.getType())) {
                nodeView.setEventOnSubmit(event);
            } else if ("onCancel".equals(event.getType())) {
                nodeView.setEventOnCancel(event);
            } else if ("onLoad".equals(event.getType())) {
                nodeView.setEventOnLoad(event);
            } else if ("onUnLoad".equals(event.getType())) {
                nodeView.setEventOnUnLoad(event);
            }
        }
        return nodeView;
    }

    /**
     * parse <transition> transition defines
     * @param fromNode String name of the source node
     * @param e Element defines of <transition>
     * @return GWTransition transition object.
     */
    private static GWTransition parseTransition(String fromNode, Element e, Hashtable htLinks) {
        // Only the first transition found anywhere under e is used, in document order, because
        // getElementsByTagName searches all descendants. Transitions to "error" are created but
        // not recorded in the link table, so the error state never receives previous nodes.
        GWTransition t = null;
        NodeList tlist = e.getElementsByTagName("transition");
        if (tlist==null || tlist.item(0)==null) return t;
            Element et = (Element)tlist.item(0);
            t = new GWTransition();
            t.setName(et.getAttribute("name"));
            t.setFromNode(fromNode);
            t.setToNode(et.getAttribute("to"));
            if (!"error".equals(t.getToNode())) XmlConfigLoader.processLinksFrom(t, htLinks);
            logger.debug("transition from["+fromNode+"], to["+t.getToNode()+"]");

        return t;
    }

    /**
     * Decision variant: every transition under the element is kept on the decision and recorded in
     * the link table, except those that lead to "error".
     */
    private static void parseTransitions(String fromNode, Element e, GWDecision gwd, Hashtable htLinks) {
        NodeList tlist = e.getElementsByTagName("transition");
        if (tlist==null || tlist.item(0)==null) return;
        for (int i=0; i<tlist.getLength(); i++) {
        	Element et = (Element)tlist.item(i);
        	GWTransition t = new GWTransition();
        	t.setName(et.getAttribute("name"));
        	t.setFromNode(fromNode);
        	t.setToNode(et.getAttribute("to"));
        	if (!"error".equals(t.getToNode())) XmlConfigLoader.processLinksFrom(t, htLinks);
        	logger.debug("transition from["+fromNode+"], to["+t.getToNode()+"]");
            gwd.addTransition(t);
        }
    }

    /**
     * The list for a destination is created the first time that destination is seen. Sources are
     * appended without checking for duplicates: transitions S→T, U→T and S→T give {T:[S,U,S]}. A
     * transition with a null source still creates the destination's list but adds nothing to it.
     */
    private static void processLinksFrom(GWTransition transition, Hashtable htLinksFrom) {
        String toName = transition.getToNode();
        LinkedList list = (LinkedList)htLinksFrom.get(toName);
        if (list == null) {
            list = new LinkedList();
            htLinksFrom.put(toName, list);
        }
        if (transition.getFromNode() != null)
            list.add(transition.getFromNode());
    }

    /**
     * parse <start-state> startstate defines
     * @param txcode String transaction code
     * @param list NodeList it includes <start-state> defines
     * @return GWStartState Start State node
     * @throws GWException Exception occurred when parsing nodeview define.
     */
    private static GWStartState parseStartState(String txcode, String merchantId, NodeList list, Hashtable htLinks) throws GWException {
        // Only the first start-state element is used, and it must contain a view, otherwise E001
        // is thrown. Of the view's events, only submit and cancel are copied onto the start state;
        // load and unload are not.
        GWStartState gss = null;
        if (list==null || list.item(0)==null) return gss;
        Element elem = (Element)list.item(0);
        gss = new GWStartState();
        gss.setName(elem.getAttribute("name"));
        gss.setDesc(elem.getAttribute("desc"));
        NodeList nl = elem.getElementsByTagName("view");
        if (nl == null || nl.item(0)==null) throw new GWException("E001");
        GWNodeView nodeView = XmlConfigLoader.parseNodeView(txcode, gss.getName(), nl, htLinks);
        if (nodeView == null) throw new GWException("E001");
        gss.setViewName(nodeView.getViewName());
        logger.debug("StartState["+gss.getName()+"]");
        gss.setViewEventOnSubmit(nodeView.getEventOnSubmit());
        gss.setViewEventOnCancel(nodeView.getEventOnCancel());
        return gss;
    }

    /**
     * parse <end-state> endstate defines
     * @param txcode String transaction code
     * @param list NodeList it includes <end-state> defines
     * @return GWEndState end state node
     * @throws GWException Exception occurred when parsing nodeview define.
     */
    private static GWEndState parseEndState(String txcode, String merchantId, NodeList list, Hashtable htLinks) throws GWException {
        // The end state's view is optional and only its name is read. That name is not checked
        // against GWViewList, and the view's events and transitions are not parsed, so the end
        // state adds nothing to the link table.
        GWEndState ges = null;
        if (list==null || list.item(0)==null) return ges;
        Element elem = (Element)list.item(0);
        ges = new GWEndState();
        ges.setName(elem.getAttribute("name"));
        ges.setDesc(elem.getAttribute("desc"));
        logger.debug("EndState ["+ges.getName()+"]");
        // get end view
        NodeList nl = elem.getElementsByTagName("view");
        if (nl != null && nl.item(0)!=null) {
            Node vnode = nl.item(0);
            Element e = (Element)vnode;
            ges.setViewName(e.getAttribute("name"));
        }
        return ges;
    }
    
    /**
     * parse <error-state> errorstate defines
     * @param txcode String transaction code
     * @param list NodeList it includes <error-state> defines
     * @return GWErrorState error state node
     */
    private static GWErrorState parseErrorState(String txcode, String merchantId, NodeList list, Hashtable htLinks) {
        // Only the name and desc are read; the error state takes part in no links, since
        // transitions to "error" are not recorded.
        GWErrorState ers = null;
        if (list==null || list.item(0)==null) return ers;
        Element elem = (Element)list.item(0);
        ers = new GWErrorState();
        ers.setName(elem.getAttribute("name"));
        ers.setDesc(elem.getAttribute("desc"));
        logger.debug("ErrorState ["+ers.getName()+"]");
        return ers;
    }

    /**
     * parse <task-node> task node defines
     * @param txcode String transaction code
     * @param node Node task node define
     * @return GWNode task node object
     * @throws GWException Exception occurred when parsing nodeview define.
     */
    private static GWNode parseTaskNode(String txcode,String merchantId, Node node, Hashtable htLinks) throws GWException {
        // A task node reads its view, which is validated against GWViewList, with all four events,
        // then its first action, its own transition and its enter and leave scripts. The action
        // and transition lookups search all descendants, so the first match in document order is
        // used, even one nested inside the view.
        GWTaskNode gwn = null;
        if (node==null) return gwn;
        gwn = new GWTaskNode();
        Element elem = (Element)node;
        gwn.setName(elem.getAttribute("name"));
        logger.debug("TaskNode ["+gwn.getName()+"]");
        gwn.setDesc(elem.getAttribute("desc"));
        NodeList nodelist = elem.getElementsByTagName("view");
        // The nodelist is passed on unchecked; parseNodeView reads its first item, so every task
        // node needs a view element.
        GWNodeView nv = XmlConfigLoader.parseNodeView(txcode,gwn.getName(), nodelist, htLinks);
        gwn.setViewName(nv.getViewName());
        gwn.setViewEventOnSubmit(nv.getEventOnSubmit());
        gwn.setViewEventOnCancel(nv.getEventOnCancel());
        gwn.setViewEventOnLoad(nv.getEventOnLoad());
        gwn.setViewEventOnUnLoad(nv.getEventOnUnLoad());
        NodeList alist = elem.getElementsByTagName("action");
        if (alist!=null && alist.item(0)!=null) {
            Element ae = (Element)alist.item(0);
            gwn.setActionName(ae.getAttribute("name"));
            gwn.setActionHandler(ae.getAttribute("handler"));
        }
        // parse transition
        NodeList tlist = elem.getElementsByTagName("transition");
        if (tlist!=null && tlist.item(0)!=null) {
        	gwn.setTransition(parseTransition(gwn.getName(),elem,htLinks));
        }
        // Scripts are compiled through GWCommon.getScript under the node name plus a suffix, such
        // as "pay_enter" and "pay_leave" for a node named "pay".
        XmlConfigLoader.setNodeOnEnterScript(gwn,elem);
        XmlConfigLoader.setNodeOnLeaveScript(gwn,elem);
        return gwn;
    }

    /**
     * parse <decision> decision node defines
     * @param txcode String transaction code
     * @param node Node decision node define
     * @return GWNode decision node object
     */
    private static GWNode parseDecisionNode(String txcode, String merchantId, Node node, Hashtable htLinks){
        // A decision has no view or action; it carries enter, leave and decision scripts plus all
        // of its transitions, which processNodesLink later uses to link the decision's successors
        // back to its predecessors.
        GWDecision gwd = null;
        if (node==null) return gwd;
        gwd = new GWDecision();
        Element elem = (Element)node;
        gwd.setName(elem.getAttribute("name"));
        logger.debug("Decision ["+gwd.getName()+"]");
        gwd.setDesc(elem.getAttribute("desc"));
        XmlConfigLoader.setNodeOnEnterScript(gwd,elem);
        XmlConfigLoader.setNodeOnLeaveScript(gwd,elem);
        XmlConfigLoader.setDecisionScript(gwd,elem);
        XmlConfigLoader.parseTransitions(gwd.getName(),elem,gwd,htLinks);
        return gwd;
    }

    /**
     * Only the first onenter-script element counts. Its source, an inline CDATA section or a src
     * file, is compiled under the name node name plus "_enter".
     */
    private static void setNodeOnEnterScript(GWNode gwd, Element elem) {
        NodeList nl = elem.getElementsByTagName("onenter-script");
        if (nl==null || nl.item(0)==null) return;
        Node scriptNode = nl.item(0);
        String strScript = XmlConfigLoader.getScriptString(scriptNode);
        Script script = GWCommon.getScript(gwd.getName()+"_enter",strScript);
        gwd.setScriptOnEnter(script);
    }
    
    /**
     * Same as the enter script, using the first onleave-script element and the "_leave" suffix.
     */
    private static void setNodeOnLeaveScript(GWNode gwd, Element elem) {
        NodeList nl = elem.getElementsByTagName("onleave-script");
        if (nl==null || nl.item(0)==null) return;
        Node scriptNode = nl.item(0);
        String strScript = XmlConfigLoader.getScriptString(scriptNode);
        Script script = GWCommon.getScript(gwd.getName()+"_leave",strScript);
        gwd.setScriptOnLeave(script);
    }

    /**
     * Only the first decision-script element counts, compiled under the node name plus
     * "_decision".
     */
    private static void setDecisionScript(GWDecision gwd, Element elem) {
        NodeList nl = elem.getElementsByTagName("decision-script");
        if (nl==null || nl.item(0)==null) return;
        Node scriptNode = nl.item(0);
        String strScript = XmlConfigLoader.getScriptString(scriptNode);
        Script script = GWCommon.getScript(gwd.getName()+"_decision",strScript);
        gwd.setScriptOnDecision(script);
    }
    
    /**
     * A non-empty src attribute wins: the file at GWViewList.getScriptPath() plus src is read,
     * with no separator inserted, so scriptpath "scripts/" and src "a.js" read "scripts/a.js".
     * Otherwise the first child is taken as inline CDATA. Without either, the empty string is
     * returned.
     */
    private static String getScriptString(Node scriptNode) {
        if (scriptNode==null) return "";
        Element e = (Element)scriptNode;
        String src = e.getAttribute("src");
        if (src==null || "".equals(src)) {
            Node cdnode = scriptNode.getFirstChild();
            CDATASection cdata = (CDATASection)cdnode;
            if (cdata==null) return "";
            if (cdnode!=null) return cdata.getData();
        } else {
        	return UT.readTxtFile(GWViewList.getScriptPath()+src);
        }
        return "";
    }
    
    /**
     * load view ui xml config
     * @param fileName file name
     * @return boolean success or fail.
     */
    public static boolean loadViewCfg(String fileName) {
    	// The version comes from the first view element, and the option element is required,
    	// giving scriptpath, backupChannel and dataquery. Each ui element supplies a txcode to
    	// every form under it, and each form gets its event scripts and controls before it is
    	// registered. A document without a view element fails on the version lookup, and that
    	// exception is reported as false.
    	boolean ret = false;
    	try {
    		Document dom = DOMManager.loadXMLFile(fileName, true);
    		Element ver = (Element)dom.getElementsByTagName("view").item(0);
    		GWViewList.setVersion(ver.getAttribute("version"));
    		NodeList onodes = dom.getElementsByTagName("option");
    		if (onodes == null || onodes.item(0)==null) {
    			logger.error("load view config fail: option node empty!");
    			return false;
    		}
    		Element oe = (Element)onodes.item(0);
    		// The script path must be set before any script is read, because getScriptString
    		// prefixes it to every src attribute, including those in logic files loaded later.
    		GWViewList.setScriptPath(oe.getAttribute("scriptpath"));
    		GWViewList.setBackupChannel(oe.getAttribute("backupChannel"));
    		GWViewList.setDataQuery(oe.getAttribute("dataquery"));
    		logger.info("option scriptpath="+GWViewList.getScriptPath()+","+
    				    "dataquery="+GWViewList.getDataQuery());

    		NodeList nodes = dom.getElementsByTagName("ui");
    		if (nodes==null) return ret;
    		for(int i=0; i<nodes.getLength(); i++) {
    			Element e = (Element)nodes.item(i);
    			String txcode = e.getAttribute("txcode");
    			logger.debug("<view> "+"txcode["+txcode+"]");
    			NodeList fnodes = e.getElementsByTagName("form");
    			// A ui element without forms registers nothing, and the loop moves on to the next
    			// ui element.
    			if (fnodes==null) continue;
    			for(int j=0; j<fnodes.getLength(); j++) {
    			    Element fe = (Element)fnodes.item(j);
    			    GWViewForm form = new GWViewForm();
    			    form.setTxCode(txcode);
    			    form.setName(fe.getAttribute("name"));
    			    form.setChannel(fe.getAttribute("channel"));
    			    form.setDesc(fe.getAttribute("desc"));
    			    logger.debug("form name["+form.getName()+"], "+
    			    					"channel["+form.getChannel()+"], "+
    			    					"desc["+form.getDesc()+"]");
    			    XmlConfigLoader.parseFormEvent(fe,form);
    			    XmlConfigLoader.parseFormControls(fe,form);
    			    GWViewList.addViewForm(form);
    			}
    		}
    		ret = true;
    	} catch(Exception ex) {
    		ex.printStackTrace();
    		logger.error("["+ex.getMessage()+"]");
    		logger.error("load view config fail.");
    		return false;
    	}
    	return ret;
    }
    
    /**
     * parse <controls> define
     * @param fe
     * @param form
     */
    private static void parseFormControls(Element fe,GWViewForm form) {
    	// Uses the first controls element; each control's position, counted from 0, becomes part
    	// of its generated id.
    	NodeList nl = fe.getElementsByTagName("controls");
    	if (nl==null || nl.item(0)==null) return;
    	Element e = (Element)nl.item(0);
    	NodeList cl = e.getElementsByTagName("control");
    	for(int i=0; i<cl.getLength(); i++) {
			form.addControl(XmlConfigLoader.parseFormControl(form,i,cl.item(i)));
    	}
    }
    
    /**
     * parse <control> define
     * @param form
     * @param index
     * @param node
     */
	private static GWFormControl parseFormControl(GWViewForm form,int index,Node node) {
		// The id is the form name plus "_ctrl_" plus the index, so the third control of form
		// "login" becomes "login_ctrl_2". The data-set and data-get flags turn on only when
		// setdata or getdata is non-empty. getlabel and required are true only for "Y".
		Element e = (Element)node;
		GWFormControl fc = new GWFormControl();
		fc.setControlId(form.getName()+"_ctrl_"+index);
		fc.setCtrlType(e.getAttribute("type"));
		fc.setLabel(e.getAttribute("label"));
		fc.setText(e.getAttribute("text"));
		fc.setDataValue(e.getAttribute("value"));
		fc.setGetLabel("Y".equals(e.getAttribute("getlabel")));
		fc.setLinkage(e.getAttribute("linkage"));
		String setData = e.getAttribute("setdata");
		String getData = e.getAttribute("getdata");
		fc.setRequired("Y".equals(e.getAttribute("required")));
		if (!"".equals(setData) && setData!=null) {
			fc.setDataSet(true);
			fc.setDataSetName(setData);
		}
		if (!"".equals(getData) && getData!=null) {
			fc.setDataGet(true);
			fc.setDataGetName(getData);
		}
		logger.debug("control id["+fc.getControlId()+"]"+
				     "type["+fc.getCtrlType()+"], "+
				     "label["+fc.getLabel()+"], "+
				     "text["+fc.getText()+"], "+
				     "setdata["+fc.getDataSetName()+"], "+
				     "getdata["+fc.getDataGetName()+"], "+
				     "getlabel["+(fc.isGetLabel()?"Y":"N")+"] ,"+
				     "linkage["+fc.getLinkage()+"], "+
				     "value["+fc.getDataValue()+"], "+
				     "required["+(fc.isRequired()?"Y":"N")+"]");
		// parse item define
		XmlConfigLoader.parseControlItem(node,fc);
		return fc;
	}
	
	/**
	 * Every item descendant adds a text and value pair to the control's choice list, in document
	 * order.
	 */
	private static void parseControlItem(Node node, GWFormControl fc) {
	    Element e = (Element)node;
	    NodeList nl = e.getElementsByTagName("item");
	    if (nl==null) return;
	    for(int i=0; i<nl.getLength(); i++) {
	        Element ei = (Element)nl.item(i);
	        GWDataItemVL item = new GWDataItemVL(ei.getAttribute("text"),ei.getAttribute("value"));
	        fc.addItem(item);
	        logger.debug("\titem["+item.getName()+"]=["+item.getValue()+"]");
	    }
	}
	
	/**
	 * Each of the four form events is optional. When present, its script, inline or read through
	 * src, is compiled under the fixed event name ("onLoad", "onUnLoad", "onSubmit" or "onError"),
	 * so that name is the same for every form.
	 */
	private static void parseFormEvent(Element fe,GWViewForm form) {
		NodeList nl = fe.getElementsByTagName("events");
		if (nl==null || nl.item(0)==null) return;
		Element e = (Element)nl.item(0);
		NodeList ol = e.getElementsByTagName("onLoad");
		if (ol!=null && ol.item(0)!=null) {
			form.setScriptOnLoad(GWCommon.getScript("onLoad",XmlConfigLoader.getScriptString(ol.item(0))));
		}

		NodeList ul = e.getElementsByTagName("onUnLoad");
		if (ul!=null && ul.item(0)!=null) {
			form.setScriptOnUnLoad(GWCommon.getScript("onUnLoad",XmlConfigLoader.getScriptString(ul.item(0))));
		}
		
		NodeList sl = e.getElementsByTagName("onSubmit");
		if (sl!=null && sl.item(0)!=null) {
			form.setScriptOnSubmit(GWCommon.getScript("onSubmit",XmlConfigLoader.getScriptString(sl.item(0))));
		}
		
		NodeList el = e.getElementsByTagName("onError");
		if (el!=null && el.item(0)!=null) {
			form.setScriptOnError(GWCommon.getScript("onError",XmlConfigLoader.getScriptString(el.item(0))));
		}
	}
	
    /**
     * load gateware action config xml
     * @param fileName file name
     * @return boolean success or fail.
     */
    public static boolean loadActionCfg(String fileName){
        // Each action element gives channel, name, sync mode and desc, followed by its input data,
        // processor and output data. DOM returns an empty NodeList rather than null for a missing
        // tag, so an action without input, process or output passes the null check. The helper
        // then dereferences the null first item, and the resulting exception makes the whole load
        // return false.
        boolean ret = false;
        try {
            Document dom = DOMManager.loadXMLFile(fileName, true);
            NodeList nodes = dom.getElementsByTagName("action");
            if (nodes==null) return ret;
            for(int i=0; i<nodes.getLength(); i++){
                Node n = nodes.item(i);
                Element e = (Element)n;
				GWAction action = new GWAction();
				action.setChannel(e.getAttribute("channel"));
				action.setName(e.getAttribute("name"));
				// Only the exact type "asyn" marks the action as asynchronous; any other value, or
				// none, gives synchronous.
				if ("asyn".equals(e.getAttribute("type")))
					action.setAsyn(true);
				else
					action.setAsyn(false);
				action.setDesc(e.getAttribute("desc"));
				logger.debug("action channel["+action.getChannel()+"], "+
                      		 "name["+action.getName()+"], "+
                      		 "type["+(action.isAsyn()? "asyn":"sync")+"], "+
                      		 "desc["+action.getDesc()+"]");
				// get input items
				NodeList ilist = e.getElementsByTagName("input");
				if (ilist!=null) 
					XmlConfigLoader.parseActionDataItem(ilist,action,true);
				// 得到处理类
				NodeList plist = e.getElementsByTagName("process");
				if (plist!=null) 
					XmlConfigLoader.parseActionProcess(plist, action);
				// 得到输出项设置
				NodeList olist = e.getElementsByTagName("output");
                if (olist!=null) 
                	XmlConfigLoader.parseActionDataItem(olist,action,false);
                GWActionList.addAction(action);
            }
            ret = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("load action config fail.");
        }
        return ret;
    }
    
    /**
     * 得到自定义处理类
     * @param plist NodeList
     * @param action GWAction
     */
    private static void parseActionProcess(NodeList plist, GWAction action) {
        // Takes the handler attribute of the first processor inside the first process element;
        // without a processor, the action keeps no processor class.
        Element e = (Element)plist.item(0);
        NodeList nl = e.getElementsByTagName("processor");
        if (nl==null || nl.item(0)==null) return;
        Element pe = (Element)nl.item(0);
        action.setActionProcClass(pe.getAttribute("handler"));
        logger.debug("process class["+action.getActionProcClass()+"]");
    }
    
    /**
     * Parse <input> <output> items.
     * @param ilist is input or output list
     * @param action GWAction
     * @throws GWException
     */
    private static void parseActionDataItem(NodeList ilist, GWAction action, boolean isInput) throws GWException {
    	// Reads the data children of the first input or output element; isInput decides which list
    	// of the action receives them.
    	Element e = (Element)ilist.item(0);
        NodeList nl = e.getElementsByTagName("data");
        if (nl==null) return;
        for(int i=0; i<nl.getLength(); i++) {
            Node n = nl.item(i);
            GWActionData gad = XmlConfigLoader.parseActionData(n);
            if (isInput) action.addInputItem(gad);
            else         action.addOutputItem(gad);
        }
    }

    /**
     * Get item settings
     * @param n
     * @throws GWException
     */
    private static GWActionData parseActionData(Node n) throws GWException {
        // id and field are mandatory: either one empty throws GWException E005, which aborts the
        // whole action file. required and default are true only for "Y", and value, dbmapping and
        // desc are kept as raw strings.
        Element e = (Element)n;
        GWActionData gad = new GWActionData();
        gad.setDataId(e.getAttribute("id"));
        gad.setDataField(e.getAttribute("field"));
        if ("Y".equals(e.getAttribute("required"))) gad.setRequired(true);
         else gad.setRequired(false);
        if ("Y".equals(e.getAttribute("default"))) gad.setIsDefaultValue(true);
         else gad.setIsDefaultValue(false);
        gad.setDataValue(e.getAttribute("value"));
        gad.setDbmapping(e.getAttribute("dbmapping"));
        gad.setDataDesc(e.getAttribute("desc"));
        if ("".equals(gad.getDataId()) || gad.getDataId()==null ||
            "".equals(gad.getDataField())|| gad.getDataField()==null) throw new GWException("E005");

		logger.debug("data id["+gad.getDataId()+"], "+
						 "field["+gad.getDataField()+"], "+
				      	 "required["+(gad.isRequired()?"Y":"N")+"], "+
						 "default["+(gad.isDefaultValue()?"Y":"N")+"]"+
						 "value["+gad.getDataValue()+"], "+
						 "dbmapping["+gad.getDbmapping()+"], "+
						 "desc["+gad.getDataDesc()+"]");
        return gad;
    }

    /**
     * Load DataDicts xml config
     * @param fileName String xml file name
     * @return boolean success or fail.
     */
    public static boolean loadDictsCfg(String fileName){
		// The version is read from the first datadict element, so a file without one throws on the
		// lookup and returns false. Every item element anywhere in the document becomes one
		// GWDataItem.
		boolean ret = false;
        try {
            Document dom = DOMManager.loadXMLFile(fileName, true);
            Element ver = (Element)dom.getElementsByTagName("datadict").item(0);
            GWDataDicts.setVersion(ver.getAttribute("version"));
            NodeList nodes = dom.getElementsByTagName("item");
            if (nodes==null) return ret;

            for(int i=0; i<nodes.getLength(); i++){
            	Element e = (Element)nodes.item(i);
                GWDataItem item = XmlConfigLoader.parseDictsItem(e);
                GWDataDicts.addItem(item);        	
            }
            ret = true;
        } catch(Exception ex){
            ex.printStackTrace();
            logger.error("load datadict config fail.");
        }
        return ret;
    }

	/**
	 * An absent length is stored as the string "0". blank is true only for "Y". Each valuelist
	 * descendant adds a name and value pair, so an item can carry a fixed list of allowed values.
	 */
	private static GWDataItem parseDictsItem(Element e) {
		GWDataItem item = new GWDataItem();
        item.setId(e.getAttribute("id"));
        item.setName(e.getAttribute("name"));
        item.setDatatype(e.getAttribute("datatype"));
        String sl = e.getAttribute("length");
        if ("".equals(sl) || sl==null) sl = "0";
        item.setLength(sl);
        item.setLentype(e.getAttribute("lengthtype"));
        item.setParity(e.getAttribute("parity"));
        item.setCanblank("Y".equals(e.getAttribute("blank")));
        item.setScope(e.getAttribute("scope"));
        item.setDesc(e.getAttribute("desc"));
        item.setDatasource(e.getAttribute("datasource"));
        // get value list
        NodeList nl = e.getElementsByTagName("valuelist");
        if (nl!=null) {
            for(int i=0; i<nl.getLength(); i++) {
                Element ev = (Element)nl.item(i);
                item.addValue(ev.getAttribute("name"),ev.getAttribute("value"));
            }
        }
        logger.debug("item id["+item.getId()+"], "+
        					  	   "name["+item.getName()+"], "+
        					  	   "datatype["+item.getDatatype()+"], "+
        					  	   "length["+item.getLength()+"], "+
        					  	   "lentype["+item.getLentype()+"], "+
    						   	   "parity["+item.getParity()+"], "+
   						  	   	   "blank["+(item.isCanblank()?"Y":"N")+"]"+
       						   	   "scope["+item.getScope()+"], "+
        						   "datasource["+item.getDatasource()+"]"+
   					  	   	   	   "desc["+item.getDesc()+"]");
        return item;
	}


    /**
     * Registers each thread element under its id with a count parsed by Integer.parseInt. A
     * non-numeric or missing count throws and makes the load return false, leaving the threads
     * registered before it in place.
     */
    public static boolean LoadThreadCfg(String fileName) {
    	boolean ret = false;
    	try {
    		Document dom = DOMManager.loadXMLFile(fileName, true);
    		NodeList nodes = dom.getElementsByTagName("thread");
    		if (nodes==null) return ret;
    		for(int i=0; i<nodes.getLength(); i++) {
    			Node n = nodes.item(i);
    			Element e = (Element)n;
    			GWDaemonThread thread = new GWDaemonThread();
    			thread.setThreadId(e.getAttribute("id"));
                thread.setThreadCount(Integer.parseInt(e.getAttribute("count")));
    			thread.setThreadClass(e.getAttribute("class"));
    			thread.setThreadDesc(e.getAttribute("desc"));
				GWThreadList.addThread(thread.getThreadId(), thread);
				logger.debug("<thread> id["+thread.getThreadId()+"], "+
							   "count["+thread.getThreadCount()+"], "+
							   "class["+thread.getThreadClass()+"], "+
							   "desc["+thread.getThreadDesc()+"]");
    		}
    		ret = true;
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		logger.error("load thread config fail.");
    	}
    	return ret;
    }

	/**
	 * Runs a full load from the directory named by the "xmlPath" property, which makes it possible
	 * to check a configuration set outside the running gateway; the result appears only in the
	 * log.
	 */
	public static void main(String[] args) {
		String xmlPath = PropertiesUtil.getString("xmlPath");
		XmlConfigLoader.loadConfig(xmlPath);
	}
}
