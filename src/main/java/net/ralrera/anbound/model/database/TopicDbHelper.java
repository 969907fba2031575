/*
 * Keeps whole topics in a SQLite table keyed by topic id, with the publish date as text, the
 * thumbnail as Base64 and the time of storing as added. It follows the same open-once pattern as
 * the thumbnail store: the constructor sets db, the reading and writing methods share it until
 * close, and SQLiteOpenHelper calls onCreate and onUpgrade. TopicListDbHelper extends it to read
 * pages of the same table.
 */
package net.ralrera.anbound.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Topic;

public class TopicDbHelper extends SQLiteOpenHelper {
	
	protected static final String DATABASE_NAME = "RalreraDbTopicV7.db";
	protected static final String DATABASE_TABLE = "topics";
	protected static final int DATABASE_VERSION = 1;
	/**
	 * added holds milliseconds since the epoch, set by create, and is what list pages sort on.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + "(_id integer primary key, " +
														"title text not null,date text,thumbnail text,added integer,content text" +
												");";
	/**
	 * Holds two statements in one string; execSQL runs only the first statement it is given, so
	 * they are run one at a time.
	 */
	private static final String DATABASE_TRUNCATE = "DELETE FROM " + DATABASE_TABLE + ";VACUUM;";
	/**
	 * onUpgrade runs this as a DROP and a CREATE, so raising DATABASE_VERSION discards every
	 * stored topic.
	 */
	private static final String DATABASE_UPGRADE = "DROP TABLE " + DATABASE_TABLE + ";" + DATABASE_CREATE;
	protected Context _context = null;
	protected SQLiteDatabase db;
	
	/**
	 * Same fallback as in the thumbnail store: read-only when writing cannot be opened, null when
	 * neither opens.
	 */
	public TopicDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		try {
			this.db = this.getWritableDatabase();	
		} catch( SQLiteException ex ) {
			Log.v( Constants.TAG, ex.toString() );
			try {
				this.db = this.getReadableDatabase();	
			} catch( Exception exOpen ) {
				Log.v( Constants.TAG, exOpen.toString() );
				this.db = null;
			}	
		}
		
		_context = context;
	}
	
	@Override
	public void close() {
		this.db.close();
	}
	
	/**
	 * publishDate must be set before this call, since it is formatted; replace overwrites any row
	 * with the same _id and stamps a new added time, so a saved topic moves to the front of list
	 * pages.
	 */
	public void create(Topic topic) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("_id", topic.getId());
		initialValues.put("title", topic.getTitle());
		// Stored in the pattern that setPublishDate parses, so fetch gives the date back.
		initialValues.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(topic.getPublishDate()));
		initialValues.put("thumbnail", topic.getThumbnailBase64());
		initialValues.put("content", topic.getContent());
		initialValues.put("added", System.currentTimeMillis());
		
        this.db.replace(DATABASE_TABLE, null, initialValues);
    }
	
    /**
     * Delete the topic with the given id
     * 
     * @param rowId id of topic to delete
     */
    public void delete(long rowId) {
    	this.db.delete(DATABASE_TABLE, "_id=" + rowId, null);
    }
    
    public void truncate() {
    	for (String statement : DATABASE_TRUNCATE.split(";"))
    		this.db.execSQL(statement);
    }
    
    public boolean exists(long id) {
    	boolean blnReturn = false;
    	Cursor c = null;
    	try {
    		// id 0 always reports false here, and any query error is logged and treated as not
    		// found.
    		c = db.query(DATABASE_TABLE, new String[] {"_id"}, "_id=" + id + " AND _id <> 0", null, null, null, null);
    		if( c.getCount() > 0 ) blnReturn = true;
    	} catch(Exception e) {
    		Log.v(Constants.TAG, e.toString());
    	} finally {
    		try {
    			if( c != null ) c.close();
    		} catch( Exception ce ) {
    			// nothing
    		}
    	}
    	return blnReturn;
    }

    /**
     * Return the stored topic with the given id; only the id is set
     * if none is found
     * 
     * @param id id of topic to retrieve
     */
    public Topic fetch(long id) {
    	Topic ret = new Topic();
    	ret.setId(id);
    	Cursor c = null;
    	try {
    		// added is not read, so the topic returned keeps added 0 and TopicComparator orders it
    		// by id; a missing row or query error leaves title, content and thumbnail empty and
    		// publishDate null.
    		c = db.query(DATABASE_TABLE, new String[] {"_id", "title", "date", "content", "thumbnail"}, "_id=" + ret.getId(), null, null, null, null);
    		if( c.getCount() > 0 ) {
    			c.moveToFirst();
    			ret.setTitle(c.getString(1));
    			ret.setPublishDate(c.getString(2));
    			ret.setContent(c.getString(3));
    			ret.setThumbnailBase64(c.getString(4));
    		}
    	} catch(Exception e) {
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

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String statement : DATABASE_UPGRADE.split(";"))
			db.execSQL(statement);
	}
	
}
