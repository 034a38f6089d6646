/*
 * Serves ftp URLs through an Apache Commons Net FTPClient. connect opens the control connection,
 * logs in, switches to binary mode and starts retrieving the URL's file, and getInputStream
 * connects on first use and returns that transfer stream. Both lock on the connection, whose
 * client, stream and connected flag they share. Closing the returned stream finishes the transfer,
 * logs out and disconnects.
 */
package com.weltero.tpc.net;

import com.weltero.tpc.utils.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

class CustomURLConnection extends URLConnection {
	
	static int defaultPort = 21;
	static String defaultPath = "/";
	
	FTPClient ftp;
	InputStream in;
	int reply;
	
	CustomURLConnection(URL url) throws IOException {
		super(url); 
		ftp = new FTPClient();
	}
	
	@Override
	public void connect() throws IOException {
		//Here we will login to the FTP site and store
		// the InputStream for use by the getInputStream method.
		synchronized(this) {
			try {				
				int port = url.getPort();
				// getPort gives -1 when the URL names no port.
				if(port == -1){
					port = defaultPort;
				}				
				ftp.connect(url.getHost(), port);
				String login = "anonymous";
				String password = "";
				// Credentials are read only when the authority has both ':' and '@'. For example,
				// "user:pass@host" gives login "user" and password "pass".
				if(url.getAuthority().indexOf(':') > -1 && url.getAuthority().indexOf('@')>-1){
					String auxArray[] = url.getUserInfo().split(":", 2);
					login =  auxArray[0];
					password = auxArray.length > 1 ? auxArray[1] : "";
				}
				ftp.login(login, password);
				// The login reply code is kept in the field, and any code outside the 2xx range
				// counts as refused.
				reply = ftp.getReplyCode();
				if (!FTPReply.isPositiveCompletion(reply)) {
				    ftp.disconnect();
				    throw new IOException("FTP login refused: " + reply);
				}
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				InputStream raw = ftp.retrieveFileStream(url.getFile());
				if (raw == null) {
					// This throw is caught below, which logs it and closes the control connection
					// before rethrowing.
					throw new IOException("FTP retrieve failed: " + ftp.getReplyCode());
				}
				in = new FilterInputStream(raw) {
					private boolean closed = false;

					@Override
					public void close() throws IOException {
						if (closed) {
							return;
						}
						closed = true;
						try {
							super.close();
							// The transfer's completion reply has to be read after the data stream
							// closes and before the client can send logout.
							ftp.completePendingCommand();
							ftp.logout();
						} finally {
							// Runs even when the completion or logout step throws.
							ftp.disconnect();
						}
					}
				};
			}catch (SocketException ex) {
				Logger.d(ex.toString());
				disconnectQuietly();
				throw ex;
			}catch(IOException ex){
				Logger.d(ex.toString());
				disconnectQuietly();
				throw ex;
			}
			// Set only after success, so a failed connect leaves it false and a later
			// getInputStream tries again with the same client.
			connected = true;
		}
	}

	private void disconnectQuietly() {
		if (ftp.isConnected()) {
			try {
				ftp.disconnect();
			} catch (IOException e) {
				Logger.d(e.toString());
			}
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		synchronized (this) {
			if (!connected) {
				connect();
			}
	      return in;
		}
	}
}
