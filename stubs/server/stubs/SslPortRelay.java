// Part of the stand-in news server (see README): listens at the direct address on every port of a
// range and passes each connection on, byte for byte, to NewsServer's https listener there, so that
// IP direct over SSL finds the API on whichever port of its range it picks. One selector thread;
// the build starts one per part of the range, as a process may hold only `ulimit -n` files.
// Run: SslPortRelay <first port> <last port>.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class SslPortRelay {
	/** One side of a relayed connection: what was read from it and still waits for the other side. */
	private static final class Side {
		final SocketChannel channel;
		final ByteBuffer pending = ByteBuffer.allocate(16384);
		Side other;
		SelectionKey key;
		boolean ended;

		Side(SocketChannel channel) {
			this.channel = channel;
		}
	}

	public static void main(String[] args) throws IOException {
		Selector selector = Selector.open();
		for (int port = Integer.parseInt(args[0]); port <= Integer.parseInt(args[1]); port++) {
			ServerSocketChannel listener = ServerSocketChannel.open();
			try {
				listener.bind(new InetSocketAddress(NewsServer.DIRECT_ADDRESS, port));
				listener.configureBlocking(false).register(selector, SelectionKey.OP_ACCEPT);
			} catch (IOException e) {
				listener.close();
				System.err.println("SslPortRelay: port " + port + " skipped: " + e.getMessage());
			}
		}
		while (true) {
			selector.select();
			for (SelectionKey key : selector.selectedKeys()) {
				if (!key.isValid()) {
					continue;
				}
				try {
					if (key.isAcceptable()) {
						accept(selector, (ServerSocketChannel) key.channel());
					} else {
						relay((Side) key.attachment());
					}
				} catch (IOException e) {
					Side side = (Side) key.attachment();
					if (side != null) {
						side.channel.close();
						side.other.channel.close();
					}
				}
			}
			selector.selectedKeys().clear();
		}
	}

	private static void accept(Selector selector, ServerSocketChannel listener) throws IOException {
		SocketChannel client = listener.accept();
		if (client == null) {
			return;
		}
		SocketChannel server;
		try {
			server = SocketChannel.open(new InetSocketAddress(NewsServer.DIRECT_ADDRESS, 443));
		} catch (IOException e) {
			client.close();
			return;
		}
		Side a = new Side(client);
		Side b = new Side(server);
		a.other = b;
		b.other = a;
		for (Side side : new Side[] {a, b}) {
			side.channel.configureBlocking(false);
			side.key = side.channel.register(selector, SelectionKey.OP_READ, side);
		}
	}

	/** Reads from a side whose peer has taken all before, or writes to a side what its peer left. */
	private static void relay(Side side) throws IOException {
		if (side.key.isReadable() && side.pending.position() == 0) {
			if (side.channel.read(side.pending) < 0) {
				// passes the end on; the connection closes once both sides have ended
				side.ended = true;
				if (side.other.ended) {
					throw new IOException("closed");
				}
				side.other.channel.shutdownOutput();
				side.key.interestOps(side.key.interestOps() & ~SelectionKey.OP_READ);
				return;
			}
			side.pending.flip();
			send(side.pending, side.other);
			side.pending.compact();
			if (side.pending.position() > 0) {
				side.key.interestOps(side.key.interestOps() & ~SelectionKey.OP_READ);
				side.other.key.interestOps(side.other.key.interestOps() | SelectionKey.OP_WRITE);
			}
		}
		if (side.key.isValid() && side.key.isWritable()) {
			Side from = side.other;
			from.pending.flip();
			send(from.pending, side);
			from.pending.compact();
			if (from.pending.position() == 0) {
				side.key.interestOps(side.key.interestOps() & ~SelectionKey.OP_WRITE);
				from.key.interestOps(from.key.interestOps() | SelectionKey.OP_READ);
			}
		}
	}

	private static void send(ByteBuffer bytes, Side to) throws IOException {
		while (bytes.hasRemaining() && to.channel.write(bytes) > 0) {
			// writes until the side takes no more
		}
	}
}
