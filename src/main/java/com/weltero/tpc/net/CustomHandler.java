/*
 * Answers each URL with a new CustomURLConnection, which opens no socket until it is connected or
 * read.
 */
package com.weltero.tpc.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class CustomHandler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return new CustomURLConnection(u);
	}

}
