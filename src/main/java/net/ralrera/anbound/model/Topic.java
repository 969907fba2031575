/*
 * Holds one topic as a serializable model filled by the database helpers, keeping the thumbnail as
 * Base64 text and decoding it to a Bitmap only on demand. Related topics sit in a TopicList, and
 * both copy and setRelatedTopic build a fresh list instead of sharing the caller's.
 */
package net.ralrera.anbound.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.ralrera.anbound.auxiliary.Constants;

import org.apache.commons.codec.binary.Base64;

public class Topic implements Serializable {
	private static final long serialVersionUID = 8176520068838295413L;
	
	/**
	 * Zero means no stored topic; isValid and the database exists checks both rely on that.
	 */
	private long id = 0;
	private String title = "";
	private String content = "";
	private String view = "";
	private Date publishDate;
	private String thumbnail_base64 = "";
	private long added = 0;
	private TopicList relatedTopic;
	
	/**
	 * Leaves publishDate as it was; related topics go into a new list whose Topic objects are the
	 * same ones t holds.
	 */
	public void copy( Topic t ) {
		this.setId( t.getId() );
		this.setThumbnailBase64( t.getThumbnailBase64() );
		this.setTitle( t.getTitle() );
		this.setContent( t.getContent() );
		this.setView( t.getView() );
		this.setAdded( t.getAdded() );
		this.relatedTopic = new TopicList();
		this.relatedTopic.copy(t.relatedTopic);
	}
	
	public boolean isValid() {
		return this.getId() != 0;
	}
	
	public final long getAdded() {
		return added;
	}

	public final void setAdded(long added) {
		this.added = added;
	}

	public Topic() {
		super();
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public TopicList getRelatedTopic() {
		return relatedTopic;
	}

	public void setRelatedTopic(TopicList relatedTopic) {
		this.relatedTopic = new TopicList();
		this.relatedTopic.copy( relatedTopic );
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}
	
	public boolean existView() {
		return view.length() > 0;
	}
	
	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
	
	/**
	 * Parses text in the pattern TopicDbHelper.create writes; on a parse failure it only logs, and
	 * the earlier date (null for a new topic) stays.
	 */
	public void setPublishDate(String publishDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		try {
			this.publishDate = sdf.parse(publishDate);
		} catch (ParseException e) {
			Log.v( Constants.TAG, e.toString() );
		}
	}

	/**
	 * Returns null for the initial empty thumbnail, and also when the decoded bytes are not an
	 * image BitmapFactory can read.
	 */
	public Bitmap getThumbnail() {
		Bitmap draw = null;
		if( thumbnail_base64 == "" ) return draw;
		
		byte[] decodedString = Base64.decodeBase64(thumbnail_base64.getBytes());
		draw = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		return draw;
	}
	
	public String getThumbnailBase64() {
		return thumbnail_base64;
	}
	
	public void setThumbnailBase64( String strBase64 ) {
		thumbnail_base64 = strBase64;
	}
	
}
