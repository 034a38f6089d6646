/*
 * Supplies a handler only for ftp URLs, in any letter case, and returns null for every other
 * protocol.
 */
package com.weltero.tpc.net;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class ApacheURLStreamHandlerFactory implements URLStreamHandlerFactory {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		CustomHandler ch=null;
		if(protocol.equalsIgnoreCase("ftp")){
			ch = new CustomHandler();
		}
		return ch;
		
	}
}
