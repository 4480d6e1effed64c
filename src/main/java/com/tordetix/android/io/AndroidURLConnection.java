package com.tordetix.android.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Adapts an HttpURLConnection to the MIDP HttpConnection interface. After close() the wrapped
 * connection is null, so header and stream methods throw IOException, URL getters return null and
 * getPort() returns -1.
 */
public class AndroidURLConnection implements HttpConnection, OutputConnection, InputConnection, Connection {

	protected HttpURLConnection connection;
	/**
	 * Set by any stream open or header read. Once true, setRequestProperty() refuses, so request
	 * headers must be set before the first read.
	 */
	protected boolean connected = false;
	
	public AndroidURLConnection(URL url, int timeout) throws IOException {
		connection = (HttpURLConnection) url.openConnection();

		// Timeout is in milliseconds and applies to both connect and read. Zero or negative falls
		// back to 60 * 1000 = 60000 ms.
		if (timeout > 0) {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		} else {
			connection.setConnectTimeout(60 * 1000);
			connection.setReadTimeout(60 * 1000);
		}
	}

public AndroidURLConnection(String url, int timeout) throws MalformedURLException, IOException {
	this(new URL(url), timeout);
	System.out.println(" AndroidURLConnection:");
}

/**
 * Wraps a connection opened elsewhere. No timeouts are set here, so the caller's settings stay in
 * place.
 */
public AndroidURLConnection(HttpURLConnection connection) {
	System.out.println("AndroidURLConnection connection");
	this.connection = connection;
}

public DataInputStream openDataInputStream() throws IOException {
	return new DataInputStream(openInputStream());
}

public InputStream openInputStream() throws IOException {
	if (connection == null) {
		throw new IOException();
	}
	// getInputStream() connects on its own. The flag keeps later header getters from calling
	// connect() again and locks request properties.
	connected = true;
	return connection.getInputStream();
}

public void close() throws IOException {
	if (connection == null) {
		return;
	}
	if (connection instanceof HttpURLConnection) {
		connection.disconnect();
	}
	connection = null;
}

public DataOutputStream openDataOutputStream() throws IOException {
	return new DataOutputStream(openOutputStream());
}

public OutputStream openOutputStream() throws IOException {
	if (connection == null) {
		throw new IOException();
	}
	// Output is enabled only here, so a plain read stays a GET; a GET with a body goes out as POST.
	// Opening the request body also counts as connected, so request properties must be set before
	// writing.
	connection.setDoOutput(true);
	connected = true;
	return connection.getOutputStream();
}

/**
 * Gets the HTTP date header field of this conection as the long value of
 * this third header field. <br/>
 * This method must call connect() first before using the Connection.
 * 
 * @return the value of the field as the long value
 * @throws IOException
 *            if an I/O error occurs
 */
public long getDate() throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	// The response header getters below all connect at most once through the flag. After the first
	// of them runs, setRequestProperty() throws.
	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getDate();
}

/**
 * Gets the value of the expires header field as the long value of this third
 * header field. <br/>
 * This method must call connect() first before using the Connection.
 * 
 * @return expiration date in milliseconds
 * @throws IOException
 *            if an I/O error occurs
 */
public long getExpiration() throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getExpiration();
}

/**
 * Gets the target filename. E.g. http://host.example/stuff/here.html
 * would return the string /stuff/here.html
 * 
 * @return HttpConnection.getFile Returns the target filename.
 */
public String getFile() {
	if (connection == null) {
		return null;
	}

	return connection.getURL().getFile();
}

/**
 * Returns the value of the named header field. <br/>
 * This method must call connect() first before using the Connection. <br>
 * Note: Backed by connection.getHeaderField(String) in the implementation.
 * 
 * @param name
 *            - name of header field to return
 * @return - the value of the named header field.
 * @throws IOException
 *            if an I/O error occurs
 */
public String getHeaderField(String name) throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getHeaderField(name);
}

/**
 * Returns the value of the indexed header field. <br/>
 * This method must call connect() first before using the Connection. <br>
 * Note: Backed by connection.getHeaderField(int) in the implementation.
 * 
 * @param n
 *            - index of header field @return - the value of the indexed
 *            header field
 * @throws IOException
 *            if an I/O error occurs
 */
public String getHeaderField(int n) throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getHeaderField(n);
}

/**
 * Gets the named header field parsed as a date.
 * 
 * @param name
 *            - name of the headerfield
 * @param def
 *            - default value of header field
 * @return - the header field
 * @throws IOException
 *            if an I/O error occurs
 */
public long getHeaderFieldDate(String name, long def) throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getHeaderFieldDate(name, def);
}

/**
 * Gets the header field as a number Convenience method to extract Integers
 * from HttpConnection headers
 * 
 * @param name
 *            - name of the headerfield
 * @param def
 *            - default value of header field
 * @return - the header field
 * @throws IOException
 *            if an I/O error occurs
 */
public int getHeaderFieldInt(String name, int def) throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getHeaderFieldInt(name, def);
}

public String getHeaderFieldKey(int n) throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getHeaderFieldKey(n);
}

public String getHost() {
	if (connection == null) {
		return null;
	}

	return connection.getURL().getHost();
}

/**
 * Gets the value of the last modified header field. The result is the
 * number of milliseconds since January 1, 1970 GMT.
 * 
 * @return time of last header field or 0 it not known
 */
public long getLastModified() throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	return connection.getLastModified();
}

/**
 * Returns -1 only when closed.
 */
public int getPort() {
	if (connection == null) {
		return -1;
	}

	int port = connection.getURL().getPort();

	return (port == -1) ? connection.getURL().getDefaultPort() : port;
}

/**
 * Gets the protocol name of this URL.
 * 
 * @return the protocol of this URL, or null if the connection is closed.
 */
public String getProtocol() {
	if (connection == null) {
		return null;
	}

	return connection.getURL().getProtocol();
}

/**
 * Returns the query part of this URL.
 * 
 * @return the query information of this URL, or null if none exists
 */
public String getQuery() {
	if (connection == null) {
		return null;
	}

	return connection.getURL().getQuery();
}

/**
 * Returns the anchor of this URL.
 * 
 * @return this URL's REF component
 */
public String getRef() {
	if (connection == null) {
		return null;
	}
	
	return connection.getURL().getRef();
}

/**
 * Gets the request method.
 * 
 */
public String getRequestMethod() {
	if (connection == null) {
		return null;
	}

	if (connection instanceof HttpURLConnection) {
		return connection.getRequestMethod();
	}

	return null;
}

/**
 * Returns the value of this URL connection's request property specified by
 * key value.
 * 
 * @param key
 *            - the key to the headerfield to return
 * @return the value of this URL connection's request property or null if
 *         not exist.
 */
public String getRequestProperty(String key) {
	if (connection == null) {
		return null;
	}

	return connection.getRequestProperty(key);
}

/**
 * Gets the HTTP response status code as defined in HTTP/1.0.
 * 
 * @return HTTP response status code as defined in HTTP/1.0
 * @throws IOException
 *             where input stream cannot be created
 */
public int getResponseCode() throws IOException {
	if (connection == null) {
		System.out.println("AndroidURLConnection Excetion");
		throw new IOException();
	}
	
	// Reading the status line needs the request sent, so this connects first if nothing has yet.
	if (!connected) {
		System.out.println("AndroidURLConnection Connect Socket");
		connection.connect();
		connected = true;
	}

	if (connection instanceof HttpURLConnection) {
		System.out.println("AndroidURLConnection Return Code");
		return connection.getResponseCode();
	}

	System.out.println("AndroidURLConnection Return -1");
	return -1;
}

/**
 * Gets the HTTP response message, if any, returned along with the response
 * code from a server.
 * 
 * @return HTTP response message or null if no message retrieved from server
 * @throws IOException
 *             - if an I/O error occurs
 */
public String getResponseMessage() throws IOException {
	if (connection == null) {
		throw new IOException();
	}

	if (!connected) {
		connection.connect();
		connected = true;
	}

	if (connection instanceof HttpURLConnection) {
		return connection.getResponseMessage();
	}

	return null;
}

/**
 * Gets the URL string of the connection.
 * 
 * @return the URL string of the connection
 */
public String getURL() {
	if (connection == null) {
		return null;
	}

	return connection.getURL().toString();
}

/**
 * Sets the request method.
 * 
 * @param method
 *            the method for the URL request
 * @throws IOException
 *             if an I/O error occurs
 */
public void setRequestMethod(String method) throws IOException {
	if (connection == null) {
		throw new IOException();
	}
	
	// HttpURLConnection rejects a method change after it has connected with ProtocolException, an
	// IOException. Call this before any read or stream open.
	if (method.equals("POST")) {
		connection.setDoOutput(true);
	}		
	if (connection instanceof HttpURLConnection) {
		connection.setRequestMethod(method);
	}
}

/**
 * Sets the values of header fields in requests going to a server.
 * 
 * @param key
 *            - the keyword by which the request is known (e.g.,
 *            "Accept-Language").
 * @param value
 *            - the value associated with it.
 * @throws IOException
 *             if an I/O error occurs
 */
public void setRequestProperty(String key, String value)
		throws IOException {
	// Request headers can only change before the request goes out. After any stream open or header
	// read this throws.
	if (connection == null || connected) {
		throw new IOException();
	}

	connection.setRequestProperty(key, value);
}


/**
 * Any IOException, including a closed connection, becomes null here. Note that this lookup itself
 * connects.
 */
public String getEncoding() {
	try {
		return getHeaderField("content-encoding");
	} catch (IOException e) {
		return null;
	}
}

/**
 * A missing or non-numeric Content-Length gives the -1 default. For example "Content-Length: 1024"
 * gives 1024.
 */
public long getLength() {
	try {
		return getHeaderFieldInt("content-length", -1);
	} catch (IOException e) {
		return -1;
	}
}

/**
 * Like getEncoding(), this connects and maps any IOException to null.
 */
public String getType() {
	try {
		return getHeaderField("content-type");
	} catch (IOException e) {
		return null;
	}
}
}
