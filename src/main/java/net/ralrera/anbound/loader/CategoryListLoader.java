/*
 * Downloads the category list as an encrypted, gzipped request and parses it with a category
 * handler, after the shared network preferences are applied to the builder.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.json.CategoryListHandler;
import net.ralrera.anbound.model.CategoryList;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.RequestBuilder;

public class CategoryListLoader extends BaseLoader implements Loader<CategoryList> {
	private boolean isEncrypted = true;
	private boolean isGzipped = true;
	private String baseUrl = Constants.getCategoryUrl();
	public RequestBuilder<CategoryList, CategoryListHandler> builder;
    
    public CategoryListLoader(Context context) {
        super(context);
        builder = new RequestBuilder<CategoryList, CategoryListHandler>(context, baseUrl, isEncrypted, isGzipped, new Encryptor(Constants.AES_V1_KEY, true, true));
        builder.setHandler(new CategoryListHandler());
        onCreate(builder);
    }
    
    /**
     * Sends the request anew on each call; any exception is logged and replaced by an empty
     * CategoryList instead of being thrown.
     */
    public CategoryList getResult() {
		CategoryList r;
		try {
			r = builder.execute();
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
			r = new CategoryList();
		}
        return r;
    }
    
}
