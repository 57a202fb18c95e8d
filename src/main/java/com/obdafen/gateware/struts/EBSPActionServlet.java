/*
 * Brings the gateway up when the Struts servlet starts and shuts it down when the servlet is
 * destroyed. init runs the base Struts setup and prepares the thread controller. It then loads the
 * full and the lite XML configuration from the xmlPath property, starts the daemon threads and
 * client listeners, and fills the bank and province tables that DataQueryAction holds statically.
 * An exception inside the try block is logged and not rethrown, so the servlet still comes up but
 * every later step is skipped. destroy stops the services before handing control back to Struts.
 */
package com.obdafen.gateware.struts;

import com.obdafen.gateware.config.XmlConfigLoader;
import com.obdafen.gateware.lite.config.LiteCfgLoader;
import com.obdafen.gateware.service.thread.GWThreadController;
import com.obdafen.gateware.struts.action.DataQueryAction;
import com.obdafen.util.Charset;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionServlet;

/**
 * 启动方法
 * 
 *
 */
public class EBSPActionServlet extends ActionServlet {

	private static final long serialVersionUID = 1L;
	private Logger logger = Logger.getLogger(getClass());
    protected String docRoot;

    public void init(ServletConfig servletconfig)
            throws ServletException {
        logger.info("starting EBSP platform: ");

        super.init(servletconfig);

    	//实始化线程控制器
    	GWThreadController.init();

        // cache system ACL, logic code, flow code into memory
        try {
            logger.info("loading system configuration...");
            String xmlPath = PropertiesUtil.getString("xmlPath");
            XmlConfigLoader.loadConfig(xmlPath);
        	LiteCfgLoader.loadConfig(xmlPath);
            logger.info("system configuration load complete!");

        	//启动各服务
            GWThreadController.startDaemonThreads();
            GWThreadController.startClientListeners();
            
            //加载一些必要的代码表
            loadSomeCodes();
            logger.info("EBSP system started in RUNNING mode.");
        }
        catch(Exception ex) {
            ex.printStackTrace();
            logger.error("init error: " +ex.getMessage());
        }

    }
    
    /**
     *加载一些必要的代码表.
     */
    private void loadSomeCodes() {
    	//加载银行主键
        int bankcount = PropertiesUtil.getInt("BANKCOUNT");
        // Reads BANKCOUNT entries, with keys numbered from 1. Each value must split into at least
        // an id and a name; otherwise fields[1] throws, and init's catch ends the rest of startup.
        for(int i=0; i<bankcount; i++) {
        	String value = PropertiesUtil.getString("BANK_"+UT.formatInt("%02d",i+1));
        	String[] fields = UT.strSplit(value, ",");
        	String bankid = fields[0];
        	String bankname = fields[1];
        	// The bank name is stored as read. DataQueryAction passes it through Charset.StrToHex
        	// only when it answers a bank query.
        	DataQueryAction.addBank(bankid, bankname);
        }
        
    	//加载代码PROVINCE
        int procount = PropertiesUtil.getInt("PROVINCECOUNT");
        for(int i=0; i<procount; i++) {
        	String value = PropertiesUtil.getString("PROV_"+UT.formatInt("%02d",i+1));
        	String[] fields = UT.strSplit(value, ",");
        	String pId = fields[0];
        	String pName = Charset.StrToHex(fields[1]);
        	// The province is kept as a single "id=convertedName" string. DataQueryAction splits
        	// it at the first "=" and writes it back out unchanged.
        	String pStr = pId + "=" +pName;
        	DataQueryAction.PROVINCELIST.add(pStr);
        }

    }

    public void destroy() {
        logger.info("shutdown EBSP platform: ");

    	//销毁各服务
    	GWThreadController.stopDaemonThreads();
    	GWThreadController.stopClientListeners();
    	logger.info("EBSP platform in SHUTDOWN mode.");

        super.destroy();
    }
    
}
