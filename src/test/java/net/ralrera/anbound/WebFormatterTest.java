/*
 * Checks that WebFormatter.html2text drops head, style and script content along with all tags,
 * decodes entities (with &nbsp; kept as a no-break space), and turns paragraphs, br and list items
 * into line breaks.
 */
package net.ralrera.anbound;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.ralrera.anbound.auxiliary.WebFormatter;

public class WebFormatterTest {
	@Test
	public void keepsTheTextAndItsLineBreaksOnly() {
		String page = "<html><head><title>T</title><style>p { color: red; }</style></head><body>"
				+ "<script>var x = '<p>';</script><p>Fish &amp; chips&nbsp;&lt;3</p><p>Second<br>line</p>"
				+ "<ul><li>one</li><li>two</li></ul></body></html>";
		assertEquals("Fish & chips\u00a0<3\nSecond\nline\none\ntwo", WebFormatter.html2text(page));
	}
}
