/*
 * Test page that sends all incoming parameters as a URL-encoded body to the configured test action
 * URL and shows the reply. A reply containing "PayMsg" is passed to the browser unchanged. Any
 * other reply is split into key/value pairs, which are converted for page display and stored for
 * the view. The "menu" forward is used when the reply's node is the end state, and "start"
 * otherwise.
 */
package com.obdafen.gateware.struts.action;

import com.obdafen.gateware.common.GWCommon;
import com.obdafen.gateware.common.GWConstant;
import com.obdafen.util.Config;
import com.obdafen.util.UT;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TestViewAction extends Action 
{  
	private static Logger logger = Logger.getLogger("TestViewAction");
	
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException
    {  	
        ActionForward  actForward = null;
        
        String postdata = "";
        Enumeration e = request.getParameterNames();
        while(e.hasMoreElements())
        {
           String itemName = (String)e.nextElement();
           String itemValue = request.getParameter(itemName);
           if(itemName != null || itemValue != null )
           {    
              // Each pair is put in front of the previous ones, so the body lists parameters in
              // reverse order with a trailing "&": a=1 then b=2 gives "b=2&a=1&". Only the first
              // value of a repeated parameter is sent.
              postdata = URLEncoder.encode(itemName, "UTF-8")+"="+URLEncoder.encode(itemValue, "UTF-8")+"&"+postdata;            
           }
        }
        
        //将交易数据提交给http适配器       
        String strdata = GWCommon.syncPostTrans(postdata, GWConstant.C_TESTACTIONURL);
        logger.debug("[httpAdapter return]" + strdata);
        
        // A substring check anywhere in the reply, not a parsed field.
        if(strdata.indexOf("PayMsg") != -1)
        {
            // 将易收费投一步发过来的数据不经处理返回给客户

          	response.setContentType("text/html; charset=ISO-8859-1");
          	PrintWriter out = response.getWriter();
          	out.print(strdata);          	
          	out.flush();
          	out.close();
          	// Returning null stops Struts from forwarding, since the body is already written and
          	// closed.
          	return null;
        }
        
        // 测试时将返回数据转码使用
        Hashtable outData = new Hashtable();
        String[] retdatas = UT.strSplit(strdata.trim(), "&");
            
        if(retdatas != null)
        {
            for(int i=0; i<retdatas.length; i++)
            {
                if(!retdatas[i].endsWith("="))
                {
                    String[] item = UT.strSplit(retdatas[i], "=");                   
                    if(item != null && item.length == 2)
                    {
                        // 测试时将返回数据转码使用
                        outData.put(item[0], Config.setPageDisplayCharset(item[1]));
                        // Keys are kept as is; only values are converted by
                        // Config.setPageDisplayCharset before they are stored.
                        if(GWConstant.C_DEBUG_DATA) logger.debug("item["+item[0]+"]=["+item[1]+"]");
                    }
                }
            }          
        }      
        request.setAttribute(GWConstant.C_OUTDATA, outData);
        
        // A reply without a node entry gives null here, which never equals NODE_ENDSTATE, so the
        // "start" forward is used.
        String nodename = (String)outData.get(GWConstant.C_MSG_NODE);
        if(GWConstant.NODE_ENDSTATE.equals(nodename))
        	actForward=mapping.findForward("menu");
        else
        	actForward=mapping.findForward("start");
        return actForward;
  }
   
}
