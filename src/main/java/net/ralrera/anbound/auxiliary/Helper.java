package net.ralrera.anbound.auxiliary;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class Helper {
	/**
	 * The text at an http or https URL; an error status throws.
	 */
	public static String download(String url) throws IOException {
		// readTextFile closes the connection's stream, on failure too.
		return readTextFile(new URL(url).openStream());
	}

	/**
	 * Joins the numbers with the separator, e.g. {3, 7} and "," give "3,7".
	 */
	public static String implode(long[] values, String separator) {
		// The longs are boxed so join can take them; an empty array gives "".
		return StringUtils.join(ArrayUtils.toObject(values), separator);
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	public static String readTextFile(InputStream in) throws IOException {
		try {
			// The whole body is held in memory; the finally closes the stream even when reading
			// throws.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
