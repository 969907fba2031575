package net.ralrera.anbound.json;

import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Image;
import net.ralrera.framework.communication.Parsable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the Image created for the constructor's url with the content string from the "Image"
 * object. The same Image instance is returned on each call, and on a JSONException it comes back
 * without that content being set.
 */
public class ImageHandler implements Parsable<Image> {
	
	private Image image;
	
	public ImageHandler(String url) {
		image = new Image(url);
	}

	@Override
	public Image parse(String data) {
		try {
			JSONObject j = new JSONObject(data);
			image.setContent(j.getJSONObject("Image").getString("content"));
		} catch (JSONException e) {
			Log.v(Constants.TAG, e.toString());
		}
		return image;
	}
}
