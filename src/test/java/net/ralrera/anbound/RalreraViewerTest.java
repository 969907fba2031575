/*
 * Exercises the latest-topics screen, RalreraViewer: the first page, paging when onScroll reports
 * the end, the loading row and the lock that allows one load at a time, refresh, thumbnails by
 * preference, and the ad banner following the activity lifecycle. The static helpers list and id
 * are shared with the other test classes. Waits check both the row count and that the last row has
 * a nonzero id, so a row without a real topic id does not count as loaded.
 */
package net.ralrera.anbound;

import static net.ralrera.anbound.Await.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.ralrera.anbound.model.Topic;

@RunWith(RobolectricTestRunner.class)
public class RalreraViewerTest {

	static ListView list(RalreraViewer viewer) {
		return viewer.findViewById(R.id.ListViewArticles);
	}

	/**
	 * Casts the item to Topic, so any row that is not a Topic throws ClassCastException.
	 */
	static long id(ListAdapter adapter, int position) {
		return ((Topic) adapter.getItem(position)).getId();
	}

	@Test
	public void showsTheNewestTopicsAndPagesOnAtTheEnd() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = list(viewer);
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);
		assertEquals("Latest topics", viewer.getTitle().toString());
		assertEquals("Museum reopens after repairs", ((Topic) list.getAdapter().getItem(0)).getTitle());
		assertEquals(26, id(list.getAdapter(), 9));

		// Arguments are first visible 0, 10 visible, 10 total; the last row is in view, so the
		// next page loads and continues from 25 down to 16.
		viewer.onScroll(list, 0, 10, 10);
		until(() -> list.getAdapter().getCount() == 20 && id(list.getAdapter(), 19) != 0);
		assertEquals(25, id(list.getAdapter(), 10));
		assertEquals(16, id(list.getAdapter(), 19));

		// A refresh drops the second page and reloads from the newest topic, 35.
		shadowOf(viewer).clickMenuItem(R.id.menu_refresh);
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);
		assertEquals(35, id(list.getAdapter(), 0));
	}

	@Test
	public void aLoadingRowStandsAtTheEndWhileAPageLoads() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = list(viewer);
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);
		viewer.onScroll(list, 0, 10, 10);
		// Right after the scroll there are 11 rows: the 10 topics plus the loading row appended at
		// index 10.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Loading…", ((Topic) list.getAdapter().getItem(10)).getTitle());
		// the end is still visible while loading: the lock keeps it to one load
		viewer.onScroll(list, 0, 11, 11);
		assertEquals(11, list.getAdapter().getCount());
		until(() -> list.getAdapter().getCount() == 20 && id(list.getAdapter(), 19) != 0);
	}

	@Test
	public void aRefreshDuringALoadDropsTheStalePage() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = list(viewer);
		until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);
		viewer.onScroll(list, 0, 10, 10);
		// A refresh while page two is still loading.
		shadowOf(viewer).clickMenuItem(R.id.menu_refresh);
		FindingTopicsTest.loaded(list);
		// After the reload there are only 10 rows, so the page that was loading before the refresh
		// was not appended.
		assertEquals(10, list.getAdapter().getCount());
		viewer.onScroll(list, 0, 10, 10);
		// A new scroll pages on normally from the first page's end, reaching 16 at row 19.
		until(() -> list.getAdapter().getCount() == 20 && id(list.getAdapter(), 19) == 16);
	}

	@Test
	public void thumbnailsShowOnlyWhenThePreferenceAsksForThem() {
		// The preference is stored as the strings "true" and "false", not as a boolean.
		for (String wanted : new String[] {"true", "false"}) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("preference_download_thumbnail", wanted).commit();
			RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
			ListView list = list(viewer);
			until(() -> list.getAdapter().getCount() == 10 && id(list.getAdapter(), 9) != 0);
			// post 32 has a thumbnail in the stand-in's data
			TextView title = list.getAdapter().getView(3, null, new FrameLayout(viewer))
					.findViewById(R.id.ItemTitle);
			assertEquals(32, id(list.getAdapter(), 3));
			if (wanted.equals("true")) {
				assertNotNull(title.getCompoundDrawables()[3]);
			} else {
				assertNull(title.getCompoundDrawables()[3]);
			}
		}
	}

	@Test
	public void theAdFollowsTheActivity() {
		// setup runs create, start and resume, so the banner's text already reads "ad resumed".
		ActivityController<RalreraViewer> controller = Robolectric.buildActivity(RalreraViewer.class).setup();
		AdView ad = controller.get().findViewById(R.id.ad_view);
		assertEquals("ad resumed", ad.getText().toString());
		controller.pause();
		assertEquals("ad paused", ad.getText().toString());
		controller.resume();
		assertEquals("ad resumed", ad.getText().toString());
		// The stub AdView shows the last lifecycle call as its text, so after destroy it reads "ad
		// destroyed".
		controller.pause().stop().destroy();
		assertEquals("ad destroyed", ad.getText().toString());
	}
}
