/*
 * Covers topics kept on the device: saving one from the latest list through its context menu, the
 * saved-topics screen RalreraLocalViewer with its paging, opening offline and removing, storage
 * surviving a database upgrade, and TopicList keeping topics added in the same millisecond.
 * contextItem imitates a long press by building the AdapterContextMenuInfo that a context-menu
 * item carries. stored and storeTopicFive are also used by PreferencesTest.
 */
package net.ralrera.anbound;

import static net.ralrera.anbound.Await.until;
import static net.ralrera.anbound.FindingTopicsTest.loaded;
import static net.ralrera.anbound.RalreraViewerTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import net.ralrera.anbound.loader.TopicLoader;
import net.ralrera.anbound.model.Topic;
import net.ralrera.anbound.model.TopicList;
import net.ralrera.anbound.model.database.TopicDbHelper;

@RunWith(RobolectricTestRunner.class)
public class SavedTopicsTest {
	/**
	 * Item ids that onContextItemSelected is given: 1 removes the topic and 2 saves it.
	 */
	static final int CONTEXT_MENU_REMOVE = 1;
	static final int CONTEXT_MENU_ADD = 2;

	/** Picks an item of a row's context menu, as the list's long press does. */
	static void contextItem(EndlessList viewer, int itemId, int position) {
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		// The info holds the row's view, its position and its adapter item id, the same three
		// values a long press supplies.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		// getMenuInfo is overridden so the viewer reads the info built above from the item.
		viewer.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	static boolean stored(long id) {
		// Opens a helper for each check and closes it, so no connection stays open between checks.
		TopicDbHelper db = new TopicDbHelper(RuntimeEnvironment.getApplication());
		boolean stored = db.exists(id);
		db.close();
		return stored;
	}

	/** Stores topic 5 as reading it does: fetched from the stand-in through TopicLoader. */
	static void storeTopicFive() {
		assertTrue(new net.ralrera.anbound.loader.TopicLoader(RuntimeEnvironment.getApplication(), 5).getResult().isValid());
		// Loading the topic must also have written it to the database.
		assertTrue(stored(5));
	}

	static TextView title(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.ItemTitle);
	}

	@Test
	public void addSavesTheTopicAndItsRowShowsTheCheckMark() {
		RalreraViewer viewer = Robolectric.setupActivity(RalreraViewer.class);
		ListView list = viewer.findViewById(R.id.ListViewArticles);
		loaded(list);
		// Row 1 of the first page is topic 34, which is why 34 is checked below.
		contextItem(viewer, CONTEXT_MENU_ADD, 1);
		assertEquals("Saving the topic…", ShadowToast.getTextOfLatestToast());
		until(() -> ShadowToast.showedToast("Topic saved"));
		assertTrue(stored(34));
		// The right-hand drawable (index 2) marks a saved row; row 0 was not saved and has none.
		assertNotNull(title(list, 1).getCompoundDrawables()[2]);
		assertNull(title(list, 0).getCompoundDrawables()[2]);
	}

	@Test
	public void savedTopicsListNewestFirstPagedOpenOfflineAndCanBeRemoved() throws Exception {
		TopicDbHelper db = new TopicDbHelper(RuntimeEnvironment.getApplication());
		for (long id = 1; id <= 31; id++) {
			Topic t = new Topic();
			t.setId(id);
			t.setTitle("Saved " + id);
			t.setPublishDate("2026-11-01 10:00:00");
			t.setContent("<p>kept " + id + "</p>");
			db.create(t);
			// The 2 ms pause gives each topic its own added time, so newest-first order is fixed.
			Thread.sleep(2);
		}
		db.close();
		RalreraViewer remote = Robolectric.setupActivity(RalreraViewer.class);
		shadowOf(remote).clickMenuItem(R.id.menu_local);
		Intent intent = shadowOf(remote).getNextStartedActivity();
		RalreraLocalViewer local = Robolectric.buildActivity(RalreraLocalViewer.class, intent).setup().get();
		ListView list = local.findViewById(R.id.ListViewArticles);
		loaded(list);
		assertEquals("Saved topics", local.getTitle().toString());
		// A page holds 30 rows, 31 down to 2; scrolling to the end brings the last one, topic 1.
		assertEquals(30, list.getAdapter().getCount());
		assertEquals(31, id(list.getAdapter(), 0));
		assertEquals(2, id(list.getAdapter(), 29));
		local.onScroll(list, 0, 30, 30);
		until(() -> list.getAdapter().getCount() == 31 && id(list.getAdapter(), 30) == 1);

		// Counts the topic fetches before opening the item; an unchanged count afterwards shows
		// the page came from the database.
		int fetched = Await.seenByServer().split("post/view", -1).length;
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 31);
		until(() -> shadowOf(local).peekNextStartedActivity() != null);
		ItemViewer item = Robolectric.buildActivity(ItemViewer.class, shadowOf(local).getNextStartedActivity()).setup().get();
		until(() -> ItemViewerTest.page(item) != null);
		assertTrue(ItemViewerTest.page(item).contains("kept 31"));
		assertEquals(fetched, Await.seenByServer().split("post/view", -1).length);

		contextItem(local, CONTEXT_MENU_REMOVE, 0);
		// Removing row 0 deletes topic 31 only, and its neighbour 30 stays stored.
		assertFalse(stored(31));
		assertTrue(stored(30));

		shadowOf(local).clickMenuItem(R.id.menu_remote);
		assertEquals(RalreraViewer.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storageOutlivesAnUpgradeKeepsTheDateAndADeletedTopicIsFetchedAgain() {
		TopicDbHelper db = new TopicDbHelper(RuntimeEnvironment.getApplication());
		// Upgrades from version 1 to 2 before storing, so the save below runs on the upgraded
		// tables.
		db.onUpgrade(db.getWritableDatabase(), 1, 2);
		db.close();
		storeTopicFive();
		db = new TopicDbHelper(RuntimeEnvironment.getApplication());
		assertEquals("2026-10-08 11:35:00",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(db.fetch(5).getPublishDate()));
		db.close();

		TopicLoader loader = new TopicLoader(RuntimeEnvironment.getApplication(), 5);
		// After the local copy is deleted, getResult fetches the topic again and stores it anew.
		loader.deleteLocal();
		assertTrue(loader.getResult().isValid());
		assertTrue(stored(5));
	}

	@Test
	public void topicsSavedInTheSameMillisecondAllStayInTheList() {
		TopicList page = new TopicList();
		for (long id = 1; id <= 3; id++) {
			Topic t = new Topic();
			t.setId(id);
			t.setAdded(1000);
			page.add(t);
		}
		// All three topics stay even though they share an added time of 1000, and ties are ordered
		// with id 3 first.
		assertEquals(3, page.size());
		assertEquals(3, page.first().getId());
	}
}
