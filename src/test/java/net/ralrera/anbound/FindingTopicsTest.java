/*
 * Drives the topic list screens under Robolectric against the server the app talks to in tests,
 * waiting with Await.until, which idles the main looper, until the lists fill. Helpers open the
 * filter dialog, a tag list or a search and read the row ids in order, so each test compares exact
 * id sequences. Request counts from Await.seenByServer, taken before and after a second opening,
 * show when categories or hot tags come from a cache. Other cases page a list to its end, check
 * that a later list still loads, and check that a search term leaves the app encrypted.
 */
package net.ralrera.anbound;

import static net.ralrera.anbound.Await.until;
import static net.ralrera.anbound.RalreraViewerTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.FilterDialog;
import net.ralrera.framework.communication.Encryptor;

@RunWith(RobolectricTestRunner.class)
public class FindingTopicsTest {

	/**
	 * Polls until the adapter has rows and the last row's id(...) is nonzero, so a list whose rows
	 * are still coming in does not pass.
	 */
	static void loaded(ListView list) {
		until(() -> list.getAdapter().getCount() > 0 && id(list.getAdapter(), list.getAdapter().getCount() - 1) != 0);
	}

	/**
	 * Reads id(...) of each row in adapter order, so whole lists can be compared with
	 * Arrays.equals.
	 */
	static long[] ids(ListView list) {
		long[] ids = new long[list.getAdapter().getCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = id(list.getAdapter(), i);
		}
		return ids;
	}

	/** Opens the filter from the menu, checks the categories at the positions, picks the day, dismisses. */
	static void filter(RalreraViewer viewer, int year, int month, int day, int... checked) {
		shadowOf(viewer).clickMenuItem(R.id.menu_filter);
		// Keeps the last FilterDialog among the shown dialogs, so a filter dialog opened earlier
		// in the same test is passed over.
		FilterDialog dialog = null;
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			dialog = shown instanceof FilterDialog ? (FilterDialog) shown : dialog;
		}
		ListView categories = dialog.findViewById(R.id.ListViewCategory);
		// The category rows arrive in the background; waiting for all 4 keeps the clicks below
		// from reaching an empty adapter.
		until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 4);
		// Positions are 0-based; in the first test, clicking position 2 is saved as category "3".
		for (int position : checked) {
			categories.performItemClick(categories.getAdapter().getView(position, null, categories), position,
					categories.getAdapter().getItemId(position));
		}
		((DatePicker) dialog.findViewById(R.id.DatePickerDateBefore)).updateDate(year, month, day);
		// The tests read the saved preferences as soon as this returns, so they must be written by
		// the time the dialog closes.
		dialog.dismiss();
	}

	@Test
	public void theFilterKeepsTheCheckedCategoriesBeforeTheDayAfterThePickedOne() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		loaded(list);
		// DatePicker months are 0-based, so 10 is November; the bound is saved as the next day,
		// 2026-11-11, which keeps topics dated 10 November in the list.
		filter(viewer, 2026, 10, 10, 2);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(viewer);
		assertEquals("3", prefs.getString("RalreraViewer.FilterCategory", null));
		assertEquals("2026-11-11", prefs.getString("RalreraViewer.FilterDateBefore", null));
		// The list refills in the background after the filter changes, so this waits for exactly 7
		// rows with the last one filled.
		until(() -> list.getAdapter().getCount() == 7 && id(list.getAdapter(), 6) != 0);
		// the Science topics dated up to 10 November
		assertTrue(java.util.Arrays.equals(new long[] {23, 19, 15, 10, 8, 4, 3}, ids(list)));
	}

	@Test
	public void withNoCategoryCheckedEveryCategoryShowsAndTheCategoriesComeFromTheCache() throws Exception {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		loaded(list);
		// Checking positions 0 and 2 saves "1,3"; this opening also fetched the category list.
		filter(viewer, 2026, 10, 1, 0, 2);
		assertEquals("1,3", PreferenceManager.getDefaultSharedPreferences(viewer).getString("RalreraViewer.FilterCategory", null));
		// split with limit -1 gives one piece more than the number of matches, so both sides of
		// the later comparison count matches plus one.
		int asked = Await.seenByServer().split("category/list", -1).length;

		// No positions are clicked and the saved category filter comes out empty; month 9, day 31
		// is 31 October, saved as 2026-11-01.
		filter(viewer, 2026, 9, 31);
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(viewer).getString("RalreraViewer.FilterCategory", null));
		assertEquals("2026-11-01", PreferenceManager.getDefaultSharedPreferences(viewer).getString("RalreraViewer.FilterDateBefore", null));
		// With every category shown, the newest topic before November is 18, and the tenth row
		// must be filled too.
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 0) == 18 && id(list.getAdapter(), 9) != 0);
		// Same count as before the second opening: the dialog's categories came from the cache,
		// not a new request.
		assertEquals(asked, Await.seenByServer().split("category/list", -1).length);
	}

	@Test
	public void hotTagsShowByCountAndOpenTheirTopics() throws Exception {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		shadowOf(viewer).clickMenuItem(R.id.menu_hot_tag);
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		HotTagViewer hot = Robolectric.buildActivity(HotTagViewer.class, intent).setup().get();
		ListView tags = hot.findViewById(R.id.ListViewTags);
		// All 7 tags must be in before their order is checked.
		until(() -> tags.getAdapter().getCount() == 7);
		assertEquals("Hot tags", hot.getTitle().toString());
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < 7; i++) {
			String row = ((TextView) tags.getAdapter().getView(i, null, tags).findViewById(R.id.TextViewTitle)).getText().toString();
			// Takes the number in the trailing parentheses, e.g. "economy(7)" gives 7; no count
			// may exceed the one above it, so the list runs highest count first.
			int count = Integer.parseInt(row.replaceAll(".*\\((\\d+)\\)", "$1"));
			assertTrue(row, count <= last);
			last = count;
		}
		assertEquals("economy(7)", ((TextView) tags.getAdapter().getView(0, null, tags)).getText().toString());
		int asked = Await.seenByServer().split("tag/list", -1).length;

		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, tags.getAdapter().getItemId(0));
		TagViewer tag = Robolectric.buildActivity(TagViewer.class, shadowOf(hot).getNextStartedActivity()).setup().get();
		ListView list = tag.findViewById(R.id.ListViewArticles);
		loaded(list);
		assertTrue(java.util.Arrays.equals(new long[] {30, 26, 20, 18, 13, 9, 2}, ids(list)));

		// The same intent again; with no new tag/list request below, the tags came from the cache.
		HotTagViewer again = Robolectric.buildActivity(HotTagViewer.class, intent).setup().get();
		until(() -> ((ListView) again.findViewById(R.id.ListViewTags)).getAdapter().getCount() == 7);
		assertEquals(asked, Await.seenByServer().split("tag/list", -1).length);
	}

	/**
	 * Opens a TagViewer as a link to /tagId/<id> would, through an ACTION_VIEW intent.
	 */
	static TagViewer tag(long id) {
		return Robolectric.buildActivity(TagViewer.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsreader.example/tagId/" + id))).setup().get();
	}

	@Test
	public void aTagListAfterAnotherPagedToItsEndStillLoads() {
		TagViewer science = tag(3);
		ListView list = science.findViewById(R.id.ListViewArticles);
		loaded(list);
		assertEquals(10, list.getAdapter().getCount());
		// Scrolling to the last of the 10 rows asks for the next page; the list staying at 10
		// filled rows means that page added nothing.
		science.onScroll(list, 0, 10, 10);
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);

		// A second tag list, opened after the first ran out, must still load its own 5 topics.
		ListView space = tag(12).findViewById(R.id.ListViewArticles);
		loaded(space);
		assertTrue(java.util.Arrays.equals(new long[] {29, 23, 15, 10, 4}, ids(space)));
	}

	static SearchViewer search(String query) {
		// ACTION_SEARCH with the query extra, the form a search request arrives in.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchViewer.class, intent).setup().get();
	}

	@Test
	public void searchListsMatchingTopicsPagedAndRemembersTheQuery() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.menu_search));
		// Checks that the manifest routes this app's search intents to SearchViewer.
		Intent asSearch = new Intent(Intent.ACTION_SEARCH).setPackage(viewer.getPackageName());
		assertEquals(SearchViewer.class.getName(), viewer.getPackageManager()
				.queryIntentActivities(asSearch, 0).get(0).activityInfo.name);

		SearchViewer results = search("reporters");
		ListView list = results.findViewById(R.id.ListViewArticles);
		loaded(list);
		assertEquals("Search", results.getTitle().toString());
		assertEquals(35, id(list.getAdapter(), 0));
		// Scrolling to the last of 10 rows loads a second page, 20 rows in all.
		results.onScroll(list, 0, 10, 10);
		until(() -> list.getAdapter().getCount() == 20 && id(list.getAdapter(), 19) != 0);

		// The suggestion provider's query URI; asking with "repo" must return the earlier
		// "reporters" as the first suggestion, and it is polled until it does.
		Uri suggestions = Uri.parse("content://net.ralrera.anbound.auxiliary.SearchSuggestionProvider/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY);
		until(() -> {
			try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
					.query(suggestions, null, null, new String[] {"repo"}, null)) {
				return c.moveToFirst() && "reporters".equals(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			}
		});
	}

	@Test
	public void theSearchTermTravelsEncryptedAndASecondSearchAfterTheEndStillLoads() throws Exception {
		SearchViewer moon = search("Moon probe");
		ListView list = moon.findViewById(R.id.ListViewArticles);
		loaded(list);
		assertTrue(java.util.Arrays.equals(new long[] {15}, ids(list)));
		// Scrolling past the single result asks for a next page that adds nothing.
		moon.onScroll(list, 0, 1, 1);
		until(() -> list.getAdapter().getCount() == 1 && id(list.getAdapter(), 0) != 0);
		String seen = Await.seenByServer();
		// Takes the value after the last "term=", up to the next & or space, and URL-decodes it.
		String term = URLDecoder.decode(seen.substring(seen.lastIndexOf("term=") + 5).split("[& ]")[0], "UTF-8");
		assertFalse(term.contains("Moon"));
		// The term went out as URL-safe Base64 from an Encryptor with AES_V1_KEY: the plain words
		// are hidden and it decrypts back to them.
		assertEquals("Moon probe", new Encryptor(Constants.AES_V1_KEY, true, true).decrypt(term));

		// A new search after the previous one ran out must still load its single result.
		ListView rocket = search("rocket").findViewById(R.id.ListViewArticles);
		loaded(rocket);
		assertTrue(java.util.Arrays.equals(new long[] {4}, ids(rocket)));
	}
}
