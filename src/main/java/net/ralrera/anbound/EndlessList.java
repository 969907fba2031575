/*
 * An abstract list activity that shows topics and adds the next page when the user scrolls near
 * the end. load() passes the current page and the id of the last topic to an AsyncLoader. In
 * onPreExecute the loader checks the subclass's loading lock and adds a "loading" row. It then
 * fetches the page through the subclass's TopicListLoader in the background and appends it. An
 * empty page leaves the lock set, so scrolling stops loading until refresh() resets page, list and
 * lock. Clicks and context menu actions fetch one topic with AsyncTopicLoader, either to open it
 * in ItemViewer or to report the result with toasts.
 */
package net.ralrera.anbound;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.TopicListAdapter;
import net.ralrera.anbound.loader.TopicListLoader;
import net.ralrera.anbound.loader.TopicLoader;
import net.ralrera.anbound.model.Topic;
import net.ralrera.anbound.model.TopicList;

public abstract class EndlessList extends RalreraActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	protected ListView listView;
	protected TopicList list;
	protected TopicListAdapter listItemAdapter;
	/**
	 * Next page to request; it stays 0 until refresh() sets it to 1, which keeps load() idle.
	 */
	protected long currentPage;
	private ProgressDialog progressDialog;
	/**
	 * Set by the loader that passed the lock, so refresh() can cancel a page fetch that is still
	 * running.
	 */
	protected AsyncLoader runningLoader;

    /**
     * Item ids for the context menu; onContextItemSelected switches on them.
     */
    private static final int CONTEXT_MENU_REMOVE = 1;
    private static final int CONTEXT_MENU_ADD = 2;
    private static final int CONTEXT_MENU_VIEW = 3;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list exists from here on, so load() and both loaders always have something to read
		// and add to.
		list = new TopicList();
	}

	@Override
	protected void refresh() {
		// The page counter, the list and the lock are reset before load(). Otherwise the lock left
		// by an empty page would cancel the new load. A load still running is cancelled, so its
		// old page never reaches the new list.
		if (runningLoader != null)
			runningLoader.cancel(true);
		currentPage = 1;
		list.clear();
		setLoadingLock(false);
		load();
	}

	protected boolean load() {
		// Pages count from 1 once refresh() has run. The scroll listener fires as soon as it is
		// set, before the subclass is ready, and that call must not load page 0.
		if (currentPage < 1)
			return true;
		// Zero is sent when there is no previous topic, for example when the list is empty and
		// last() throws.
		long lastItemId = 0;
		try {
			lastItemId = list.last().getId();
		} catch (Exception e) {
		};

		// Each scroll event may start a task; the lock check in onPreExecute decides whether the
		// page is actually fetched.
		try {
			new AsyncLoader()
					.execute(new Long[] { currentPage, lastItemId });
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
		}
		return true;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With 10 rows scrolled past, 5 visible and 15 in total, 15 >= 15, so the last row is
		// visible and a load is tried.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		if (loadMore)
			load();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void openItem(Topic t) {
		try {
			AsyncTopicLoader atl = new AsyncTopicLoader();
			atl.openInItemViewer = true;
			atl.execute(new Topic[] { t });
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used as an index into the list's iteration order, so adapter rows must
		// follow that order.
		Topic[] ta = list.toArray(new Topic[list.size()]);
		openItem(ta[position]);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.CONTEXT_MENU_TITLE));


        //open
        menu.add(Menu.NONE, CONTEXT_MENU_VIEW, Menu.NONE,
                getString(R.string.CONTEXT_MENU_VIEW));

        if (isLocal())
        {
            //remove
            menu.add(Menu.NONE, CONTEXT_MENU_REMOVE, Menu.NONE,
                    getString(R.string.CONTEXT_MENU_REMOVE));
        }else
        {
            //add
            menu.add(Menu.NONE, CONTEXT_MENU_ADD, Menu.NONE,
                    getString(R.string.CONTEXT_MENU_ADD));
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        // Holds the position of the long-pressed row, used by every case below.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        Topic[] ta = list.toArray(new Topic[list.size()]);

        switch (item.getItemId())
        {
            case CONTEXT_MENU_REMOVE:
			{
                //remove request
                Topic t = ta[menuInfo.position];
                // Only the stored copy is deleted; the list itself is not changed here.
                TopicLoader tl = new  TopicLoader(this, t.getId());
                tl.deleteLocal();
                listItemAdapter.notifyDataSetChanged();
				break;
            }
            case CONTEXT_MENU_ADD:
			{
                try {
                    // Without openInItemViewer the task reports start, success or failure with
                    // toasts instead of a dialog.
                    new AsyncTopicLoader().execute(new Topic[]{ta[menuInfo.position]});
                } catch (Exception e) {
                    Log.v(Constants.TAG, e.toString());
                }
				break;
            }
            case CONTEXT_MENU_VIEW:
            {
                openItem(ta[menuInfo.position]);
                break;
            }
            default:
            result = super.onContextItemSelected(item);
        }
		return result;
	}

	/**
	 * getLoader builds the fetch for one page; the lock methods hold the state that stops repeated
	 * or finished loads; isLocal chooses between the remove and add menu entries.
	 */
	protected abstract TopicListLoader getLoader(long page, long lastItemId);
	protected abstract boolean getLoadingLock();
	protected abstract boolean setLoadingLock(boolean value);
	protected abstract boolean isLocal();

	/**
	 * Takes the page number and the last topic id, in that order, and returns that page's topics.
	 */
	protected class AsyncLoader extends AsyncTask<Long, Integer, TopicList> {

		private Topic loadingItem;

		@Override
		protected TopicList doInBackground(Long... params) {
			return getLoader(params[0], params[1]).getResult();
		}

		@Override
		protected void onPreExecute() {
			// A cancelled task never calls onPostExecute, so no placeholder is added or removed
			// and currentPage is unchanged.
			if (getLoadingLock()) {
				cancel(true);
			} else {
				setLoadingLock(true);
				runningLoader = this;
				// The placeholder row uses id 0 and the loading text and sits at the end of the
				// list while the page is fetched.
				loadingItem = new Topic();
				loadingItem.setId(0);
				loadingItem.setTitle(getString(R.string.loading));
				list.add(loadingItem);
				listItemAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPostExecute(TopicList result) {
			// A page with topics is appended, currentPage advances and the lock is released. If
			// page 3 comes back empty, currentPage stays 3 and the lock stays set, which ends
			// loading.
			if (!result.isEmpty()) {
				list.addAll(result);
				currentPage++;
				setLoadingLock(false);
			}
			// The placeholder is removed whether or not the page had topics.
			list.remove(loadingItem);
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * openInItemViewer chooses the mode: a cancelable progress dialog followed by ItemViewer, or
	 * toasts only.
	 */
	private class AsyncTopicLoader extends AsyncTask<Topic, Integer, Topic> {
		public boolean openInItemViewer = false;

		private boolean openSuccess = false;
		/**
		 * Lets the dialog's cancel listener reach this task from inside the anonymous class.
		 */
		private AsyncTopicLoader that = this;

		@Override
		protected Topic doInBackground(Topic... params) {
			Topic t = params[0];
			Topic tmp = new TopicLoader(EndlessList.this, t.getId())
					.getResult();
			// Only a valid result is copied into the topic the list already holds, so its row
			// updates in place; openSuccess steers onPostExecute.
			if (tmp.isValid()) {
				t.copy(tmp);
				openSuccess = true;
			}
			return t;
		}

		@Override
		protected void onPreExecute() {
			if (!openInItemViewer) {
				Toast.makeText(EndlessList.this,
						getString(R.string.CONTEXT_MENU_ADD_START),
						Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = new ProgressDialog(EndlessList.this);
				progressDialog
						.setMessage(getString(R.string.loading_dialog_text));
				progressDialog.setCancelable(true);

				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// With cancel(false) the fetch may finish, but onPostExecute is
								// skipped, so ItemViewer is not opened.
								that.cancel(false);
							}
						});

				progressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Topic result) {
			if (!openSuccess) {
				Toast.makeText(EndlessList.this,
						getString(R.string.CONTEXT_MENU_ADD_FAILURE),
						Toast.LENGTH_SHORT).show();
				if (progressDialog != null)
					progressDialog.dismiss();
			} else {
				if (!openInItemViewer) {
					Toast.makeText(EndlessList.this,
							getString(R.string.CONTEXT_MENU_ADD_SUCCESS),
							Toast.LENGTH_SHORT).show();
				} else {
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				// Redraws the list because the topic was changed in place.
				listItemAdapter.notifyDataSetChanged();

				if (openInItemViewer) {
					// ItemViewer receives a view intent whose data ends with the topic id.
					Intent i = new Intent(Intent.ACTION_VIEW, 
					Uri.parse("http://www.newsreader.example/archives/" + result.getId()), 
					EndlessList.this, ItemViewer.class);
					startActivity(i);
				}
			}
		}
	}
}
