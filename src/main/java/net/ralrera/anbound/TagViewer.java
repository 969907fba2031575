/*
 * Lists the topics for one tag in a paged list built on EndlessList. The tag id is the numeric
 * last path segment of an ACTION_VIEW intent's data URI. onCreate loads a banner ad, wires the
 * list view to this activity, parses the tag id and calls refresh; any other action finishes the
 * activity. Each page's TopicListLoader carries the thumbnail flag, the high_id cursor and the tag
 * id, sent as "category". Like the other list screens, it keeps a static loading lock that all its
 * instances share.
 */
package net.ralrera.anbound;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.TopicListAdapter;
import net.ralrera.anbound.loader.TopicListLoader;
import net.ralrera.framework.communication.ExtendedNameValuePair;

public class TagViewer extends EndlessList {

	protected static final int SUB_ACTIVITY_REQUEST_CODE = 60;
	protected static boolean loadingLock = false;
	
	private int tagId;

    private AdView mAdView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);     
        
    	setTitle(R.string.title_tag);
    	
    	listItemAdapter = new TopicListAdapter(getApplicationContext(), list);
    	listView = (ListView) findViewById(R.id.ListViewArticles);
    	listView.setAdapter(listItemAdapter);
    	listView.setOnScrollListener(this);
    	listView.setOnItemClickListener(this);
    	registerForContextMenu(listView);
    	
    	Intent intent = getIntent();
    	
    	if (Intent.ACTION_VIEW.equals(intent.getAction())) {
    		String uri = this.getIntent().getDataString();
    		// Takes the text after the last "/": for example, ".../42" gives tagId 42. A segment
    		// that is not a number makes parseInt throw a NumberFormatException out of onCreate.
    		tagId = Integer.parseInt(uri.substring(uri.lastIndexOf("/") + 1));
    		this.refresh();
    	}
    	else this.finish();
    }
    
    @Override
    protected void refresh() {
    	// The running load is cancelled and the list is cleared so that results for a new load are
    	// never appended to stale ones.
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
		
		try {
			String thumbnail;
			// The default here is "true", so thumbnails are requested unless the preference has
			// been saved with another value.
			if ((thumbnail = prefs.getString("preference_download_thumbnail", "true")).equals("true")) {
				tll.builder.addParam(new ExtendedNameValuePair("thumbnail", thumbnail));
			}
			// The high_id parameter is sent only after the first page, when lastItemId is
			// positive.
			if (lastItemId > 0) {
				tll.builder.addParam(new ExtendedNameValuePair("high_id", String.valueOf(lastItemId)));
			}
			// The tag id is sent as the "category" parameter with every page request.
			tll.builder.addParam(new ExtendedNameValuePair("category", String.valueOf(this.tagId)));
		}
		catch (Exception e) {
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
