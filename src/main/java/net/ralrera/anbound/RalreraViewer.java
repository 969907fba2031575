/*
 * Main list of remote topics, built on EndlessList. onCreate shows the ad banner, binds a
 * TopicListAdapter over the inherited list, registers this activity for scrolling, clicks and the
 * context menu, clears saved filters and calls refresh. getLoader builds the TopicListLoader for
 * each page from preferences, adding thumbnail, paging, date and category parameters.
 */
package net.ralrera.anbound;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.TopicListAdapter;
import net.ralrera.anbound.loader.TopicListLoader;
import net.ralrera.framework.communication.ExtendedNameValuePair;

public class RalreraViewer extends EndlessList
{
    protected static final int SUB_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Static, so every RalreraViewer instance reads and writes the same flag through
     * getLoadingLock and setLoadingLock.
     */
    protected static boolean loadingLock = false;
    private AdView mAdView;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        this.setTitle(R.string.title_ralrera);

        listItemAdapter = new TopicListAdapter(this.getApplicationContext(),
                list);
        listView = ((ListView) this.findViewById(R.id.ListViewArticles));
        listView.setAdapter(listItemAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        this.registerForContextMenu(listView);

        // clear the filters to keep the code simple
        // otherwise, we need to check the filter status every times when the
        // filter option is enable and disable
        if(prefs.getString("RalreraViewer.FilterDateBefore", null)!=null)
            prefs.edit().remove("RalreraViewer.FilterDateBefore").commit();
        if(prefs.getString("RalreraViewer.FilterCategory", null)!=null)
            prefs.edit().remove("RalreraViewer.FilterCategory").commit();
        
        this.refresh();
    }

    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ralrera_viewer, menu);
        return true;
    }

    @Override
    protected boolean getLoadingLock()
    {
        return RalreraViewer.loadingLock;
    }

    @Override
    protected synchronized boolean setLoadingLock(boolean lock)
    {
        RalreraViewer.loadingLock = lock;
        // Returns the value just stored.
        return RalreraViewer.loadingLock;
    }
    

    @Override
    protected TopicListLoader getLoader(long page, long lastItemId)
    {
        TopicListLoader tll = new TopicListLoader(this, this.isLocal());
        
        try
        {
            // The preference is stored as a string and defaults to "true". The parameter is sent
            // only when the value is exactly "true".
            String thumbnail = prefs.getString("preference_download_thumbnail", "true");
            if(thumbnail.equals("true"))
                tll.builder.addParam(new ExtendedNameValuePair("thumbnail", thumbnail));
            // Paging uses the last item's id: with 5230 the request carries high_id=5230. With
            // zero or less, no high_id is sent.
            if(lastItemId > 0)
                tll.builder.addParam(new ExtendedNameValuePair("high_id", String.valueOf(lastItemId)));
            
            String filterDateBefore = prefs.getString("RalreraViewer.FilterDateBefore", null);
            if(filterDateBefore != null)
                tll.builder.addParam(new ExtendedNameValuePair("date_before", filterDateBefore));
            
            String filterCategory = prefs.getString("RalreraViewer.FilterCategory", null);
            if(filterCategory != null)
                tll.builder.addParam(new ExtendedNameValuePair("category", filterCategory));
        }
        catch (Exception e)
        {
            // A failure is only logged, and the loader is returned with whatever parameters were
            // added before it.
            Log.v(Constants.TAG, e.toString());
        }
        
        return tll;
    }

    @Override
    protected boolean isLocal()
    {
        // Passed to the TopicListLoader constructor in getLoader.
        return false;
    }
    
    @Override
    public void onPause()
    {
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mAdView != null)
            mAdView.resume();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy()
    {
        // Destroy the AdView.
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }
}
