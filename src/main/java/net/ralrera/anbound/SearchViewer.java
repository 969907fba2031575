/*
 * Shows search results for a query passed in by an ACTION_SEARCH intent, in a paged list built on
 * EndlessList. onCreate loads a banner ad, makes this activity the list view's scroll and click
 * listener, saves the query as a recent suggestion and calls refresh; any other intent closes the
 * activity. getLoader builds each page's TopicListLoader from three things: the thumbnail
 * preference, the id of the last item shown, and the encrypted search term. The loading lock is a
 * static field, so every instance of this class shares it.
 */
package net.ralrera.anbound;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.SearchSuggestionProvider;
import net.ralrera.anbound.auxiliary.TopicListAdapter;
import net.ralrera.anbound.loader.TopicListLoader;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.ExtendedNameValuePair;

public class SearchViewer extends EndlessList {
	protected static final int SUB_ACTIVITY_REQUEST_CODE = 90;
	/**
	 * Static, so it is shared by all SearchViewer instances; refresh clears it before each fresh
	 * load.
	 */
	protected static boolean loadingLock = false;
	private String query;
	
    private AdView mAdView;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
    	setTitle(R.string.title_search);
    	
    	listItemAdapter = new TopicListAdapter(getApplicationContext(), list);
    	listView = (ListView) findViewById(R.id.ListViewArticles);
    	listView.setAdapter(listItemAdapter);
    	listView.setOnScrollListener(this);
    	listView.setOnItemClickListener(this);
    	registerForContextMenu(listView);
    	
		Intent intent = getIntent();

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// The query is set only on this path, and the other path finishes the activity.
			query = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
			// Saving the query records it for the suggestion provider named above.
			suggestions.saveRecentQuery(query, null);
			this.refresh();
		}
		else finish();
    }

    @Override
    protected void refresh() {
    	// A running load is cancelled, paging restarts at page 1 and the list is emptied before
    	// load, so a refresh never appends to old results.
    	if (runningLoader != null)
    		runningLoader.cancel(true);
    	currentPage = 1L;
    	list.clear();
    	setLoadingLock(false);
    	this.load();
	}
    
    @Override
	protected boolean getLoadingLock() {
		return loadingLock;
	}

	@Override
	protected synchronized boolean setLoadingLock(boolean lock) {
		loadingLock = lock;
		return loadingLock;
	}
	
	@Override
	protected TopicListLoader getLoader(long page, long lastItemId) {
		TopicListLoader tll = new TopicListLoader(this, this.isLocal());
		Encryptor enc = new Encryptor(Constants.AES_V1_KEY, true, true);
		
		try {
			String thumbnail;
			// The thumbnail parameter is added only when the preference reads "true". The default
			// here is "false", so if the preference has never been saved, no thumbnail parameter
			// is sent.
			if ((thumbnail = prefs.getString("preference_download_thumbnail", "false")).equals("true")) {
				tll.builder.addParam(new ExtendedNameValuePair("thumbnail", thumbnail));
			}
			// A lastItemId of 0 or less, as on the first page, sends no high_id. For example, a
			// lastItemId of 1234 adds high_id=1234.
			if (lastItemId > 0) {
				tll.builder.addParam(new ExtendedNameValuePair("high_id", String.valueOf(lastItemId)));
			}
			if (query != null) {
				// The term is encrypted with the Encryptor built above and tagged as a QUERY
				// parameter.
				tll.builder.addParam(new ExtendedNameValuePair("term", query, enc, ExtendedNameValuePair.QUERY));
			}
		}
		catch (Exception e) {
			// If adding a parameter fails, the error is only logged, and the loader is still
			// returned with whatever parameters were added before the failure.
			Log.v(Constants.TAG, e.toString());
		}
		return tll;
	}
	
	@Override
	protected boolean isLocal() {
		return false;
	}

    @Override
    public void onPause() {
      if (mAdView != null) {
        mAdView.pause();
      }
      super.onPause();
    }

    @Override
    public void onResume() {
      super.onResume();
      if (mAdView != null) {
        mAdView.resume();
      }
    }

    @Override
    public void onDestroy() {
      if (mAdView != null) {
        mAdView.destroy();
      }
      super.onDestroy();
    }
}
