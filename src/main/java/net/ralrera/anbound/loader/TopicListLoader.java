/*
 * Produces a page of topics either from the local database or from the server. The remote path
 * first checks a serialized cache keyed by the request hash and downloads only on a miss, then
 * stores new thumbnails and caches the list. The local path reads the current page from the
 * database with a fixed page size.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.util.Log;

import net.ralrera.anbound.auxiliary.Cache;
import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.json.TopicListHandler;
import net.ralrera.anbound.model.Topic;
import net.ralrera.anbound.model.TopicList;
import net.ralrera.anbound.model.database.ThumbnailDbHelper;
import net.ralrera.anbound.model.database.TopicListDbHelper;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.RequestBuilder;

public class TopicListLoader extends BaseLoader implements Loader<TopicList> {
	private boolean isEncrypted = true;
	private boolean isGzipped = true;
	public boolean isLocal = false;
	/**
	 * Read only by the local branch; the remote request carries no page parameter.
	 */
	public long page = 1;
	public static final int LIMIT = 30;
	/**
	 * Maximum age handed to the cache: 10 × 60 × 1000 = 600,000, ten minutes if counted in
	 * milliseconds.
	 */
	public static final long REQUEST_CACHE_TIME = 10 * 60 * 1000;
	private Context _context;
	private String baseUrl;
	public RequestBuilder<TopicList, TopicListHandler> builder;
    
    public TopicListLoader(Context context, boolean isLocal) {
        super(context);
        _context = context;
        this.isLocal = isLocal;
        // In local mode no builder is created and network preferences are not applied.
        if (!isLocal) {
            baseUrl = Constants.getListUrl();
            builder = new RequestBuilder<TopicList, TopicListHandler>(context, baseUrl, isEncrypted, isGzipped, new Encryptor(Constants.AES_V1_KEY, true, true));
            builder.setHandler(new TopicListHandler());
            onCreate(builder);
        }
    }
    
    public void setPage(long page) {
        this.page = page;
    }
    
    public TopicList getResult() {
        TopicList r;
        if (isLocal) {
        	try {
        		TopicListDbHelper db = new TopicListDbHelper(_context, this.page, LIMIT);
        		r = db.fetch();
        		db.close();
        	} catch (Exception e) {
        		Log.v(Constants.TAG, e.toString());
        		r = new TopicList();
        	}
        } else {
        	Cache cache = new Cache(_context);
    		r = (TopicList) cache.readSerializable("tll_" + builder.getRequestHash(), REQUEST_CACHE_TIME);
    		if (r == null) {//Cache does not exists or expired
    			try {
    	        	r = builder.execute();
    	        	ThumbnailDbHelper tdh = null;
    	    		try {
    	    			tdh = new ThumbnailDbHelper(_context);
    	    			for (Topic t : r) {
    	    				// Only topics with a non-empty thumbnail not already stored by id are
    	    				// saved, so repeated loads add no duplicates.
    	    				if (t.getThumbnailBase64().length() > 0 && !tdh.exists(t.getId())) {
    	    					tdh.create(t);
    	    				}
    	    			}
    	    		} catch (Exception e) {
    	    			// Thumbnail storage failures do not prevent caching the list
    	    		} finally {
    	    			if (tdh != null) {
    	    				tdh.close();
    	    			}
    	    		}
    	        	//Cache works here
    	        	cache.writeSerializable("tll_" + builder.getRequestHash(), r);
    	        } catch (Exception e) {
    	        	// A failed download is not cached, and the caller receives an empty TopicList;
    	        	// the next call tries again.
    	        	Log.v(Constants.TAG, e.toString());
    	        	r = new TopicList();
    	        }
    		}
        }
        return r;
    }
    
}
