// Part of the stand-in news server (see README): the HTTP proxy that the proxy preferences name,
// for https. It asks for Basic credentials with 407, notes the user of each CONNECT in the server's
// request list and then passes the tunnel on, byte for byte, to the https listener on this machine
// that the host names point at. One thread per connection.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

final class ConnectProxy {
	static final int PORT = 3128;

	private final Consumer<String> seen;

	private ConnectProxy(Consumer<String> seen) {
		this.seen = seen;
	}

	static void start(Consumer<String> seen) throws IOException {
		ServerSocket listener = new ServerSocket(PORT, 50, InetAddress.getByName(NewsServer.HOST_ADDRESS));
		ConnectProxy proxy = new ConnectProxy(seen);
		new Thread(() -> {
			while (true) {
				try {
					Socket client = listener.accept();
					new Thread(() -> proxy.serve(client)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	private void serve(Socket client) {
		try (client) {
			String[] head = head(client.getInputStream()).split("\r\n");
			String user = null;
			for (String line : head) {
				if (line.toLowerCase().startsWith("proxy-authorization: basic ")) {
					user = new String(Base64.getDecoder().decode(line.substring(27).trim()),
							StandardCharsets.UTF_8).split(":")[0];
				}
			}
			String[] request = head[0].split(" ");
			OutputStream toClient = client.getOutputStream();
			if (user == null) {
				toClient.write(answer("407 Proxy Authentication Required", "Proxy-Authenticate: Basic realm=\"proxy\"\r\n"));
				return;
			}
			seen.accept("proxy CONNECT " + request[1] + " proxy-user=" + user);
			int port = Integer.parseInt(request[1].substring(request[1].lastIndexOf(':') + 1));
			try (Socket upstream = new Socket(NewsServer.HOST_ADDRESS, port)) {
				toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Thread up = new Thread(() -> pass(client, upstream));
				up.start();
				pass(upstream, client);
				up.join();
			}
		} catch (Exception e) {
			// the client or the listener went away: nothing to tunnel
		}
	}

	private static byte[] answer(String status, String headers) {
		return ("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: 0\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII);
	}

	/** Reads up to the blank line that ends a request's head. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			head.write(b);
			if (head.toString(StandardCharsets.US_ASCII).endsWith("\r\n\r\n")) {
				break;
			}
		}
		return head.toString(StandardCharsets.US_ASCII);
	}

	/** Copies one direction until its end, then passes the end on. */
	private static void pass(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side closed: the tunnel ends
		}
	}
}
