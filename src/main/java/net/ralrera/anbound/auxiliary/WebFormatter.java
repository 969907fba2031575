package net.ralrera.anbound.auxiliary;

import org.apache.commons.lang3.StringEscapeUtils;

public class WebFormatter {
	/**
	 * Plain text of a page: head, scripts and styles dropped, line breaks and block ends kept as
	 * new lines, other tags removed and entities decoded.
	 */
	public static String html2text(String html) {
		// Order matters: head, script and style blocks go with their contents first, or the
		// catch-all tag strip would leave their text behind.
		String text = html.replaceAll("(?is)<(head|script|style)\\b[^>]*>.*?</\\1\\s*>", "")
				.replaceAll("(?i)<br\\s*/?>|</(p|div|h[1-6]|li|tr)\\s*>", "\n")
				.replaceAll("<[^>]*>", "");
		// Entities are decoded only after the tags are gone, so an encoded "&lt;" stays as text.
		// Runs of blank lines shrink to one empty line.
		return StringEscapeUtils.unescapeHtml4(text).replaceAll("[ \\t]*\\n\\s*\\n[\\s]*", "\n\n")
				.trim();
	}
}
