/*
 * Declares the request and response members of an HTTP connection. The streams come from
 * InputConnection and OutputConnection and close comes from Connection, so one object covers the
 * whole exchange.
 */
package javax.microedition.io;

import java.io.IOException;

/**
 * The MIDP HTTP connection, with the members AndroidURLConnection implements (those of MIDP's
 * ContentConnection included).
 */
public interface HttpConnection extends InputConnection, OutputConnection {

	public long getDate() throws IOException;

	public long getExpiration() throws IOException;

	public String getFile();

	public String getHeaderField(String name) throws IOException;

	public String getHeaderField(int n) throws IOException;

	public long getHeaderFieldDate(String name, long def) throws IOException;

	public int getHeaderFieldInt(String name, int def) throws IOException;

	public String getHeaderFieldKey(int n) throws IOException;

	public String getHost();

	public long getLastModified() throws IOException;

	public int getPort();

	public String getProtocol();

	public String getQuery();

	public String getRef();

	public String getRequestMethod();

	public String getRequestProperty(String key);

	public int getResponseCode() throws IOException;

	public String getResponseMessage() throws IOException;

	public String getURL();

	public void setRequestMethod(String method) throws IOException;

	public void setRequestProperty(String key, String value) throws IOException;

	/**
	 * These last three are MIDP's ContentConnection members, declared here directly because this
	 * interface extends only InputConnection and OutputConnection.
	 */
	public String getEncoding();

	public long getLength();

	public String getType();
}
