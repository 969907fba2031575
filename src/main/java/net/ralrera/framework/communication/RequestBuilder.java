package net.ralrera.framework.communication;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Builds and sends one API request, and hands the answer, un-gzipped and decrypted as the flags
 * say, to the handler. GET with the query parameters; POST when form parameters exist.
 */
public class RequestBuilder<R, H extends Parsable<R>> {
	private final String url;
	private final boolean isEncrypted;
	private final boolean isGzipped;
	private final Encryptor encryptor;
	/**
	 * Kept in the order added; encode writes them in that order, so the request hash also depends
	 * on the order.
	 */
	private final List<ExtendedNameValuePair> params = new ArrayList<ExtendedNameValuePair>();
	/**
	 * Must be set before execute, which hands it the answer.
	 */
	private H handler;
	/**
	 * A direct connection unless setProxy is called.
	 */
	private Proxy proxy = Proxy.NO_PROXY;
	private String ipDirectHost;
	private boolean ipDirectSsl;
	private int ipDirectPortLow;
	private int ipDirectPortHigh;

	public RequestBuilder(Context context, String url, boolean isEncrypted, boolean isGzipped,
			Encryptor encryptor) {
		this.url = url;
		this.isEncrypted = isEncrypted;
		this.isGzipped = isGzipped;
		this.encryptor = encryptor;
	}

	public void setHandler(H handler) {
		this.handler = handler;
	}

	public void addParam(ExtendedNameValuePair param) {
		params.add(param);
	}

	/**
	 * Sends the request through an HTTP proxy; a user name and password answer the proxy when it
	 * asks for them, as it does before it opens an https tunnel.
	 */
	public void setProxy(String host, int port, String username, String password) {
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
		// Authenticator.setDefault is process-wide: it answers for every connection in the app,
		// and a later call replaces it. Only proxy challenges get the credentials; servers get
		// null.
		if (username.length() > 0) {
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return getRequestorType() == RequestorType.PROXY
							? new PasswordAuthentication(username, password.toCharArray()) : null;
				}
			});
		}
	}

	public void setIpDirect(String host) {
		// Keeps the URL's own protocol and port.
		setIpDirect(host, false, 0, 0);
	}

	/**
	 * Connects straight to host, sending the URL's own host name in Host; with ssl, over https on
	 * a port picked from portLow to portHigh.
	 */
	public void setIpDirect(String host, boolean ssl, int portLow, int portHigh) {
		ipDirectHost = host;
		ipDirectSsl = ssl;
		ipDirectPortLow = portLow;
		ipDirectPortHigh = portHigh;
	}

	/**
	 * A file-name-safe key for this URL with these parameters.
	 */
	public String getRequestHash() {
		// Query and form parts are hashed apart, marked by "?" and "#", so moving a parameter from
		// query to form changes the key. The SHA-1 hex key is always 40 characters.
		return DigestUtils.sha1Hex(url + "?" + encode(ExtendedNameValuePair.QUERY) + "#"
				+ encode(ExtendedNameValuePair.FORM));
	}

	public R execute() throws Exception {
		String query = encode(ExtendedNameValuePair.QUERY);
		String form = encode(ExtendedNameValuePair.FORM);
		// "?" is added only when a query exists, so a URL without parameters is used as is.
		URL target = new URL(query.length() == 0 ? url : url + "?" + query);
		// Both are read before the target is rewritten: host for the certificate check, authority
		// (with any port) for the Host header.
		final String host = target.getHost();
		String authority = target.getAuthority();
		if (ipDirectHost != null) {
			// The port is drawn from portLow to portHigh inclusive, e.g. 8000 to 8003 gives one of
			// four ports. nextInt needs a positive bound, so portHigh below portLow throws.
			target = ipDirectSsl
					? new URL("https", ipDirectHost, ipDirectPortLow
							+ new Random().nextInt(ipDirectPortHigh - ipDirectPortLow + 1), target.getFile())
					: new URL(target.getProtocol(), ipDirectHost, target.getPort(), target.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) target.openConnection(proxy);
		try {
			if (ipDirectHost != null) {
				// The server is reached by address, so Host carries the URL's own name and port.
				connection.setRequestProperty("Host", authority);
				// The default check would compare the certificate with the address used; this one
				// compares it with the URL's own host.
				if (connection instanceof HttpsURLConnection) {
					((HttpsURLConnection) connection).setHostnameVerifier(
							(name, session) -> certifies(session, host));
				}
			}
			// Writing a body makes HttpURLConnection send POST; without form parameters the
			// request is a GET.
			if (form.length() > 0) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			// The request is sent here, body included.
			int status = connection.getResponseCode();
			// Only 200 is accepted; any other status, other 2xx ones included, throws.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			String body;
			// Whether to un-gzip follows the isGzipped flag, not the answer's headers; a body that
			// isn't gzip fails here.
			try (InputStream in = isGzipped ? new GZIPInputStream(connection.getInputStream())
					: connection.getInputStream()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// Decryption comes after un-gzipping: the encrypted text is what was compressed.
			return handler.parse(isEncrypted ? encryptor.decrypt(body) : body);
		} finally {
			// Runs when the request throws too.
			connection.disconnect();
		}
	}

	private String encode(int type) {
		StringBuilder sb = new StringBuilder();
		for (ExtendedNameValuePair p : params) {
			if (p.getType() == type) {
				// "&" goes only between pairs; names and values are form-encoded, e.g. a=1 and
				// b="x y" give "a=1&b=x+y".
				sb.append(sb.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(p.getValue(), StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}

	/**
	 * The certificate must name the host the request was meant for, not the address used.
	 */
	private static boolean certifies(SSLSession session, String host) {
		try {
			// Only the first certificate in the chain is checked, and only its subject alternative
			// names; the common name is not consulted.
			for (List<?> name : ((X509Certificate) session.getPeerCertificates()[0])
					.getSubjectAlternativeNames()) {
				// Each entry is a pair of type and value; the value is compared as text, case
				// ignored.
				if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
					return true;
				}
			}
		} catch (Exception e) {
			// no certificate or no names: not certified
		}
		// No matching name, so the hostname check fails and the connection is refused.
		return false;
	}
}
