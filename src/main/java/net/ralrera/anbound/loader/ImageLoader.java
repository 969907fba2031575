/*
 * Loads an image page for a given URL, serving it from the local cache when a rendered copy exists
 * and otherwise downloading it and caching the rendered HTML. The cache key is image_ followed by
 * the URL's hash code, shared by hasLocal and getResult.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import net.ralrera.anbound.auxiliary.Cache;
import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.Helper;
import net.ralrera.anbound.json.ImageHandler;
import net.ralrera.anbound.model.Image;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.ExtendedNameValuePair;
import net.ralrera.framework.communication.RequestBuilder;

public class ImageLoader extends BaseLoader implements Loader<Image> {
	private boolean isEncrypted = true;
	private boolean isGzipped = true;
	private boolean isLocal;
	private Context _context;
	private Cache cache;
	private String url;
	private String baseUrl;
	public RequestBuilder<Image, ImageHandler> builder;
	
	public ImageLoader(Context context, String url) {
		super(context);
		_context = context;
		this.url = url;
		this.cache = new Cache(context);
		// Checked once here, so an entry written or removed later does not change which branch
		// getResult takes.
		this.isLocal = hasLocal();
		baseUrl = Constants.getImageUrl();
		final Encryptor enc = new Encryptor(Constants.AES_V1_KEY, true, true);
        builder = new RequestBuilder<>(context, baseUrl, isEncrypted, isGzipped, enc);
        builder.setHandler(new ImageHandler(url));
        try {
			// The URL is sent encrypted as a query parameter; if that fails, the request goes out
			// without it.
			builder.addParam(new ExtendedNameValuePair("url", url, enc, ExtendedNameValuePair.QUERY));
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
		}
        onCreate(builder);
	}
	
	public Image getResult() {
		Image r;
		if (isLocal) {
			r = new Image(url);
			r.setView(cache.read("image_" + url.hashCode()));
		} else {
			try {
				r = builder.execute();
			} catch (Exception e) {
				Log.v(Constants.TAG, e.toString());
				r = new Image(url);
			}
			// Only non-empty content is rendered and cached; an empty or failed download gets an
			// empty view and leaves the cache untouched.
			if (r.getContent().length() > 0) {
				r.setView(createView(r));
				cache.write("image_" + url.hashCode(), r.getView());
			} else {
				r.setView("");
			}
		}
		return r;
	}
	
	public String createView(final Image t) {
		String template = "";
		try {
			template = Helper.readTextFile(_context.getAssets().open("layout/image.html"));
		} catch (IOException e) {
			Log.v(Constants.TAG, e.toString());
		}
		// The layout marks the insertion point with the literal text Page Content, without percent
		// signs.
		return template.replace("Page Content", t.getContent());
	}
	
	public boolean hasLocal() {
		return cache.exist("image_" + url.hashCode());
	}
	
	public void truncateLocal() {
		// Passes the shared image_ prefix rather than this URL's own key.
		cache.removeAll("image_");
	}
    
}
