/*
 * Opens topic and gallery pages under Robolectric and inspects the WebView through its shadow:
 * page() gives the HTML the activity loaded, script() the last javascript: URL, which is how
 * comments reach the page. The helper open waits for both before a test goes on, and submit fills
 * in and sends the comment dialog. Tests cover the chosen template, font and colours, posting and
 * showing comments, calls from the page's script bridge on another thread, sharing as plain text,
 * where links lead, and a gallery page served from cache the second time.
 */
package net.ralrera.anbound;

import static net.ralrera.anbound.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import net.ralrera.anbound.auxiliary.PostCommentDialog;
import net.ralrera.anbound.model.database.TopicDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ItemViewerTest {
	/**
	 * Topic links are this prefix plus the topic id; open and the link test build on it.
	 */
	static final String ARCHIVES = "http://www.news-portal.example/archives/";

	static ShadowWebView web(android.app.Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.WebItemTextContent));
	}

	/**
	 * The last HTML given to loadDataWithBaseURL, or null while nothing has been loaded.
	 */
	static String page(android.app.Activity activity) {
		ShadowWebView.LoadDataWithBaseURL load = web(activity).getLastLoadDataWithBaseURL();
		return load == null ? null : load.data;
	}

	/**
	 * The last loaded URL with JavaScript string escapes undone, so the HTML inside a javascript:
	 * call can be searched; empty when none.
	 */
	static String script(android.app.Activity activity) {
		String url = web(activity).getLastLoadedUrl();
		return url == null ? "" : StringEscapeUtils.unescapeEcmaScript(url);
	}

	static ActivityController<ItemViewer> open(long id) {
		ActivityController<ItemViewer> controller = Robolectric.buildActivity(ItemViewer.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(ARCHIVES + id))).setup();
		// A topic counts as open once its page is in and its comments were pushed in with a
		// setComments call.
		until(() -> page(controller.get()) != null && script(controller.get()).startsWith("javascript:setComments("));
		return controller;
	}

	@Test
	public void tappingARowOpensTheTopicInItemViewer() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		until(() -> list.getAdapter().getCount() == 10 && list.getAdapter().getItemId(9) != 0);
		// Clicks row 0, passing id 35 as the row id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 35);
		// A progress dialog shows while the topic loads and is gone once ItemViewer is started.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		until(() -> shadowOf(viewer).peekNextStartedActivity() != null);
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ItemViewer.class.getName(), intent.getComponent().getClassName());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ItemViewer item = Robolectric.buildActivity(ItemViewer.class, intent).setup().get();
		until(() -> page(item) != null);
		assertEquals("Museum reopens after repairs", item.getTitle().toString());
		assertTrue(page(item).contains("<p>Museum reopens after repairs. Reporters followed"));
		assertTrue(page(item).contains("<a href=\"" + ARCHIVES + "34\">Cyclists cross the mountains</a>"));
		// Opening the topic stored it, so topic 35 is found in the local database.
		TopicDbHelper stored = new TopicDbHelper(item);
		assertTrue(stored.exists(35));
		stored.close();
	}

	@Test
	public void thePageTakesTheChosenTemplateFontAndColours() throws Exception {
		// Colours are ints and come out as six hex digits: 0x112233 becomes #112233 and 0xFFFFFF
		// becomes #FFFFFF, as asserted below.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("content_template_file", "layout/jquery.html")
				.putString("content_font_size", "24px")
				.putInt("content_font_color", 0x112233)
				.putInt("content_background_color", 0xFFFFFF).commit();
		ActivityController<ItemViewer> controller = open(20);
		String page = page(controller.get());
		assertTrue(page.contains("<script src=\"js/jquery.min.js\">"));
		assertTrue(page.contains("font-size: 24px; color: #112233; background-color: #FFFFFF;"));
		assertTrue(page.contains("function setComments(html)") && page.contains("android.load('YOffset')"));
		// Throws if the script file the template names is not among the assets.
		controller.get().getAssets().open("js/jquery.min.js").close();

		// On pause the page is asked for its scroll offset through the android bridge, under
		// YOffset; the template reads it back with android.load('YOffset').
		controller.pause();
		assertEquals("javascript:android.save('YOffset',getYOffset())", script(controller.get()));
	}

	@Test
	public void commentsAreRenderedIntoThePage() {
		ItemViewer item = open(35).get();
		// A comment is rendered in a comment div with its author in bold.
		assertTrue(script(item).contains("<div class=\"comment\"><b>Mia</b>"));
		assertTrue(script(item).contains("Finally open again!"));
		assertTrue(script(item).contains("<b>great</b>"));
	}

	static PostCommentDialog commentDialog(ItemViewer item) {
		shadowOf(item).clickMenuItem(R.id.menu_comment);
		return (PostCommentDialog) ShadowDialog.getLatestDialog();
	}

	static void submit(ItemViewer item, String author, String content) {
		PostCommentDialog dialog = commentDialog(item);
		dialog.author.setText(author);
		dialog.content.setText(content);
		dialog.findViewById(R.id.post_comment_submit).performClick();
	}

	@Test
	public void aPostedCommentIsSentAndShownAndItsAuthorRemembered() {
		ItemViewer item = open(34).get();
		// nanoTime makes the text unique, so the check cannot match a comment posted by an earlier
		// run.
		String text = "Windy on the pass " + System.nanoTime();
		submit(item, "Zoe", text);
		// The toast appears as the comment is sent, before the answer comes back.
		assertEquals("Posting the comment…", ShadowToast.getTextOfLatestToast());
		until(() -> script(item).contains(text));
		assertTrue(script(item).contains("<b>Zoe</b>"));
		assertTrue(ShadowToast.showedToast("Comment posted"));
		// Reopening the dialog shows the last author used, already filled in.
		assertEquals("Zoe", commentDialog(item).author.getText().toString());
	}

	@Test
	public void aCommentWithoutAuthorIsPostedAsAnonymous() {
		ItemViewer item = open(33).get();
		String text = "Who pays for it? " + System.nanoTime();
		// An empty author field is sent and shown as Anonymous.
		submit(item, "", text);
		until(() -> script(item).contains(text));
		assertTrue(script(item).contains("<b>Anonymous</b>"));
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		ItemViewer item = open(32).get();
		// Counts comment/submit requests before the attempt; split with -1 gives matches plus one.
		int sent = Await.seenByServer().split("comment/submit", -1).length;
		submit(item, "Zoe", "");
		assertEquals("The comment is empty", ShadowToast.getTextOfLatestToast());
		// Gives any request time to reach the server before the count is compared.
		Thread.sleep(300);
		assertEquals(sent, Await.seenByServer().split("comment/submit", -1).length);
	}

	@Test
	public void thePageScriptShowsAToastAndTheCommentDialogFromTheBridgeThread() throws Exception {
		ItemViewer item = open(31).get();
		Object bridge = web(item).getJavascriptInterface("android");
		// The bridge is the object registered as "android", and its methods are looked up by
		// reflection on that object.
		java.lang.reflect.Method postComment = bridge.getClass().getMethod("postComment");
		java.lang.reflect.Method showToast = bridge.getClass().getMethod("showToast", String.class);
		postComment.setAccessible(true);
		showToast.setAccessible(true);
		// Called off the main thread, as a page script would call them; the toast and dialog must
		// still appear once the main looper runs.
		NetworkRoutesTest.inBackground(() -> showToast.invoke(bridge, "Saved"));
		NetworkRoutesTest.inBackground(() -> postComment.invoke(bridge));
		// Runs whatever the bridge posted to the main thread.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof PostCommentDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareSendsTheTitleAndThePlainTextOfThePage() {
		ItemViewer item = open(35).get();
		shadowOf(item).clickMenuItem(R.id.menu_share);
		Intent chooser = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The title, CRLF, then the topic's text with its markup gone; it ends with a sign-off
		// line.
		assertTrue(text.startsWith("Museum reopens after repairs\r\nMuseum reopens after repairs. Reporters followed"));
		assertTrue(text.endsWith("\n\nShared from Anbound"));
		// No tags, comment script or template style may reach the shared text.
		assertFalse(text.contains("<") || text.contains("setComments") || text.contains("font-size"));
	}

	@Test
	public void linksOpenTopicsGalleriesOrTheBrowser() {
		ItemViewer item = open(35).get();
		WebView webView = item.findViewById(R.id.WebItemTextContent);
		// A topic link opens ItemViewer, a gallery link opens ImageViewer, and any other site
		// becomes an implicit VIEW intent with no component.
		String[] links = {ARCHIVES + "32", "http://www.news-portal.example/gallery/5", "http://elsewhere.example/page"};
		String[] opened = {ItemViewer.class.getName(), ImageViewer.class.getName(), null};
		for (int i = 0; i < links.length; i++) {
			// true means the WebView does not follow the link itself; an activity is started
			// instead.
			assertTrue(web(item).getWebViewClient().shouldOverrideUrlLoading(webView, links[i]));
			Intent intent = shadowOf(item).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[i], intent.getDataString());
			if (opened[i] == null) {
				assertNull(intent.getComponent());
			} else {
				assertEquals(opened[i], intent.getComponent().getClassName());
			}
		}
	}

	@Test
	public void anImagePageIsShownAndThenServedFromTheCache() throws Exception {
		Intent gallery = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.news-portal.example/gallery/5"));
		ImageViewer first = Robolectric.buildActivity(ImageViewer.class, gallery).setup().get();
		// A progress dialog shows while the gallery page is fetched.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		until(() -> page(first) != null);
		assertTrue(page(first).contains("<h3>Pictures of the day 5</h3>"));
		assertTrue(page(first).contains("font-size: 18px"));
		// Counts image/view requests after the first opening.
		int fetched = Await.seenByServer().split("image/view", -1).length;

		ImageViewer second = Robolectric.buildActivity(ImageViewer.class, gallery).setup().get();
		until(() -> page(second) != null);
		// The second opening shows the same page with no new image/view request, so it came from
		// the cache.
		assertEquals(page(first), page(second));
		assertEquals(fetched, Await.seenByServer().split("image/view", -1).length);
	}
}
