/*
 * Downloads the list of hot tags as an encrypted, gzipped request, parsed into a TaxomonyList,
 * with the shared network preferences applied to the builder.
 */
package net.ralrera.anbound.loader;

import android.content.Context;
import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.json.TaxomonyListHandler;
import net.ralrera.anbound.model.TaxomonyList;
import net.ralrera.framework.communication.Encryptor;
import net.ralrera.framework.communication.RequestBuilder;

public class HotTagLoader extends BaseLoader implements Loader<TaxomonyList> {
	private boolean isEncrypted = true;
	private boolean isGzipped = true;
	private String baseUrl = Constants.getHotTagUrl();
	public RequestBuilder<TaxomonyList, TaxomonyListHandler> builder;
    
    public HotTagLoader(Context context) {
        super(context);
        // The request carries no parameters beyond the base URL.
        builder = new RequestBuilder<TaxomonyList, TaxomonyListHandler>(context, baseUrl, isEncrypted, isGzipped, new Encryptor(Constants.AES_V1_KEY, true, true));
        builder.setHandler(new TaxomonyListHandler());
        onCreate(builder);
    }
    
    /**
     * Sends the request anew on every call; a failure is logged and becomes an empty TaxomonyList
     * instead of a thrown exception.
     */
    public TaxomonyList getResult() {
		TaxomonyList r;
		try {
			r = builder.execute();
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
			r = new TaxomonyList();
		}
        return r;
    }
    
}
