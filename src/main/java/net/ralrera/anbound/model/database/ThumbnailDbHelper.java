/*
 * Stores topic thumbnails as Base64 text in a SQLite table keyed by topic id. The constructor
 * opens the database once into db, the reading and writing methods share that connection until
 * close, and SQLiteOpenHelper calls onCreate or onUpgrade when the file is first made or its
 * version raised.
 */
package net.ralrera.anbound.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Topic;

public class ThumbnailDbHelper extends SQLiteOpenHelper {
	
	protected static final String DATABASE_NAME = "RalreraDbThumbnailV6.db";
	protected static final String DATABASE_TABLE = "thumbnails";
	protected static final int DATABASE_VERSION = 1;
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + "(_id integer primary key, thumbnail text);";
	/**
	 * Holds two statements in one string; execSQL runs only the first statement it is given, so
	 * they are run one at a time.
	 */
	private static final String DATABASE_TRUNCATE = "DELETE FROM " + DATABASE_TABLE + ";VACUUM;";
	/**
	 * Splitting on ';' gives the DROP and the CREATE as two statements, the trailing empty piece
	 * being dropped by split; running it discards every stored thumbnail.
	 */
	private static final String DATABASE_UPGRADE = "DROP TABLE " + DATABASE_TABLE + ";" + DATABASE_CREATE;
	protected Context _context = null;
	protected SQLiteDatabase db;
	
	/**
	 * Falls back to a read-only connection when a writable one cannot be opened, and to null when
	 * neither opens; the other methods use db as it stands.
	 */
	public ThumbnailDbHelper(Context context) {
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
	
	public void create(Topic topic) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("_id", topic.getId());
		initialValues.put("thumbnail", topic.getThumbnailBase64());
		
        // replace inserts or overwrites the row with the same _id, so saving a topic again keeps
        // one thumbnail per id.
        this.db.replace(DATABASE_TABLE, null, initialValues);
    }
	
    /**
     * Delete the thumbnail with the given id
     * 
     * @param rowId id of thumbnail to delete
     */
    public void delete(long rowId) {
    	this.db.delete(DATABASE_TABLE, "_id=" + rowId, null);
    }
    
    public void truncate() {
    	// split drops the trailing empty piece, so this runs DELETE FROM thumbnails and then
    	// VACUUM.
    	for (String statement : DATABASE_TRUNCATE.split(";"))
    		this.db.execSQL(statement);
    }
    
    public boolean exists(long id) {
    	boolean blnReturn = false;
    	Cursor c = null;
    	try {
    		// The extra _id <> 0 makes id 0 always report false, matching Topic.isValid; any query
    		// error is logged and also gives false.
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
     * Return a topic holding the stored thumbnail for the given id;
     * the thumbnail stays empty if none is found
     * 
     * @param id id of thumbnail to retrieve
     */
    public Topic fetch(long id) {
    	Topic ret = new Topic();
    	ret.setId(id);
    	Cursor c = null;
    	try {
    		// A missing row or query error leaves the thumbnail empty.
    		c = db.query(DATABASE_TABLE, new String[] {"_id", "thumbnail"}, "_id=" + ret.getId(), null, null, null, null);
    		if( c.getCount() > 0 ) {
    			c.moveToFirst();
    			ret.setThumbnailBase64( c.getString(1) );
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
