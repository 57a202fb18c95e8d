/*
 * Static checks that each answer whether one text value fits one rule: a date pattern, a list of
 * allowed values, a character class, a number form, a length or a numeric range. Each check first
 * turns a null value into "", so null behaves like an empty string. Some checks build on others:
 * isEmail uses hasBlank and validateSpe, isValidDecLen and isMoney use isDouble, and isValidMemo
 * calls isLetterOrNumber for each character. Most checks turn parse errors into false, but
 * chkParity and isLengthValid let NumberFormatException through.
 */
package com.obdafen.gateware.config.flow;

import com.obdafen.util.UT;

import java.math.BigInteger;
import java.util.StringTokenizer;

public class GWDataValueChecker {
	public static boolean isDateFormat(String s){
		s = (s==null)?"":s;
		return UT.IsDateFormat(s,"yyyymmdd");
	}
	/**
	 * The list holds name=value entries split on ";", and s is compared with the part after "=",
	 * not the name. For "A=1;B=2", s "2" gives true and s "B" gives false.
	 */
	public static boolean isValueInList(String s,String list){
		s = (s==null)?"":s;
		StringTokenizer st = new StringTokenizer(list,";");
		while (st.hasMoreTokens()){
			String entry = st.nextToken();
			// pair[1] is read without a length check, so an entry with no "=" fails inside strSplit's
			// result rather than being skipped.
			String pair[] = UT.strSplit(entry,"=");
			if (s.equals(pair[1])){
				return true;
			}
		}
		return false;
	}
	/**
	 * 验证特殊字符
	 * @return boolean: true 有效；false 无效；
	 */   
	public static boolean validateSpe(String au){
		// Returns false if any of the characters " ^ < ' = appears, or if the text "&nbsp"
		// appears; an empty string passes.
		au=(au==null)?"":au;
		for(int i=0;i< au.length();i++){
			if( au.charAt(i)=='\"' || au.charAt(i)=='^'  || au.charAt(i)=='<' || au.charAt(i)=='\'' || au.charAt(i)=='=' )
			return false;
		}
		int pos=au.indexOf("&nbsp");
		if(pos >=0)
		return false;
		return true;
	}
	/**
	 * Both the ASCII space and the full-width ideographic space count, and one of either is enough
	 * for true. Tabs are not counted.
	 */
	public static boolean hasBlank(String s){
		s = (s==null)?"":s;
		int i=0;
		for(int j=0; j<s.length(); j++){
			if(s.charAt (j)==' ') i++;
			else if( s.charAt (j)=='　') i++;
		} 
		if ( i==0 ) return false;
		else return true;
	}
	public static boolean isEmail(String address) {
		address = (address==null)?"":address;
		int j=0;    
		if ( "".equals(address) || address == null ) return false;
		if ( address.length()<3) return false;
		if ( hasBlank(address)) return false;
		if(address.indexOf('.')<1) return false;
		
		if(address.indexOf('@')<1) return false;
		for(int i=0;i< address.length();i++) {
			if (address.charAt(i)==(char)64 ) j++;
		}   
		if ( j>1) return false;   
		if ( address.charAt (0) ==(char)64 || address.charAt(address.length()-1)==(char)64 ) return false;
			
		if( !validateSpe(address) ) return false;
		return true;
	}
	public static boolean isValidIP(String s){
		s = (s==null)?"":s;
		try {
			String[] ips = UT.strSplit(s,".");
			if((ips==null)||(ips.length!=4)) return false;
			for (int i=0; i<4; i++) {
				int x = Integer.parseInt(ips[i]);
				if ((x <0) || (x >255)) return false;
			}
		} 
		catch(Exception ex) {
			return false;
		} 
		return true;
	}
	/**
	 * Allows only digits, parentheses and hyphens. The empty string passes because the loop never
	 * runs.
	 */
	public static boolean isTelNumber(String s){
		s = (s==null)?"":s;
		String str="0123456789()-";
		for(int i=0; i<s.length(); i++){
			if (str.indexOf(s.charAt(i))<0) return false;
		}
		return true;
	}
	/**
	 * True when s parses as a long, so "12" passes while "1.5", "" and "9223372036854775808" fail.
	 */
	public static boolean isInteger(String s){
		s = (s==null)?"":s;
		try {
			BigInteger.valueOf(Long.parseLong(s));
			return true;
		}
		catch(Exception ex){
			return false;
		}
	}
	public static boolean isNumber(String s){
		s = (s==null)?"":s;
		try {
			return (UT.isDigital(s) ? true : false);
		}
		catch(Exception ex){
			return false;
		}
	}
	/**
	 * Double.parseDouble trims surrounding whitespace and also accepts forms such as "1e3" and
	 * "NaN".
	 */
	public static boolean isDouble(String s){
		s = (s==null)?"":s;
		try {
		Double.parseDouble(s);
		return true;
		}
		catch(NumberFormatException ex){
		 return false;
		}
	}
	/**
	 * Counts chars, not bytes, so a negative maxlen rejects even the empty string.
	 */
	public static boolean isValidLength(String s,int maxlen){
		s = (s==null)?"":s;
		if (s.length()<=maxlen) return true;
		return false;
	}
	/**
	 * len limits the whole text, including sign and point, and declen limits the digits after the
	 * first '.'. For "123.45" with len 6, declen 2 gives true and declen 1 gives false.
	 */
	public static boolean isValidDecLen(String s,int len,int declen){
		s = (s==null)?"":s;
		if (!GWDataValueChecker.isDouble(s)) return false;
		if (s.length()>len)  return false;
		if (s.indexOf(".")==-1) return true;
		String dec = s.substring(s.indexOf(".")+1);
		if (dec.length()<=declen) return true;
		return false;
	}
	public static boolean isLetter(String s){
		s = (s==null)?"":s;
		int x;
		for(int i = 0; i < s.length(); i++){
			x = s.charAt(i);
			if (!((x>64 && x<91)||(x>96 && x<123))){ // Letter [A-Za-z]
				return false;
			}
		}
		return true;
	}  
	public static boolean isLetterOrNumber(String s){
		s = (s==null)?"":s;
		int x;
		for(int i = 0; i < s.length(); i++){
			x = s.charAt(i);
			if (!((x>47 && x<58)||(x>64 && x<91)||(x>96 && x<123))){ // Letter or digit [0-9A-Za-z]
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each char must be one that UT.isChinese accepts, an ASCII letter or digit, ',' or '.'.
	 */
	public static boolean isValidMemo(String s) {
		s = (s==null)?"":s;
		if (s == null || "".equals(s)) {
			return true;
		}
		char[] allChar = s.toCharArray();
		for (int i = 0 ; i < allChar.length ; i++) {
			if (!(UT.isChinese(allChar[i]) || isLetterOrNumber(String.valueOf(allChar[i])) 
					|| allChar[i] == ',' || allChar[i] == '.')) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Accepts zero and any positive value that isDouble takes, with no limit on decimal places.
	 */
	public static boolean isMoney(String s){
		s = (s==null)?"":s;
		if (isDouble(s)){
			if(Double.parseDouble(s)<0 ) 
				return false;
			else 
				return true;
		}
		else
			return false;
	}
	/**
	 * yszd holds "low~high", with both ends inclusive. A missing yszd, no '~', or not exactly two
	 * parts means no limit and gives true. Any unparsable bound or value gives false. With
	 * "30~50", "50" passes and "50.1" fails.
	 */
	public static boolean chkScope(String curValue, String yszd) { //取值范围
		curValue = (curValue==null)?"":curValue;
		double d, u, x;   //d : the lower limit; u : the upper limit; x : the current value 
		if("".equals(yszd) || yszd == null || yszd.indexOf('~') <= -1)
			return true;                   
		String[] limit = UT.strSplit(yszd, "~");  //e.g. yszd = '30~50'
		if(limit == null || limit.length != 2 || limit[0] == null || limit[1] == null)
			return true;
		try {
			d = Double.parseDouble(limit[0]);
			u = Double.parseDouble(limit[1]);
			x = Double.parseDouble(curValue);
		} catch(NumberFormatException e) {
			return false;
		} 
		if(x >= d && x <= u)
			return true;
		else
			return false;
	}
	
	/**
	 * Length is measured in bytes of the platform default charset, so a non-ASCII char may count
	 * for more than one. requiredLength forms: "low~high" inclusive, "a,b,c" exact alternatives,
	 * or a single n where n <= 0 (or an empty requiredLength) means no limit, lenType "F" means
	 * exactly n, otherwise at most n. A non-numeric part throws NumberFormatException.
	 */
	public static boolean isLengthValid(String strValue,String requiredLength,String lenType) {
		strValue = (strValue==null)?"":strValue;
		boolean valid = false;
		int strlen = strValue.getBytes().length;
		// The range form is tested before the list form, so a value holding both '~' and ',' takes
		// the range branch.
		if (requiredLength.indexOf('~') > -1) {
			String[] lowups = UT.strSplit(requiredLength,"~");
			if (lowups != null && lowups.length == 2) {
				int lower = Integer.parseInt(lowups[0]);
				int upper = Integer.parseInt(lowups[1]);
				if (strlen >= lower && strlen <= upper) {
					valid = true;
				}
			}
		}
		else if (requiredLength.indexOf(',')> -1) {
			String mods[] = UT.strSplit(requiredLength,",");
			if (mods != null) {
				for (int i = 0; i < mods.length; i++) {
					int reqlen = Integer.parseInt(mods[i]);
					if (strlen == reqlen) {
						valid = true;
						break;
					}
				}	
			}			
		}
		else {
			// With "10", lenType "F" needs exactly 10 bytes and any other lenType allows 0 to 10.
			int reqlen = "".equals(requiredLength) ? 0 : Integer.parseInt(requiredLength);
			if (reqlen <= 0) {     // 不需要考虑长度
				valid = true;
			}
			else if ("F".equals(lenType)) {
				if (strlen == reqlen) {
					valid = true;
				}
			}
			else if (strlen <= reqlen) {
				valid = true;
			}
			
		}
		return valid;
	}
	/**
	 * Empty or non-numeric input throws NumberFormatException. Any parity other than "O" or "E"
	 * passes. Because the test is x % 2.0, a fraction such as 3.5 leaves 1.5, so "E" rejects it
	 * and "O" accepts it.
	 */
	public static boolean chkParity(String value, String parity) {
		value = (value==null)?"":value;
		double x;
		x = Double.parseDouble(value);
		if("O".equals(parity)) {   // odd check
			if(x%2.0 == 0.0)
				return false;
		} else if("E".equals(parity)) { // even check
			if(x%2.0 != 0.0)
				return false;
		}
		return true;
	}
	
	
	/**
	 * Prints sample isNumber and isValidMemo results to standard output.
	 */
	public static void main(String[] args) {
System.out.println(GWDataValueChecker.isNumber("1111111111111111111111111111111 1111123213"));
String s = "你好吗？..。.asdf123hgcvadf";
if (GWDataValueChecker.isValidMemo(s)) {
	System.out.println("VALID");
} else {
	System.out.println("INVALID");
}
	}
}
