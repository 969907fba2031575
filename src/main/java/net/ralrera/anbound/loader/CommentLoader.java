/*
 * Submits a user comment to the server as form fields, with the content encrypted on its own on
 * top of the request-level encryption. post reports success as a boolean; getResult returns null
 * and the nested handler's parse returns null, so nothing from the reply is read.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.util.Log;

import net.ralrera.anbound.R;
import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Comment;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.ExtendedNameValuePair;
import net.ralrera.framework.communication.Parsable;
import net.ralrera.framework.communication.RequestBuilder;

public class CommentLoader extends BaseLoader implements Loader<Comment> {
	private boolean isEncrypted = true;
	private Context _context;
	private Comment comment;
	private String baseUrl;
	public RequestBuilder<Comment, CommentHandler> builder;
	
	public CommentLoader(Context context, Comment comment) {
		super(context);
		_context = context;
		this.comment = comment;
		baseUrl = Constants.getSubmitCommentUrl();
		builder = new RequestBuilder<Comment, CommentHandler>(context, baseUrl, isEncrypted, true, new Encryptor(Constants.AES_V1_KEY, true, true));
		builder.setHandler(new CommentHandler());
		onCreate(builder);
	}
	
	public boolean post() {
		return post(this.comment);
	}
	
	/**
	 * Returns false if encrypting the content or running the request throws, true otherwise; the
	 * reply body is not inspected.
	 */
	public boolean post(Comment comment) {
		boolean r = true;
		builder.addParam(new ExtendedNameValuePair("data[Query][id]", String.valueOf(comment.getPostId()), ExtendedNameValuePair.FORM));
		// An empty author is replaced on the passed Comment itself with the localized anonymous
		// name, so the caller's object changes too.
		if ("".equals(comment.getAuthor())) {
			comment.setAuthor(_context.getString(R.string.dialog_post_comment_author_anonymous));
		}
		builder.addParam(new ExtendedNameValuePair("data[Comment][author]", comment.getAuthor(), ExtendedNameValuePair.FORM));
		try {
			// The content gets its own Encryptor; if building this parameter fails, the request is
			// never sent.
			builder.addParam(new ExtendedNameValuePair("data[Comment][content]", comment.getContent(), new Encryptor(Constants.AES_V1_KEY, true, true), ExtendedNameValuePair.FORM));
		} catch (Exception e1) {
			Log.v(Constants.TAG, e1.toString());
			return false;
		}
		try {
			builder.execute();
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
			r = false;
		}
		return r;
	}

	public Comment getResult() {
		return null;
	}
	
	private class CommentHandler implements Parsable<Comment> {

		public Comment parse(String data) {
			return null;
		}
		
	}
    
}
