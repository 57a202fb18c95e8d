/*
 * Builds the GWLiteProcs registry from XML. loadConfig reads an index file under xmlPath, named by
 * the LiteCfgXml property with litecfg.xml as the default. For each tran entry in it, loadLiteProc
 * parses the referenced file into a GWLiteProc, whose steps carry Rhino scripts compiled by
 * getEventScript. reLoadConfig clears the registry first, while loadConfig on its own adds to what
 * is already loaded. loadConfig and loadLiteProc report failures as false rather than throwing.
 */
package com.obdafen.gateware.lite.config;

import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.config.flow.GWLogic;
import com.obdafen.gateware.exception.GWErrorCode;
import com.obdafen.gateware.exception.GWException;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.dommanager.DOMManager;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LiteCfgLoader {
	private static Logger logger = Logger.getLogger(LiteCfgLoader.class);

	public static void clear() {
		GWLiteProcs.clear();
	}

	/**
	 * Because clearing comes first, a failed reload keeps only the procedures loaded before the
	 * failing entry.
	 */
	public static boolean reLoadConfig(String xmlPath) {
		clear();
		return loadConfig(xmlPath);
	}

	public static boolean loadConfig(String xmlPath) {
		try {
			// xmlPath is joined to the file name without a separator, so it must end with one. For
			// example, "/cfg/" gives "/cfg/litecfg.xml".
			Document dom = DOMManager.loadXMLFile(xmlPath + PropertiesUtil.getString("LiteCfgXml", "litecfg.xml"), true);
			NodeList nodes = dom.getElementsByTagName("tran");
			if (nodes != null) {
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					Element elem = (Element) node;
					String txcode = elem.getAttribute("txcode");
					String mccode = elem.getAttribute("mccode");
					String file = elem.getAttribute("file");

					String fileName = xmlPath + file;

					if (loadLiteProc(txcode, mccode, fileName)) {
						logger.info("load lite [" + txcode + "][" + mccode + "][" + fileName + "] success!");
					} else {
						logger.info("load lite [" + txcode + "][" + mccode + "][" + fileName + "] failed!");
						// Loading stops at the first file that fails, and entries already
						// registered stay.
						return false;
					}
				}
			} else {
				return false;
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean loadLiteProc(String txcode, String mccode, String fileName) {
		try {
			Document dom = DOMManager.loadXMLFile(fileName, true);
			// Each tran element in the procedure file becomes a step, in document order. The
			// procedure is registered even when the file has no steps.
			NodeList nodes = dom.getElementsByTagName("tran");
			if (nodes != null) {
				GWLiteProc proc = new GWLiteProc();
				proc.setTxcode(txcode);
				proc.setMccode(mccode);
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					Element elem = (Element) node;
					String name = elem.getAttribute("txcode");
					String define = elem.getAttribute("define");
					String desc = elem.getAttribute("desc");

					logger.debug("tran name=" + name + ", define=" + define + ", desc=" + desc);
					GWLiteProcTran tran = new GWLiteProcTran();
					tran.setTxcode(name);
					tran.setTxDefine(define);
					tran.setTxDesc(desc);
					// Scripts are named after the procedure's txcode, not the step's, as in
					// "T01_onenter". All steps of one procedure therefore share the same script
					// names.
					tran.setOnEnterEvent(getEventScript(elem, txcode, "onenter"));
					tran.setOnLeaveEvent(getEventScript(elem, txcode, "onleave"));
					tran.setOnErrorEvent(getEventScript(elem, txcode, "onerror"));
					proc.addTran(tran);
				}
				GWLiteProcs.addProc(proc);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	private static Script getEventScript(Element elem, String txcode, String eventName) throws GWException {
		try {
			Script script = null;

			String scriptText = null;

			// Elements are searched among all descendants, and only the first match is used.
			NodeList eventNodes = elem.getElementsByTagName(eventName);
			if (eventNodes != null) {
				Node eventNode = eventNodes.item(0);
				if (eventNode != null) {
					// The event text must be a CDATA section that is the element's first child.
					// Any other node kind fails the cast and is rethrown as E_PARSE_LITEXML_ERROR.
					Node cdnode = eventNode.getFirstChild();
					CDATASection cdata = (CDATASection) cdnode;

					if (cdnode != null) {
						scriptText = cdata.getData();
					}
				}
			}

			logger.debug("event[" + eventName + "][" + scriptText + "]");
			if (scriptText != null && !"".equals(scriptText)) {
				Context ctx = Context.enter();
				try {
					// The shared imports from GWLogic go before the event text on lines of their
					// own. Line numbering starts at 1 with that prefix.
					script = ctx.compileString(GWLogic.getScriptImport() + "\n" + scriptText, txcode + "_" + eventName, 1, null);
				} finally {
					// Calling exit in finally pairs it with enter even when compilation throws,
					// which keeps the thread's Rhino context count balanced.
					Context.exit();
				}
			}
			return script;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new GWException(GWErrorCode.E_PARSE_LITEXML_ERROR);
		}
	}

	/**
	 * Loads the general XML configuration before the lite one, both from the directory in the
	 * xmlPath property.
	 */
	public static void main(String[] args) {
		XmlConfigLoader.loadConfig(PropertiesUtil.getString("xmlPath"));
		loadConfig(PropertiesUtil.getString("xmlPath"));
	}
}
