/*
 * Provides static helpers for null-tolerant string checks, lenient number parsing with fallbacks,
 * boolean conversion, clock-style duration formatting, URL encoding and lowercase hex output.
 */
package android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class BaseUtils
{
	
	public static String maskNull(String str)
    {
        return (null == str) ? "" : str;
    }
	
	 public static boolean isEmpty(String str)
	    {
	        // Only null and the zero-length string count as empty; a whitespace-only string such
	        // as " " does not.
	        return "".equals(maskNull(str));
	    }
	 
	 public static boolean isNotEmpty(String str)
	 {
	       return !isEmpty(str);
	 }
	
	/***
	 * String -> int
	 * */
	public final static int toInt(Object val, int def)
	{
		if (val == null)
		{
			return def;
		}
		try
		{
			// The value is trimmed first, so " 42 " gives 42. Out-of-range input such as
			// "3000000000", and non-integer input such as "4.5", throw NumberFormatException and
			// fall back to def.
			return Integer.parseInt(val.toString().trim());
		}
		catch (RuntimeException e)
		{

			return def;
		}
	}
	
	public final static long toLong(Object val, long def)
	{
		if (val == null)
		{
			return def;
		}
		try
		{
			return Long.parseLong(val.toString().trim());
		}
		catch (RuntimeException e)
		{

			return def;
		}
	}
	
	
	public final static double toDouble(Object val, double def)
	{
		if (val == null)
		{
			return def;
		}
		try
		{
			return Double.parseDouble(val.toString().trim());
		}
		catch (RuntimeException e)
		{

			return def;
		}
	}
	
	public final static String toStr(Object val, String def)
	{
		if (val == null)
		{
			return def;
		}
		try
		{
			// A toString that throws a RuntimeException also yields def.
			return val.toString().trim();
		}
		catch (RuntimeException e)
		{

			return def;
		}
	}
		
	public static  boolean getBoolean(int value)
		{
			// Only positive values give true; zero and negative values give false.
			if ( value > 0 ) {
				return true;
			} 
			return false;
		}
		
	public static  boolean getBoolean(String value)
	{
	  	if (value == null)
    	{
    		return false;
    	}
	    // parseBoolean ignores case and gives false for anything except "true", so "yes" gives
	    // false.
	    return Boolean.parseBoolean(value);
	}
	
	public static  boolean getBoolean(String value, boolean defaultValue)
	{
	  	if (value == null)
    	{
    		return defaultValue;
    	}
	    // The default applies only to null. A non-null string that is not "true", such as "yes",
	    // still gives false.
	    return Boolean.parseBoolean(value);
	}
	
	public static String escapeNull(String str, String defaultStr) {
		if (str == null) {
			return defaultStr;
		}
		return str;
	}
	
	public static String escapeNull(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}
	public static String escapeNull(Object str) {
		if (str == null) {
			return "";
		}
		return String.valueOf(str);
	}
	
	public static String formatDuration(long time){

		// Input is in milliseconds, and the cast keeps only the low 32 bits, so very large values
		// wrap.
		int arg = (int) time;
		int t = arg / 1000;

		int hour = 0;
		int minute = t / 60;
		
		hour = minute / 60;
		minute = minute % 60;
		
		int second = t % 60 ;
		
		StringBuffer result = new StringBuffer();
		// For example, 3725000 gives t=3725, minute 62, hour 1, minute 2, second 5, so the result
		// is "01:02:05". Below one hour the hour part is left out, so 65000 gives "01:05". Hours
		// of 100 or more print in full, and fractions of a second are dropped.
		if(hour > 0){
			result.append(hour < 10 ? "0" + hour : hour);
			result.append(":");
		}
	
		result.append(minute < 10 ? "0" + minute : minute);
		result.append(":");
		result.append( second < 10 ? "0" + second : second);
		
		return result.toString();
	}
	
	public static boolean matchLetter(String c)
	{
		if (c == null || c.isEmpty()) 
		{
			return false;
		}
		
	    String reg = "[a-zA-Z]";
	    // matches needs the whole string to match, so only a single ASCII letter gives true; "ab"
	    // and "é" give false.
	    return c.matches(reg);
	}	
	
	public static String encodeURL(String src , String def)
	{
		try {
			return URLEncoder.encode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {			
			return def;
		}
	}
	
	public static String dencodeURL(String src , String def)
	{
		try {
			// A plus sign decodes to a space. A malformed escape such as "%zz" throws
			// IllegalArgumentException, which is not caught here.
			return URLDecoder.decode(src, "UTF-8");
		} catch (UnsupportedEncodingException e) {			
			return def;
		}
	}
	
	
	private static final char[] DIGITS_LOWER =
	    {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	private static char[] encodeHex(byte[] data, char[] toDigits)
	{
	    int l = data.length;
	    char[] out = new char[l << 1];
	    // two characters form the hex value.
	    for( int i = 0, j = 0; i < l; i++ )
	    {
	    	// Masking before the unsigned shift keeps the sign out of the index: byte -1 (0xFF)
	    	// gives indexes 15 and 15, which writes "ff".
	    	out[j++] = toDigits[ ( 0xF0 & data[i] ) >>> 4 ];
	        out[j++] = toDigits[ 0x0F & data[i] ];
	    }
	    return out;
	}
	
	/**
	 * byte[] 转16进制
	 */
	public static String encodeHexString(byte[] data){
		// For example, bytes {0x0A, 0x1F} give "0a1f", and an empty array gives an empty string.
		return  new String(encodeHex(data, DIGITS_LOWER));
	}
}
