/*
 * Looks up a host address and caches it in the default shared preferences, refreshing it from up
 * to three sources in turn. getHost calls tryUpdate, which only refreshes off the main thread and
 * only when no host is cached or the stored refresh time has passed. update tries a UDP echo to
 * the raw address, then to the named host, then an HTTP download. Whichever payload arrives first
 * is decrypted and split into a host and a refresh time in seconds.
 */
package net.ralrera.anbound.auxiliary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.ralrera.framework.communication.Encryptor;

public final class IpDirect {
	public static final String TAG = "net.ralrera.anbound.ipdirect";
	public static final String echo_host_raw = "203.0.113.10";
	public static final String echo_host = "echo.example";
	public static final int echo_port = 6112;
	public static final String data_url = "https://files.example/ip_direct_v2.txt";
	public static final int ipDirectSSLPortLow = 30000;
	public static final int ipDirectSSLPortHigh = 50000;
	private SharedPreferences prefs;
	private Encryptor encryptor;

	/**
	 * The Encryptor is built once here and reused to decrypt every fetched payload.
	 */
	public IpDirect(Context context, String passphrase) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		encryptor = new Encryptor(passphrase, true, false);
	}

	public void tryUpdate() {
		// On the main thread nothing is fetched, so callers there only ever see the cached value,
		// which may be null.
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			String host = prefs.getString("preference_ip_direct_address_cache",
					null);
			Long nextUpdateTime = prefs.getLong(
					"preference_ip_direct_address_cache_next_update_time", 0L);
			// The stored time is in milliseconds, so it compares directly with currentTimeMillis;
			// a missing value reads as 0 and forces a refresh.
			if (host == null || System.currentTimeMillis() > nextUpdateTime) {
				update();
			}
		}
	}

	/**
	 * Sends "get" over UDP and returns the reply of at most 128 bytes; a lost reply surfaces as a
	 * SocketTimeoutException after 5000 ms, which is an IOException.
	 */
	private String echo(String host, int port) throws IOException {
		InetAddress serverAddr = InetAddress.getByName(host);
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.setSoTimeout(5000);
			byte[] buf = "get".getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, serverAddr,
					port);
			socket.send(packet);
			byte[] rbuf = new byte[128];
			DatagramPacket reply = new DatagramPacket(rbuf, rbuf.length,
					serverAddr, port);
			socket.receive(reply); // Blocks for up to the 5 second timeout
			return new String(reply.getData());
		} finally {
			socket.close();
		}
	}

	/**
	 * Each failed source falls through to the next; if all three fail, data stays null and the
	 * cache is left as it was.
	 */
	private void update() {
		String data = null;
		// step 1: access direct host (the JVM property net.ralrera.anbound.echo_host_raw, where
		// set, points it at another machine)
		try {
			data = echo(System.getProperty("net.ralrera.anbound.echo_host_raw", echo_host_raw), echo_port);
		} catch (IOException e) {
			// step 2: access indirect host
			try {
				data = echo(echo_host, echo_port);
			} catch (IOException e2) {
				// step 3: download from the data URL
				try {
					data = Helper.download(data_url);
				} catch (Exception e3) {
				}
			}
		}
		if (data != null) {
			try {
				String[] parts = encryptor.decrypt(data).split("\\|");
				parts[0] = parts[0].replaceAll("[^0-9\\.]", "");
				// The + requires at least one character, so a host part with no digits or dots is
				// rejected.
				if (!parts[0].matches("[0-9\\.]+")) {
					throw new Exception();
				}
				String host = parts[0];
				Long nextUpdateTime = Long.valueOf(parts[1]) * 1000;
				prefs.edit()
						.putString("preference_ip_direct_address_cache", host)
						.commit();
				prefs.edit()
						.putLong(
								"preference_ip_direct_address_cache_next_update_time",
								nextUpdateTime).commit();
			} catch (Exception e) {
				Log.v(TAG, e.toString());
			}
		}
	}

	/**
	 * Off the main thread this may block on network I/O for several timeouts before returning.
	 */
	public String getHost() {
		tryUpdate();
		return prefs.getString("preference_ip_direct_address_cache", null);
	}
}
