package net.ralrera.anbound.model;

import java.util.ArrayList;

/**
 * The comments of one post, oldest first, with their rendered HTML.
 */
public class CommentList extends ArrayList<Comment> {
	private static final long serialVersionUID = 1L;

	/**
	 * The post id is kept so that an empty list still knows its post.
	 */
	private long postId;
	/**
	 * Empty until setView, never null.
	 */
	private String view = "";

	public CommentList(long postId) {
		this.postId = postId;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}
}
