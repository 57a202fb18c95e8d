/*
 * Looks up transaction journal rows for a merchant, a business code and a date prefix, and returns
 * them as an XML grid. With qt=Y the business code is built from operator number and guarantee
 * type, and column c2 shows a segment of PrivateData. Otherwise GuaranteeNo is used and c2 shows
 * BusinessCode. Today's date queries T_JournalInfo, other dates query a table named with the date
 * as suffix. Missing parameters or a failed query give an empty grid of size 0.
 */
package com.obdafen.gateware.struts.action;

import com.obdafen.util.Charset;
import com.obdafen.util.PropertiesUtil;
import com.obdafen.util.UT;
import com.obdafen.util.jdbc.JDBC;
import com.obdafen.util.jdbc.Result;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class JournalQueryAction extends Action
{ 
	/**
	 * Value of the qt parameter that selects the operator and guarantee-type mode.
	 */
	private static final String QUERY_F = "Y";
	/**
	 * Static cache of status code to display text, shared by all requests and filled by
	 * getCodeInfo.
	 */
	private static Hashtable htCodeInfo = new Hashtable();
    private static Logger logger = Logger.getLogger("JournalQueryAction"); 
    
    public JournalQueryAction()
    {
    }
    
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    	boolean isPA = false;
        String queryType = request.getParameter("qt");        
        String businessCode = "";
        //采用专用方式查询申请单使用情况
        if(QUERY_F.equals(queryType)) {
        	isPA = true;
        	String operatorNo = request.getParameter("OperatorNo");
        	String guaranteeType = request.getParameter("GuaranteeType");
        	// For example OperatorNo "A01" and GuaranteeType "2" give "A01-2"; a missing parameter
        	// becomes the text "null" in the code.
        	businessCode = operatorNo + "-" + guaranteeType;
        } else {        	
          //采用网关方式杳询情况
          businessCode = request.getParameter("GuaranteeNo");
        }
        String transDate = request.getParameter("TransDate");
        String mccode = request.getParameter("Mccode");

        // All three values must pass UT.isValidString; otherwise the empty grid below is returned.
        if(UT.isValidString(businessCode) && UT.isValidString(transDate) && UT.isValidString(mccode))
        {        	 
        	String query = "";
        	String nowDate = UT.getSysDate();
        	// A plain string comparison, so transDate must be in the same format UT.getSysDate
        	// returns for the current table to be chosen.
        	if(nowDate.equals(transDate)) {
        		// The LIKE pattern matches TransDatetime values that begin with transDate.
        		query = "select BusinessCode, PrivateData, Amount, CardNo, TransDatetime, IssueNo, TransStatus from T_JournalInfo where InMerchantId='"+sqlQuote(mccode)+"' and "+"BusinessCode='" + sqlQuote(businessCode) + "' and TransDatetime like '" + sqlQuote(transDate) + "%'";
        	} else {
                // 表名后缀只保留字母和数字
                query = "select BusinessCode, PrivateData, Amount, CardNo, TransDatetime, IssueNo, TransStatus from T_JournalInfo" + transDate.replaceAll("[^0-9A-Za-z]", "") + " where "+"InMerchantId='"+sqlQuote(mccode)+"' and "+"BusinessCode='" + sqlQuote(businessCode) + "' and TransDatetime like '" + sqlQuote(transDate) + "%'";        		
        	}
        	
        	String respXml = "";
        	try
            {
               // Columns come back in select order: 0 BusinessCode, 1 PrivateData, 2 Amount, 3
               // CardNo, 4 TransDatetime, 5 IssueNo, 6 TransStatus.
               Result rs = JDBC.executeQuery(query);
               if(rs.rowNum() > 0)
               {
                  for(int i=0; i<rs.rowNum(); i++)
                  {
                     // c1 is a row number starting at 1.
                     String itemXml = "<row><c1>" + (i+1) + "</c1>";
                     if(!isPA)
                     {
                    	itemXml += "<c2>" + rs.getString(i, 0) + "</c2>";
                     }	
                     else
                     {
                 		// 从PrivateData中取出以"+"分隔的第4段，截到空格为止
                  		String privateData = rs.getString(i, 1);
                  		if(privateData != null && !"".equals(privateData)) 
                  		{
                  			String[] segments = UT.strSplit(privateData, "+");
                  			if(segments != null && segments.length >= 4) 
                  			{
                  				// For example "a+b+c+X12 rest" gives "X12"; fewer than four
                  				// segments give an empty c2.
                  				privateData = segments[3];
                  				int sp = privateData.indexOf(" ");
                  				if(sp >= 0) privateData = privateData.substring(0, sp);
                  			} 
                  			else 
                  			{
                  				privateData = "";
                  			}
                  		} 
                  		else
                  		{
                  			privateData = "";
                  		}                    	
                     	itemXml += "<c2>" + privateData + "</c2>";
                     }
                     
                     itemXml += "<c3>" + rs.getString(i, 2) + "</c3>";
                     itemXml += "<c4>" + rs.getString(i, 3) + "</c4>";
                     itemXml += "<c5>" + rs.getString(i, 4) + "</c5>";
                     itemXml += "<c6>" + rs.getString(i, 5) + "</c6>";
                     String status=rs.getString(i, 6);
                     // c7 holds "status:text" passed through Charset.StrToHex, where the text
                     // comes from the cached lookup.
                     String info=Charset.StrToHex(status+":"+getCodeInfo(status));
                     itemXml += "<c7>" + info + "</c7></row>";
                     
                     respXml += itemXml;
                  }
                  // The size attribute equals the number of row elements.
                  respXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<grid size=\""+rs.rowNum()+"\">"+respXml+"</grid>";
               }	
               else
               {
                  respXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<grid size=\"0\"/>";
               }
               
            }
            catch(Exception ex)
            {
               ex.printStackTrace();
               logger.error("ActionForward error:" + ex.getMessage()) ;
               // A failure returns the same empty grid as a query with no rows.
               respXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<grid size=\"0\"/>";
            } 
            buildTxtResponse(response, respXml);
            return null;
        }
        buildTxtResponse(response, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+"<grid size=\"0\"/>");
        return null;
    }
    
    // SQL字符串常量中的单引号转义
    private static String sqlQuote(String value)
    {
    	// Doubles each single quote, so "a'b" becomes "a''b"; callers pass only values already
    	// checked by isValidString.
    	return value.replace("'", "''");
    }
    
    public String getCodeInfo(String status) 
    {
    	// On a cache miss the property "STATUS_" plus the code is read and stored; two threads
    	// missing at once both read it, and the later put wins.
    	String ret = (String)htCodeInfo.get(status);
    	if(ret == null)
    	{
        	ret = PropertiesUtil.getString("STATUS_" + status);
        	htCodeInfo.put(status, ret);
    	}
    	return ret;
    }  
    
    public void buildTxtResponse(HttpServletResponse response, String txtString)
    {
        try
        {
            PrintWriter out = response.getWriter();
            // Unlike HttpAdapterAction, the content type here is text/xml with no charset.
            response.setContentType("text/xml");
            out.print(txtString);
 
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            logger.error("buildTxtResponse error:" + ex.getMessage()) ;
        }
    } 
}
