/*
 * Turns a JSON array into a CommentList for the post id given to the constructor. Each element
 * holds its fields inside a "Comment" object, with ids stored as numeric strings. A JSONException
 * stops the loop and the comments read so far are returned.
 */
package net.ralrera.anbound.json;

import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Comment;
import net.ralrera.anbound.model.CommentList;
import net.ralrera.framework.communication.Parsable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListHandler implements Parsable<CommentList> {

	private long postId;

	public CommentListHandler(long postId) {
		this.postId = postId;
	}

	@Override
	public CommentList parse(String data) {
		CommentList list = new CommentList(postId);
		try {
			JSONArray j = new JSONArray(data);
			for (int i = 0; i < j.length(); i++) {
				// The 0L is overwritten by setPostId from the comment's own comment_post_ID, which
				// may differ from the list's postId.
				Comment comment = new Comment(0L);
				JSONObject jo = j.getJSONObject(i);
				comment.setId(Integer.parseInt(jo.getJSONObject("Comment")
						.getString("comment_ID")));
				comment.setPostId(Integer.parseInt(jo.getJSONObject("Comment")
						.getString("comment_post_ID")));
				comment.setAuthor(jo.getJSONObject("Comment").getString(
						"comment_author"));
				comment.setContent(jo.getJSONObject("Comment").getString(
						"comment_content"));
				comment.setDate(jo.getJSONObject("Comment").getString(
						"comment_date"));
				list.add(comment);
			}
		} catch (JSONException e) {
			Log.v(Constants.TAG, e.toString());
		}
		return list;
	}

}
