/*
 * Fetches the comments of one post by id and renders them into an HTML fragment. The constructor
 * sets the handler and the id parameter before applying network preferences; getResult downloads,
 * falls back to an empty list for the post, and attaches the rendered HTML as the list's view.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.Helper;
import net.ralrera.anbound.json.CommentListHandler;
import net.ralrera.anbound.model.Comment;
import net.ralrera.anbound.model.CommentList;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.ExtendedNameValuePair;
import net.ralrera.framework.communication.RequestBuilder;

public class CommentListLoader extends BaseLoader implements Loader<CommentList> {
	private boolean isEncrypted = true;
	private boolean isGzipped = true;
	private Context _context;
	private long postId;
	private String baseUrl;
	public RequestBuilder<CommentList, CommentListHandler> builder;
	
	public CommentListLoader(Context context, long id) {
		super(context);
		_context = context;
		postId = id;
		baseUrl = Constants.getCommentUrl();
		builder = new RequestBuilder<>(context, baseUrl, isEncrypted, isGzipped, new Encryptor(Constants.AES_V1_KEY, true, true));
		builder.setHandler(new CommentListHandler(postId));
		builder.addParam(new ExtendedNameValuePair("id", String.valueOf(postId)));
		onCreate(builder);
	}
	
	public CommentList getResult() {
		CommentList r;
		try {
			r = builder.execute();
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
			// The empty fallback still carries the post id, and its view renders as an empty
			// string because there are no comments to loop over.
			r = new CommentList(postId);
		}
		r.setView(createView(r));
		return r;
	}
	
	private String createView(final CommentList list) {
		String comments = "";
		for (Comment t : list) {
			String rtemplate = "";
			try {
				// The template asset is read again for every comment; if reading fails, that
				// comment adds nothing to the output.
				rtemplate = Helper.readTextFile(_context.getAssets().open("layout/comment.html"));
			} catch (IOException e) {
				Log.v(Constants.TAG, e.toString());
			}
			// The author is escaped as plain text, while the content is parsed and re-serialized
			// so only markup that Html supports survives.
			rtemplate = rtemplate.replace("%AUTHOR%", TextUtils.htmlEncode(t.getAuthor()));
			rtemplate = rtemplate.replace("%CONTENT%", Html.toHtml(Html.fromHtml(t.getContent())));
			comments += rtemplate;
		}
		return comments;
	}
    
}
