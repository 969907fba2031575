/*
 * Loads one topic by id, preferring the copy stored in the topic database and otherwise
 * downloading, rendering and storing it. Downloaded topics get any stored thumbnail merged in and
 * their content replaced with the rendered HTML page before saving, so a stored copy already holds
 * finished HTML and getResult uses its content directly as the view. hasLocal, deleteLocal and
 * truncateLocal work on the same topic database.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.Helper;
import net.ralrera.anbound.json.TopicHandler;
import net.ralrera.anbound.model.Topic;
import net.ralrera.anbound.model.database.ThumbnailDbHelper;
import net.ralrera.anbound.model.database.TopicDbHelper;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.ExtendedNameValuePair;
import net.ralrera.framework.communication.RequestBuilder;

public class TopicLoader extends BaseLoader implements Loader<Topic> {
	private boolean isEncrypted = true;
	private boolean isGzipped = true;
	private long id;
	private Context _context;
	private String baseUrl;
	public RequestBuilder<Topic, TopicHandler> builder;
	
	public TopicLoader(Context context, long id) {
		super(context);
		_context = context;
		this.id = id;
		// The builder exists only when no stored copy is found at this point; otherwise it stays
		// null.
		if (!hasLocal()) {
			baseUrl = Constants.getPostUrl();
			builder = new RequestBuilder<>(context, baseUrl, isEncrypted, isGzipped, new Encryptor(Constants.AES_V1_KEY, true, true));
			builder.setHandler(new TopicHandler());
	        builder.addParam(new ExtendedNameValuePair("id", String.valueOf(this.id)));
	        onCreate(builder);
		}
	}
	
	public Topic getResult() {
		Topic t;
		if (hasLocal()) {
			try {
				TopicDbHelper db = new TopicDbHelper(_context);
				t = db.fetch(id);
				db.close();
			} catch (Exception e2) {
				Log.v(Constants.TAG, e2.toString());
				t = new Topic();
			}
		} else {
			// Built for a stored copy that was deleted since: a loader made now downloads it.
			if (builder == null)
				return new TopicLoader(_context, id).getResult();
			try {
				//Downloading
				t = builder.execute();
				// Invalid topics are neither rendered nor stored, so the view below is their raw
				// content.
				if (t.isValid()) {
					//Thumbnail
					ThumbnailDbHelper tdh = new ThumbnailDbHelper(_context);
					if (tdh.exists(t.getId())) {
						Topic tt = tdh.fetch(t.getId());
						// Thumbnails saved when topic lists load are kept apart from topics and
						// copied onto this one before it is stored.
						t.setThumbnailBase64(tt.getThumbnailBase64());
					}
					tdh.close();
					//View
					t.setContent(createView(t));
					//DB
					TopicDbHelper db = new TopicDbHelper(_context);
	        		db.create(t);
	        		db.close();
				}
			} catch (Exception e) {
				Log.v(Constants.TAG, e.toString());
				t = new Topic();
			}
		}
    	// Both branches end here, so a stored or just-rendered topic shows its content as is.
    	t.setView(t.getContent());
    	return t;
	}
	
	public String createView(final Topic t) {
		if (!t.isValid()) {
			return "";
		}
		String template = "";
		try {
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(_context);
			// The template path comes from a preference, defaulting to the plain layout; an
			// unreadable file leaves the template empty, and the result is then empty too.
			final String templateFile = sp.getString("content_template_file", "layout/plain.html");
			template = Helper.readTextFile(_context.getAssets().open(templateFile));
		} catch (IOException e) {
			Log.v(Constants.TAG, e.toString());
		}
		template = template.replace("%Page Title%", t.getTitle());
		template = template.replace("%Page Content%", t.getContent());
		String related = "";
		try {
			Iterator<Topic> i = t.getRelatedTopic().iterator();
			Topic ti;
			while (i.hasNext()) {
				ti = i.next();
				String rtemplate = "";
				try {
					// The related-post template is read again for each related topic.
					rtemplate = Helper.readTextFile(_context.getAssets().open("layout/related_post.html"));
				} catch (IOException e) {
					Log.v(Constants.TAG, e.toString());
				}
				rtemplate = rtemplate.replace("%TITLE%", ti.getTitle());
				rtemplate = rtemplate.replace("%ID%", String.valueOf(ti.getId()));
				related += rtemplate;
			}
		} catch (Exception e) {
			// Any failure here, such as a missing related list, keeps whatever related entries
			// were already built.
			Log.v(Constants.TAG, e.toString());
		}
		return template.replace("%Related Posts%", related);
	}
	
	public boolean hasLocal() {
		TopicDbHelper db = new TopicDbHelper(_context);
		boolean r = db.exists(id);
		db.close();
		return r;
	}
	
	public void truncateLocal() {
		TopicDbHelper db = new TopicDbHelper(_context);
		db.truncate();
		db.close();
	}
	
	public void deleteLocal() {
		TopicDbHelper db = new TopicDbHelper(_context);
		// Removes only this loader's id, whereas truncateLocal clears every stored topic.
		db.delete(id);
		db.close();
	}
    
}
