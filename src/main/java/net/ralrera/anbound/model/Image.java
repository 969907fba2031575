package net.ralrera.anbound.model;

/**
 * A gallery page: its URL, the HTML content from image/view and the page built from it.
 */
public class Image {
	/**
	 * The only field without a default; content and view stay empty until set.
	 */
	private String url;
	private String content = "";
	private String view = "";

	public Image(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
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
}
