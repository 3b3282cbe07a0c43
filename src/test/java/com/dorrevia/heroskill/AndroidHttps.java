/*
 * Installs, once per JVM, a URL stream handler factory for https that opens each connection with
 * the JDK's own handler and wraps it. The wrapper passes nearly every call straight to that real
 * connection. Only chunked streaming is held back: setChunkedStreamingMode records it and
 * getOutputStream applies it. So a request that never asks for an output stream, such as a GET, is
 * sent without chunking.
 */
package com.dorrevia.heroskill;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Host setup: the JVM's HTTPS connection refuses a GET once chunked streaming is set (Android's
 * does not, and the Facebook SDK sets it on every connection). This handler gives the SDK an
 * HTTPS connection that applies chunked streaming only when a body is written, as Android's does.
 */
public class AndroidHttps extends HttpsURLConnection {

	/** Installs the handler once per JVM. */
	public static synchronized void install() throws Exception {
		// URL.setURLStreamHandlerFactory throws an Error if it is called a second time in the same
		// JVM, so a system property marks that it has run. synchronized keeps two callers from
		// both passing this check.
		if (System.getProperty("androidhttps.installed") != null)
			return;
		// The JDK's stock https handler, created by reflection, opens the real connections.
		final URLStreamHandler jdk = (URLStreamHandler) Class.forName("sun.net.www.protocol.https.Handler").getDeclaredConstructor().newInstance();
		// Returning null for other protocols leaves their default handlers in place.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				// Passing the stock handler to the URL constructor bypasses this factory, so
				// opening the real connection does not loop back here.
				return new AndroidHttps((HttpsURLConnection) new URL(null, u.toExternalForm(), jdk).openConnection());
			}
		});
		System.setProperty("androidhttps.installed", "true");
	}

	private final HttpsURLConnection real;
	/**
	 * -1 means chunked streaming was never asked for.
	 */
	private int chunkLength = -1;

	private AndroidHttps(HttpsURLConnection real) {
		// The superclass needs only the URL; the connection's state lives in real.
		super(real.getURL());
		this.real = real;
	}

	@Override public void setChunkedStreamingMode(int chunklen) { chunkLength = chunklen; }
	@Override public OutputStream getOutputStream() throws IOException {
		// The mode must be set on real before its output stream is opened, which is why it is set
		// first here.
		if (chunkLength != -1)
			real.setChunkedStreamingMode(chunkLength);
		return real.getOutputStream();
	}

	/**
	 * From here on each call is forwarded unchanged to real, so state is kept in and read from
	 * that connection.
	 */
	@Override public void connect() throws IOException { real.connect(); }
	@Override public void disconnect() { real.disconnect(); }
	@Override public boolean usingProxy() { return real.usingProxy(); }
	@Override public String getCipherSuite() { return real.getCipherSuite(); }
	@Override public Certificate[] getLocalCertificates() { return real.getLocalCertificates(); }
	@Override public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException { return real.getServerCertificates(); }
	@Override public URL getURL() { return real.getURL(); }
	@Override public void setRequestMethod(String method) throws ProtocolException { real.setRequestMethod(method); }
	@Override public String getRequestMethod() { return real.getRequestMethod(); }
	@Override public void setRequestProperty(String key, String value) { real.setRequestProperty(key, value); }
	@Override public void addRequestProperty(String key, String value) { real.addRequestProperty(key, value); }
	@Override public String getRequestProperty(String key) { return real.getRequestProperty(key); }
	@Override public Map<String, List<String>> getRequestProperties() { return real.getRequestProperties(); }
	@Override public void setConnectTimeout(int timeout) { real.setConnectTimeout(timeout); }
	@Override public void setReadTimeout(int timeout) { real.setReadTimeout(timeout); }
	@Override public void setDoOutput(boolean doOutput) { real.setDoOutput(doOutput); }
	@Override public boolean getDoOutput() { return real.getDoOutput(); }
	@Override public void setDoInput(boolean doInput) { real.setDoInput(doInput); }
	@Override public void setUseCaches(boolean useCaches) { real.setUseCaches(useCaches); }
	@Override public void setInstanceFollowRedirects(boolean follow) { real.setInstanceFollowRedirects(follow); }
	@Override public void setFixedLengthStreamingMode(int length) { real.setFixedLengthStreamingMode(length); }
	@Override public InputStream getInputStream() throws IOException { return real.getInputStream(); }
	@Override public InputStream getErrorStream() { return real.getErrorStream(); }
	@Override public int getResponseCode() throws IOException { return real.getResponseCode(); }
	@Override public String getResponseMessage() throws IOException { return real.getResponseMessage(); }
	@Override public String getHeaderField(String name) { return real.getHeaderField(name); }
	@Override public String getHeaderField(int n) { return real.getHeaderField(n); }
	@Override public String getHeaderFieldKey(int n) { return real.getHeaderFieldKey(n); }
	@Override public Map<String, List<String>> getHeaderFields() { return real.getHeaderFields(); }
	@Override public String getContentType() { return real.getContentType(); }
	@Override public int getContentLength() { return real.getContentLength(); }
	@Override public String getContentEncoding() { return real.getContentEncoding(); }
}
