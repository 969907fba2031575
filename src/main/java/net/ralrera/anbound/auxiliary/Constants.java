/*
 * Holds the log tag and the server endpoints used by the app, and builds each API URL by appending
 * a fixed path to the base URL.
 */
package net.ralrera.anbound.auxiliary;

public class Constants {
	/**
	 * Tag passed to the Log.v calls in Cache and EditPreferences.
	 */
	public static final String TAG = "net.ralrera.anbound";
	public static final String AES_V1_KEY = "YOURLONGSTRINGABCDEFGABCDEFG1234";
	
	public static final String[] base_url = {"https://api.newsfeed.example"};
	
	public static final String version_url = "https://downloads.newsfeed.example/viewer.version";
	public static final String apk_url = "https://downloads.newsfeed.example/viewer-latest.apk";
	
	// API
    public static final String category_path = "/api/2/category/list";
    public static final String hot_tag_path = "/api/2/tag/list";
    public static final String submit_comment_path = "/api/2/comment/submit";
    public static final String comment_path = "/api/2/comment/view";
    public static final String post_path = "/api/2/post/view";
	public static final String image_path = "/api/2/image/view";
	public static final String list_path = "/api/2/post/list";
	
	/**
	 * Only the first entry of base_url is used, so every API getter below resolves against it.
	 */
	public static String getBaseUrl() {
		return base_url[0];
	}
	
	public static String getVersionUrl() {
		return	version_url;
	}
	public static String getApkUrl() {
		return	apk_url;
	}
	public static String getCategoryUrl() {
		return	getBaseUrl() + category_path;
	}
	public static String getHotTagUrl() {
		return	getBaseUrl() + hot_tag_path;
	}
	public static String getSubmitCommentUrl() {
		return	getBaseUrl() + submit_comment_path;
	}
	public static String getCommentUrl() {
		return	getBaseUrl() + comment_path;
	}
	public static String getPostUrl() {
		return	getBaseUrl() + post_path;
	}
	public static String getImageUrl() {
		return	getBaseUrl() + image_path;
	}
	public static String getListUrl() {
		return	getBaseUrl() + list_path;
	}
	/**
	 * Opens the platform market search for this package; EditPreferences offers it only when some
	 * activity can handle it.
	 */
	public static final String market_url = "market://search?q=pname:net.ralrera.anbound";
}
