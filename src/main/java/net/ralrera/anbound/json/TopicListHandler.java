/*
 * Parses a JSON array of "Post" objects into a TopicList with id, title, optional base64 thumbnail
 * and publish date. A JSONException outside the thumbnail step ends the loop, and that topic is
 * dropped from the returned list.
 */
package net.ralrera.anbound.json;

import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Topic;
import net.ralrera.anbound.model.TopicList;
import net.ralrera.framework.communication.Parsable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListHandler implements Parsable<TopicList> {
	
	@Override
	public TopicList parse(String data) {
		TopicList list = new TopicList();
		try {
			JSONArray j = new JSONArray(data);
			for (int i = 0; i < j.length(); i++) {
				Topic topic = new Topic();
				JSONObject jo = j.getJSONObject(i);
				topic.setId(Integer.parseInt(jo.getJSONObject("Post").getString("ID")));
				topic.setTitle(jo.getJSONObject("Post").getString("post_title"));
				try {
					// The data-URI prefix, such as "data:image/png;base64,", and CRLF line breaks
					// are removed to leave bare base64 text.
					String strBase64 = jo.getJSONObject("Post").getString("thumbnail").replaceFirst("data:image/\\w+;base64,", "").replace("\r\n", "");
					topic.setThumbnailBase64(strBase64);
				} catch (JSONException je) {
					// a missing thumbnail is skipped
				}
				topic.setPublishDate(jo.getJSONObject("Post").getString("post_date"));
				list.add(topic);
			}
		} catch (JSONException e) {
			Log.v(Constants.TAG, e.toString());
		}
		return list;
	}

}
