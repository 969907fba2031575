/*
 * Reads one page of stored topics, newest stored first, for list display, loading only id, title,
 * thumbnail and added time; content and date stay empty.
 */
package net.ralrera.anbound.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Topic;
import net.ralrera.anbound.model.TopicList;

public class TopicListDbHelper extends TopicDbHelper {
	
	private String limit;
	
	public TopicListDbHelper(Context context, long page, int limit) {
		super(context);
		
		// Builds SQLite's offset,count LIMIT text; page 3 with limit 10 gives 20,10, rows 21 to
		// 30, so pages are numbered from 1.
		this.limit = (page - 1) * limit + "," + limit;
	}
	
	public  TopicList fetch(){
		TopicList ret = new TopicList();
		Cursor c = null;
		try {
	    	c = db.query(DATABASE_TABLE, new String[] {"_id", "title", "thumbnail", "added"}, null, null, null, null, "added DESC", this.limit);
	    	c.moveToFirst();
	    	for( int i = 0; i < c.getCount(); i++ ) {
    			Topic row = new Topic();
    			row.setId(c.getLong(0));
    			row.setTitle(c.getString(1));
    			row.setThumbnailBase64(c.getString(2));
    			row.setAdded(c.getLong(3));
    			// The set re-sorts by added time, and by id where added times are equal.
    			ret.add(row);
    			
    			c.moveToNext();
    		}
		} catch(SQLException e) {
    		Log.v(Constants.TAG, e.toString());
    	} finally {
    		try {
    			if( c != null ) c.close();
    		} catch( Exception ce ) {
    			// nothing
    		}
    	}
		return ret;
	}

}
