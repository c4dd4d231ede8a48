/*
 * Decodes Base64 text as UTF-8, returning the given default for null input or any decoding
 * failure.
 */
package android.utils;

import android.util.Base64;

public class Base64Utils {
	
	public final static String UTF8 = "UTF-8";
	
	public static String decode(String source, String def) {
		try {
			return source == null ?  def : new String(Base64.decode(source, Base64.DEFAULT), UTF8);
		} catch (Exception e) {
			return def;
		}
	}
}
