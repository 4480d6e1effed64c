/*
 * Checks the scheme, then hands name and timeout to a new AndroidURLConnection; the class keeps no
 * state.
 */
package javax.microedition.io;

import com.tordetix.android.io.AndroidURLConnection;

import java.io.IOException;

/**
 * Opens http and https URLs as AndroidURLConnection. The mode is not used; a timeout of zero or
 * less gives AndroidURLConnection's default of 60000 ms.
 */
public class Connector {

	public static Connection open(String name) throws IOException {
		return open(name, 0, 0);
	}

	public static Connection open(String name, int mode, int timeout) throws IOException {
		if (!name.startsWith("http://") && !name.startsWith("https://")) {
			throw new IOException("unsupported protocol: " + name);
		}
		return new AndroidURLConnection(name, timeout);
	}
}
