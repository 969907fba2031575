/*
 * Holds one comment: its id, the post it belongs to, and its author, content and date, which start
 * as empty strings rather than null.
 */
package net.ralrera.anbound.model;

/**
 * A comment on a post, read from comment/view or written to comment/submit.
 */
public class Comment {
	private long id;
	private long postId;
	private String author = "";
	private String content = "";
	private String date = "";

	/**
	 * The id stays 0 until setId is called.
	 */
	public Comment(long postId) {
		this.postId = postId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPostId() {
		return postId;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
