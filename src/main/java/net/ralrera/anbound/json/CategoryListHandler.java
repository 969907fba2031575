/*
 * Turns a JSON array of category objects into a CategoryList, reading id, parent and
 * term_taxonomy_id as strings converted to ints, and name as the title. A JSONException ends the
 * loop and returns the categories read so far, possibly none. A non-numeric id throws
 * NumberFormatException, which is not caught here.
 */
package net.ralrera.anbound.json;

import android.util.Log;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Category;
import net.ralrera.anbound.model.CategoryList;
import net.ralrera.framework.communication.Parsable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListHandler implements Parsable<CategoryList> {

	@Override
	public CategoryList parse(String data) {
		CategoryList list = new CategoryList();
		try {
			JSONArray j = new JSONArray(data);
			for (int i = 0; i < j.length(); i++) {
				Category category = new Category();
				JSONObject jo = j.getJSONObject(i);
				category.setId(Integer.parseInt(jo.getString("id")));
				category.setTitle(jo.getString("name"));
				category.setParentId(Integer.parseInt(jo.getString("parent")));
				category.setTermTaxonomyId(Integer.parseInt(jo.getString("term_taxonomy_id")));
				list.add(category);
			}
		} catch (JSONException e) {
			Log.v(Constants.TAG, e.toString());
		}
		return list;
	}

}
