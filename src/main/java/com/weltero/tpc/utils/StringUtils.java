/*
 * Static helpers for text: hex-to-char decoding, RTL detection, locale parsing, size formatting,
 * MD5 hex digests, trimming of names and numbers, and lenient parsing of booleans and ints.
 */
package com.weltero.tpc.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static final String EMPTY_STRING = "";
	public final static String systemEncoding = "windows-1252"; 	
	public final static Charset LATIN1_CHARSET = Charset.forName("ISO-8859-1");
	public final static Charset WIN1252_CHARSET = Charset.forName("windows-1252"); 
	
	/**
	 * Matches digits only, and also matches the empty string.
	 */
	public final static Pattern numberPattern = Pattern.compile("^\\d*$");
	
	/**
	 * Reads the text in chunks of four hex digits, each giving one char, so "00410042" becomes
	 * "AB". When i reaches length the chunk is empty, which fails to parse and ends the loop.
	 */
	public static String convertUnicode(String text) {
		if (text != null) {
			StringBuilder result = new StringBuilder();
		    int length = text.length();
		    for (int i = 0; i <= length; i = i + 4) {
		        try {
					final int utf16;
					utf16 = Integer.parseInt(text.substring(i,
							Math.min(i + 4, length)), 16);
					final char chChar = (char) utf16;
					result.append(chChar);
				} catch (NumberFormatException e) {
					break;
				}
		    }
		    return result.toString();
		}else {
			return null;
		}
	}
	
	/**
	 * Checks whether a character belongs to an Arabic or Hebrew range
	 * 
	 * @param c character to check
	 * @return true for right-to-left characters
	 */
	private static boolean isRtl(char c) {
		if ( (c >= 0x0600 && c <= 0x0700)    // arabic
		  || (c >= 0x074f && c <= 0x077f)    // arabic supplement
		  || (c >= 0xfb50 && c <= 0xfe00)    // Arabic presentation forms A
		  || (c >= 0xfe70 && c <= 0xfeff)    // Arabic presentation forms B
		  || (c >= 0x0590 && c <= 0x05ff)    // hebrew
		  || (c >= 0xFB1D && c <= 0xFB40)) { // hebrew presentation forms
			return true;
		} else {
			return false;
		}
	}
    
	/**
	 * Encodes the decoded chars as windows-1252 bytes and decodes them with the platform default
	 * charset; returns null when nothing was decoded.
	 */
	public static String convertUnicodeSystem(String text) {
		String result = convertUnicode(text);
		if(!TextUtils.isEmpty(result))
			return new String(result.getBytes(WIN1252_CHARSET));
		else
			return null;
	}
	
	public static String capitalizeFirstLettersTokenizer(String s) {
	    // The true flag returns the spaces as tokens of their own, so the spacing is kept: "hello
	    // world" becomes "Hello World".
	    StringTokenizer st = new StringTokenizer(s, " ", true);
	    StringBuilder sb = new StringBuilder();

	    while (st.hasMoreTokens()) {
	        String token = st.nextToken();
	        token = String.format("%s%s", Character.toUpperCase(token.charAt(0)), token.substring(1));
	        sb.append(token);
	    }

	    return sb.toString();
	}

	/**
	 * Splits on '-': "en-US" gives language en and country US. An empty string gives a Locale with
	 * an empty language, and four or more parts give null.
	 */
	public static Locale constructLocale(String value) {
		String[] currentLanguage = value.split("-");
		Locale locale = null;
		switch (currentLanguage.length) {
		case 1:
			locale = new Locale(currentLanguage[0]);
			break;
		case 2:
			locale = new Locale(currentLanguage[0], currentLanguage[1]);
			break;
		case 3:
			locale = new Locale(currentLanguage[0], currentLanguage[1], currentLanguage[2]);
			break;
		default:
			Logger.w("Unknown locale [" + value + "]");
			break;
		}
		return locale;
	}

	/**
	 * Shifts right by 10 bits while the value exceeds 1 MiB, then prints the value divided by
	 * 1024. For 5,000,000 one shift gives 4882, which is over 1024, so the index is 2 and the
	 * result is "4.8 MB". For 2048 the result is "2.0 KB".
	 */
	public static String getHumanReadableSize(long byte_size) {
		String units = " KMGTPE"; // (kilo, mega, giga, etc.)
		int i = 0;

		for (; byte_size > 1024 * 1024; byte_size >>= 10)
			i++;
		if (byte_size > 1024)
			i++;

		return String.format("%.1f %cB", (float) byte_size / 1024, units.charAt(i));
	}
	
	public static String getLocaleDisplayName(Locale currLocale) {
		String displayLanguage = currLocale.getDisplayLanguage();
		String displayCountry = currLocale.getDisplayCountry();

		return String.format("%s (%s)", (TextUtils.isEmpty(displayLanguage)?currLocale.getLanguage():displayLanguage),
				(TextUtils.isEmpty(displayCountry)?currLocale.getCountry():displayCountry));
	}


	/**
	 * The hex is lowercase with two digits per byte, taken from the bytes in the platform default
	 * charset; the result is empty if MD5 is unavailable.
	 */
	public static String md5(String s) {
		String sResult = EMPTY_STRING;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte b : messageDigest)
				hexString.append(String.format("%02x", 0xFF & b));
			sResult = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.d(e.toString());
		}
		return sResult;
	}

    // Trim up to the first non alpha-numeric character (keep '-' character)
    static public String trimForName(String name) 
    {
    	// Keeps only the leading run of letters, digits, whitespace and '-', so "ab-12 c!x"
    	// becomes "ab-12 c".
    	name = name.trim();
    	int i = 0;    	
    	while (i < name.length() 
    			&& ( Character.isLetterOrDigit(name.charAt(i))
    				|| Character.isWhitespace(name.charAt(i))
    				|| name.charAt(i) == '-'))
    		++i;

	    return name.substring(0, i);
    	
    }
    
    /**
     * Returns the leading digits with leading zeros dropped. "007abc" gives "7", "000" gives "0"
     * (nStart is pulled back one), no leading digit gives "0", and a blank input gives "".
     */
    static public String trimForNumber(String str) 
    {
    	str = str.trim();
    	final int n = str.length();
    	if (n < 1) {
    		return str;
    	}
    	int nStart = 0;
    	int nEnd = 0;
    	
    	while(nEnd < n && Character.isDigit(str.charAt(nEnd))) {
    		if (nStart == nEnd && str.charAt(nEnd) == '0') {
    			nStart = nEnd + 1;
    		}
    		++nEnd;    		
    	}
    	if (nEnd == 0) {
    		return "0";
    	} else {
    		if (nStart >= nEnd) {
    			nStart = nEnd - 1;
    		}
    		return str.substring(nStart, nEnd);
    	}    	
    }    
    
    /**
     * Search in text RTL symbols
     * @param text Text to search RTL symbols
     * @return True if text has RTL symbols, false otherwise
     */
	public static boolean containsRtlChars(String text) {
		if (text != null) {
			int length = text.length();
			for (int i = 0; i < length; i++) {
				if (isRtl(text.charAt(i))) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Trims leading and trailing spaces and commas. Intended for numeric values
	 * @param s a string
	 * @return trimmed string
	 */
	public static String trimForBMF(String s) {
		// Returns s itself when nothing is trimmed, and "" when s holds only spaces and commas.
		int start = 0;
		int end = s.length() - 1;
		while(start <= end && (s.charAt(start) == ' ' || s.charAt(start) == ',') ) {
			++start;
		}
		
		while(end >= start && (s.charAt(end) == ' ' || s.charAt(end) == ',') ) {
			--end;
		}
		
		if (start == 0 && end == s.length() - 1) {
			return s;
		}
		
		return  s.substring(start, end + 1);
	}
	
	/**
	 * Digits give true unless they equal zero, and other text is parsed by Boolean.parseBoolean,
	 * so "-1" gives false. Null gives false whatever the default is. The default survives only
	 * when the digits fail to parse, as with "" or a value beyond int range.
	 */
	public static boolean toBool(String strValue, boolean bDefault) {
		boolean bResult = bDefault;
		if (strValue != null) {
			Matcher m = numberPattern.matcher(strValue);
			if (m.find()) {  // this is an integer
				try {
					int i = Integer.valueOf(strValue);
					bResult = i != 0;
				} catch(NumberFormatException ex) {
					Logger.w(ex.toString());
				}
			} else {
				bResult = Boolean.parseBoolean(strValue);
			}
		} else {
			bResult = false;
		}
		return bResult;
	}
	
    /**
     * Null gives 0 and "true" in any case gives 1. Other non-digit text, including "-5", gives 0,
     * and the default is kept only when the digits fail to parse.
     */
    public static int toInt(String strValue, int iDefault) {    	
		int iResult = iDefault;
		if (strValue != null) {
			Matcher m = numberPattern.matcher(strValue);
			if (m.find()) {  // this is an integer
				try {
					iResult = Integer.valueOf(strValue);
				} catch(NumberFormatException ex) {
					Logger.w(ex.toString());
				}
			} else if(Boolean.parseBoolean(strValue)) {
				iResult = 1;
			} else {
				iResult = 0;
			}
		} else {
			iResult = 0;
		}
		return iResult;
    }
    
    /**
	   * Constructs a hex string starting from offset onwards, for length characters.  
	   * 
	   * @param b Buffer to process.
	   * @param offset Less than b.  
	   * @param length Less than b - offset
	   * @return the hex string
	   */
    public static String getHexString(byte[] b, int offset, int length) {
			  String result = "";
			  // Puts a space before each group of four bytes. Adding 0x100 forces two hex digits,
			  // so the bytes 0x01 and 0xAB give " 01ab".
			  for(int i=offset,j=0; i < offset + length; i++, j++) {
			    if(j%4 == 0) {
			      result += " ";
			    }
			    result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
			  }
			  return result;	    	
    }

}
