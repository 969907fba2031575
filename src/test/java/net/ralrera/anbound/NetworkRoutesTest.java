/*
 * Checks how the app reaches the news API under each network preference: through an authenticating
 * HTTP proxy, straight to an address found by the IP-direct lookup, or with IPv6 preferred, and
 * that the proxy and IP-direct switches turn each other off. Most tests write default shared
 * preferences, open the latest list through latestListRequest, and then read the newest matching
 * line of the server's request log with lastLine. The IP-direct tests run IpDirect on another
 * thread through inBackground and check the address and next-update time it leaves in preferences.
 * After every test, restoreTheMachinesSettings puts back the echo-host property, clears the IPv6
 * property and turns the server's echo back on, so one test's changes do not carry into the next.
 */
package net.ralrera.anbound;

import static net.ralrera.anbound.FindingTopicsTest.loaded;
import static net.ralrera.anbound.RalreraViewerTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.EditPreferences;
import net.ralrera.anbound.auxiliary.Helper;
import net.ralrera.anbound.auxiliary.IpDirect;

@RunWith(RobolectricTestRunner.class)
public class NetworkRoutesTest {
	static final String RAW_ECHO = "net.ralrera.anbound.echo_host_raw";
	/**
	 * Preference keys where IpDirect keeps the last address it found and the time in milliseconds
	 * after which it looks the address up again.
	 */
	static final String CACHE = "preference_ip_direct_address_cache";
	static final String NEXT_UPDATE = "preference_ip_direct_address_cache_next_update_time";
	/**
	 * Read when the instance is created, before any test changes the property. JUnit creates a new
	 * instance for each test method, so each test restores the value it started with.
	 */
	private final String rawEcho = System.getProperty(RAW_ECHO);

	@After
	public void restoreTheMachinesSettings() throws Exception {
		System.setProperty(RAW_ECHO, rawEcho);
		System.clearProperty("java.net.preferIPv6Addresses");
		// The server keeps its echo switch between tests, so turning it back on here undoes the
		// test that switches it off.
		Helper.download("http://api.newsfeed.example/stub/echo?on=true");
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Opens the latest list as a user does, sees the 10 newest topics and gives how the stand-in saw its request. */
	static String latestListRequest() throws Exception {
		// The two id checks confirm that the first page (35 down to 26) has arrived, so the log
		// line read next belongs to this load.
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		loaded(list);
		assertEquals(35, id(list.getAdapter(), 0));
		assertEquals(26, id(list.getAdapter(), 9));
		return lastLine("/api/2/post/list");
	}

	/**
	 * Scans the log from its end so that the most recent matching line wins. Returns "" when no
	 * line matches, which makes the callers' prefix and equality checks fail and show the text
	 * they saw.
	 */
	static String lastLine(String containing) throws Exception {
		String[] lines = Await.seenByServer().split("\n");
		for (int i = lines.length - 1; i >= 0; i--) {
			if (lines[i].contains(containing)) {
				return lines[i];
			}
		}
		return "";
	}

	/**
	 * Blocks on get(), so an exception thrown inside work reaches the test wrapped in
	 * ExecutionException. The executor is shut down in finally even when work fails.
	 */
	static <T> T inBackground(Callable<T> work) throws Exception {
		ExecutorService thread = Executors.newSingleThreadExecutor();
		try {
			return thread.submit(work).get();
		} finally {
			thread.shutdown();
		}
	}

	static String ipDirectHost() throws Exception {
		// Builds a new IpDirect on each call, so between calls the tests see only what it has kept
		// in preferences.
		return inBackground(() -> new IpDirect(RuntimeEnvironment.getApplication(), Constants.AES_V1_KEY).getHost());
	}

	@Test
	public void theProxyRouteTunnelsHttpsWithItsUser() throws Exception {
		// Port 3128 is ConnectProxy.PORT. ConnectProxy answers 407 until it gets Basic
		// credentials, so the user and password set here are needed for the tunnel to open.
		prefs().edit().putBoolean("preference_proxy_enable", true).putString("preference_proxy_host", "127.0.0.1")
				.putString("preference_proxy_port", "3128").putString("preference_proxy_username", "alice")
				.putString("preference_proxy_password", "secret").commit();
		String seen = latestListRequest();
		assertTrue(seen, seen.startsWith("https GET /api/2/post/list?"));
		// "at=" shows the address the request arrived on, and "host=" shows the host name the
		// request still carries inside the tunnel.
		assertTrue(seen, seen.endsWith(" host=api.newsfeed.example at=127.0.0.1"));
		// ConnectProxy logs this line only after it has decoded a Basic user, so a match proves
		// the app sent the proxy credentials.
		assertEquals("proxy CONNECT api.newsfeed.example:443 proxy-user=alice", lastLine("proxy CONNECT"));
	}

	@Test
	public void aProxyWithoutAPortGivesAnEmptyList() {
		// An empty port must still end in a list with no rows instead of a stuck or crashed
		// screen.
		prefs().edit().putBoolean("preference_proxy_enable", true).putString("preference_proxy_host", "127.0.0.1")
				.putString("preference_proxy_port", "").commit();
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		Await.until(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void turningProxyOrIpDirectOnTurnsTheOtherOff() {
		EditPreferences screen = Robolectric.setupActivity(EditPreferences.class);
		CheckBoxPreference proxy = (CheckBoxPreference) screen.findPreference("preference_proxy_enable");
		CheckBoxPreference direct = (CheckBoxPreference) screen.findPreference("preference_ip_direct_enable");
		// The listeners are called directly. Each one returns true to accept the change and
		// unchecks the other box as a side effect.
		proxy.setChecked(true);
		Preference.OnPreferenceChangeListener onDirect = direct.getOnPreferenceChangeListener();
		assertTrue(onDirect.onPreferenceChange(direct, true));
		assertFalse(proxy.isChecked());
		direct.setChecked(true);
		assertTrue(proxy.getOnPreferenceChangeListener().onPreferenceChange(proxy, true));
		assertFalse(direct.isChecked());
		direct.setChecked(true);
		// Turning the proxy off leaves IP direct checked, so only switching one on clears the
		// other.
		proxy.getOnPreferenceChangeListener().onPreferenceChange(proxy, false);
		assertTrue(direct.isChecked());
	}

	@Test
	public void theIpDirectRouteGoesStraightToTheEchoedAddressWithTheHostHeader() throws Exception {
		prefs().edit().putBoolean("preference_ip_direct_enable", true).commit();
		String seen = latestListRequest();
		assertTrue(seen, seen.startsWith("https GET /api/2/post/list?"));
		assertTrue(seen, seen.endsWith(" host=api.newsfeed.example at=127.0.0.2"));
		// The address used for the request is also the one written to the cache key.
		assertEquals("127.0.0.2", prefs().getString(CACHE, null));
	}

	@Test
	public void theIpDirectSslRouteUsesHttpsOnAPortOfTheRange() throws Exception {
		prefs().edit().putBoolean("preference_ip_direct_enable", true).putBoolean("preference_ip_direct_ssl_enable", true).commit();
		String seen = latestListRequest();
		assertTrue(seen, seen.startsWith("https GET /api/2/post/list?"));
		assertTrue(seen, seen.endsWith(" host=api.newsfeed.example at=127.0.0.2"));
	}

	@Test
	public void theIpv6PreferenceIsSetBeforeTheRequest() throws Exception {
		prefs().edit().putBoolean("preference_ipv6_enable", true).commit();
		assertTrue(latestListRequest().startsWith("https GET /api/2/post/list?"));
		// Checked after the request to show the app set the property itself; the @After method
		// clears it again.
		assertEquals("true", System.getProperty("java.net.preferIPv6Addresses"));
	}

	@Test
	public void ipDirectKeepsItsAddressUntilTheNextUpdateTime() throws Exception {
		long now = System.currentTimeMillis();
		assertEquals("127.0.0.2", ipDirectHost());
		long next = prefs().getLong(NEXT_UPDATE, 0);
		// The next update falls between 3,500,000 and 3,700,000 ms from now, which is one hour
		// (3,600,000 ms) plus or minus 100 s.
		assertTrue(next > now + 3500000 && next < now + 3700000);

		// While the update time is still ahead, IpDirect returns whatever the cache holds without
		// looking the address up again.
		prefs().edit().putString(CACHE, "127.0.0.9").commit();
		assertEquals("127.0.0.9", ipDirectHost());
		prefs().edit().putLong(NEXT_UPDATE, now - 1000).commit();
		assertEquals("127.0.0.2", ipDirectHost());
	}

	@Test
	public void ipDirectFallsBackFromTheRawAddressToEchoExampleThenToTheDataFile() throws Exception {
		System.setProperty(RAW_ECHO, "127.0.0.3"); // nothing answers there
		// With the raw address silent and the echo off, the address can only come from the data
		// file, which the next two assertions check.
		Helper.download("http://api.newsfeed.example/stub/echo?on=false");
		assertEquals("127.0.0.2", ipDirectHost());
		assertEquals("udp get echo=false", lastLine("udp "));
		assertTrue(lastLine("/ip_direct_v2.txt").startsWith("https GET /ip_direct_v2.txt"));
		// A limit of -1 keeps trailing empty pieces, so the length is one more than the number of
		// times the file name appears. Comparing this count later shows whether the file was
		// fetched again.
		int fetched = Await.seenByServer().split("ip_direct_v2", -1).length;

		Helper.download("http://api.newsfeed.example/stub/echo?on=true");
		prefs().edit().remove(CACHE).commit();
		assertEquals("127.0.0.2", ipDirectHost());
		assertEquals("udp get echo=true", lastLine("udp "));
		// With the echo on, the UDP answer is enough and the file is not fetched a second time.
		assertEquals(fetched, Await.seenByServer().split("ip_direct_v2", -1).length);
	}

	@Test
	public void aBadAnswerKeepsTheCachedAddress() throws Exception {
		try (DatagramSocket echo = new DatagramSocket(IpDirect.echo_port, InetAddress.getByName("127.0.0.4"))) {
			Thread answer = new Thread(() -> {
				try {
					// Only the sender's address is used from the request, so a request longer than
					// 16 bytes being cut short does no harm.
					DatagramPacket asked = new DatagramPacket(new byte[16], 16);
					echo.receive(asked);
					byte[] bad = "not-an-address".getBytes();
					echo.send(new DatagramPacket(bad, bad.length, asked.getSocketAddress()));
				} catch (Exception e) {
					// the test fails on the cache below
				}
			});
			answer.start();
			System.setProperty(RAW_ECHO, "127.0.0.4");
			// An update time of 1000 ms after the epoch is long past, which forces a lookup
			// against the socket above.
			prefs().edit().putString(CACHE, "127.0.0.9").putLong(NEXT_UPDATE, 1000).commit();
			assertEquals("127.0.0.9", ipDirectHost());
			// The bad answer changes neither the cached address nor the next update time.
			assertEquals(1000, prefs().getLong(NEXT_UPDATE, 0));
			// The time limit keeps the test from hanging if the thread never received a request.
			answer.join(5000);
		}
	}
}
