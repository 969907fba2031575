package net.ralrera.anbound;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import net.ralrera.anbound.auxiliary.Helper;

/**
 * Lets the app's background tasks run against the stand-in server until a condition holds.
 */
final class Await {
	/**
	 * Static: once the server has answered, later calls skip the probe.
	 */
	private static boolean serverUp;

	static void until(BooleanSupplier condition) {
		server();
		// Every wait has its own 30-second deadline.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Runs the tasks background work has posted to the main thread, so their results land
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep();
		}
		fail("condition not met in time");
	}

	/** How the stand-in server saw the latest requests, newest last. */
	static String seenByServer() throws IOException {
		server();
		return Helper.download("http://api.newsfeed.example/stub/requests");
	}

	private static void server() {
		// At most 600 tries 50 ms apart, about 30 seconds; if the server never answers, the loop
		// just ends.
		for (int i = 0; !serverUp && i < 600; i++) {
			// Opening port 80 is enough; the socket is closed at once.
			try (Socket s = new Socket("127.0.0.1", 80)) {
				serverUp = true;
			} catch (IOException e) {
				sleep();
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared.
			Thread.currentThread().interrupt();
		}
	}
}
