package net.ralrera.anbound.json;

import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Topic;
import net.ralrera.framework.communication.Parsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a Topic from the "Post" object of a JSON document, either a new Topic or one passed in to
 * be updated in place. Related topics, when present, are handed as text to TopicListHandler. A
 * JSONException stops at the failing field, leaving the fields set before it, and the topic is
 * still returned.
 */
public class TopicHandler implements Parsable<Topic> {

	private Topic topic;

	public TopicHandler() {
		topic = new Topic();
	}

	public TopicHandler(Topic topic) {
		this.topic = topic;
	}

	@Override
	public Topic parse(String data) {
		try {
			JSONObject j = new JSONObject(data);
			topic.setId(Integer.parseInt(j.getJSONObject("Post").getString(
					"ID")));
			topic.setTitle(j.getJSONObject("Post")
					.getString("post_title"));
			topic.setContent(j.getJSONObject("Post").getString("post_content"));
			topic.setPublishDate(j.getJSONObject("Post").getString("post_date"));
			if (j.getJSONObject("Post").has("post_related")) {
				topic.setRelatedTopic(new TopicListHandler().parse(j
						.getJSONObject("Post").getString("post_related")));
			}
		} catch (JSONException e) {
			Log.v(Constants.TAG, e.toString());
		}
		return topic;
	}

}
