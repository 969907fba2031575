/*
 * Drives the settings screen, EditPreferences, by calling its preferences' click listeners
 * directly, and checks what each action leaves behind: the list reloading on return, removed keys,
 * emptied storage and search history, the update-check dialogs and the about box. Dialogs and
 * toasts are read through Robolectric shadows, and Await.until polls for results that arrive
 * asynchronously. checkUpdate rewrites the version file on disk and restores it in a finally
 * block, because the file outlasts any single test.
 */
package net.ralrera.anbound;

import static net.ralrera.anbound.Await.until;
import static net.ralrera.anbound.RalreraViewerTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.ralrera.anbound.auxiliary.Cache;
import net.ralrera.anbound.auxiliary.EditPreferences;
import net.ralrera.anbound.auxiliary.SearchSuggestionProvider;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	/**
	 * Each call builds a new screen through the full create, start and resume cycle.
	 */
	static EditPreferences preferences() {
		return Robolectric.setupActivity(EditPreferences.class);
	}

	/**
	 * Calls the listener instead of performing a click. A preference without a click listener
	 * fails here with NullPointerException.
	 */
	static void click(EditPreferences screen, String key) {
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void thePreferencesOpenFromTheMenuAndComingBackRefreshesTheList() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);
		viewer.onScroll(list, 0, 10, 10);
		// Paging to 20 rows first means that the later check for 10 rows proves the list was
		// reloaded from its first page.
		until(() -> list.getAdapter().getCount() == 20 && id(list.getAdapter(), 19) != 0);

		shadowOf(viewer).clickMenuItem(R.id.menu_preferences);
		// The menu starts EditPreferences for a result, and the screen is built from that same
		// intent so its extras match.
		Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
		EditPreferences screen = Robolectric.buildActivity(EditPreferences.class, intent).setup().get();
		for (String key : new String[] {"preference_download_thumbnail", "content_font_size", "content_template_file",
				"preference_keep_screen_on", "preference_proxy_enable", "preference_proxy_host", "preference_proxy_port",
				"preference_proxy_username", "preference_proxy_password", "preference_ip_direct_enable",
				"preference_ip_direct_ssl_enable", "preference_ipv6_enable", "preference_reset_item_view"}) {
			assertNotNull(key, screen.findPreference(key));
		}
		// Delivering the result (request code from the intent, result code 0, no data) is what
		// makes the viewer reload its list.
		shadowOf(viewer).receiveResult(intent, 0, null);
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);
	}

	@Test
	public void resetItemViewRemovesTheItemViewKeys() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString("content_font_size", "24px").putInt("content_font_color", 1)
				.putBoolean("preference_keep_screen_on", false).putString("preference_ip_direct_address_cache", "127.0.0.9")
				.putString("content_template_file", "layout/jquery.html").commit();
		click(preferences(), "preference_reset_item_view");
		for (String key : new String[] {"content_font_size", "content_font_color", "preference_keep_screen_on",
				"preference_ip_direct_address_cache"}) {
			assertFalse(key, prefs.contains(key));
		}
		// The template file survives, so the reset removes only the listed item-view keys and the
		// IP-direct cache.
		assertEquals("layout/jquery.html", prefs.getString("content_template_file", null));
	}

	@Test
	public void clearCacheEmptiesStoredTopicsImagesAndCacheFiles() {
		SavedTopicsTest.storeTopicFive();
		Cache cache = new Cache(RuntimeEnvironment.getApplication());
		// One entry of each kind in the cache, plus topic 5 in the database, so the check below
		// covers both stores.
		cache.write("image_42", "<p>image</p>");
		cache.write("tll_list", "rows");
		EditPreferences screen = preferences();
		click(screen, "preference_clear_cache");
		assertFalse(SavedTopicsTest.stored(5));
		assertFalse(cache.exist("image_42") || cache.exist("tll_list"));
		assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearSearchHistoryAsksThenForgetsTheQueries() {
		new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), SearchSuggestionProvider.AUTHORITY,
				SearchSuggestionProvider.MODE).saveRecentQuery("glacier", null);
		Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/search_suggest_query");
		// saveRecentQuery writes on a background thread, so the test waits until the provider
		// shows the query.
		until(() -> count(uri) == 1);
		click(preferences(), "preference_clear_search");
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove every recent search?", shadowOf(sure).getMessage().toString());
		// Nothing is removed until the positive button of the confirmation dialog is pressed.
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> count(uri) == 0);
		assertEquals("Search history cleared", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs the provider's suggestion query and returns its row count; try-with-resources closes
	 * the cursor.
	 */
	static int count(Uri uri) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, new String[] {""}, null)) {
			return c.getCount();
		}
	}

	/** The stand-in serves stubs/data/viewer.version; the manifest's versionCode is 1. */
	static AlertDialog checkUpdate(String versionFile, boolean marketResolves) throws Exception {
		Path file = Paths.get("stubs/data/viewer.version");
		// The old content is read first so the finally block can put it back, even when an
		// assertion fails.
		String kept = Files.readString(file);
		try {
			Files.writeString(file, versionFile, StandardCharsets.UTF_8);
			// Registers an activity for the market search intent so the package manager can
			// resolve it; without this the intent resolves to nothing.
			if (marketResolves) {
				ResolveInfo market = new ResolveInfo();
				market.activityInfo = new ActivityInfo();
				market.activityInfo.packageName = "market.example";
				market.activityInfo.name = "Market";
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
						new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:net.ralrera.anbound")), market);
			}
			click(preferences(), "preference_check_update");
			// The progress dialog must appear at once, before the check finishes.
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			// Waits until the newest alert dialog is no longer the progress dialog, which marks
			// the end of the check.
			until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			return ShadowAlertDialog.getLatestAlertDialog();
		} finally {
			Files.writeString(file, kept, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aHigherVersionCodeOffersTheUpdateAndTheMarketWhenItResolves() throws Exception {
		// Version 2 is above the manifest's 1, so an update is offered, and the neutral button
		// shows because the market intent resolves.
		AlertDialog update = checkUpdate("v=2\n", true);
		assertEquals("A newer version is available.", shadowOf(update).getMessage().toString());
		assertEquals(View.VISIBLE, update.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		// The positive button starts a view intent for the download address, which the next lines
		// read back.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("https://downloads.newsfeed.example/viewer-latest.apk", download.getDataString());
	}

	@Test
	public void anEqualVersionCodeSaysNoUpdateAndNoMarketWithoutOne() throws Exception {
		// An equal version code gives the no-update message, and with no market registered the
		// neutral button is gone.
		AlertDialog none = checkUpdate("v=1\n", false);
		assertEquals("This is the newest version.", shadowOf(none).getMessage().toString());
		assertEquals(View.GONE, none.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
	}

	@Test
	public void aboutShowsTheCreditsAndTheVersionName() {
		// The about dialog shows the app title, the version name "1.0" and the credits text.
		click(preferences(), "preference_about");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Anbound", shadowOf(about).getTitle().toString());
		assertEquals("version 1.0", ((TextView) shadowOf(about).getView().findViewById(R.id.about_version)).getText().toString());
		assertTrue(((TextView) shadowOf(about).getView().findViewById(R.id.about_credits)).getText().toString().startsWith("Anbound news reader"));
	}
}
