/*
 * Parses a JSON array of taxonomy entries into a TaxomonyList and sorts it by count, largest
 * first. A JSONException stops parsing and also skips the sort, so a partial list comes back in
 * array order.
 */
package net.ralrera.anbound.json;

import android.util.Log;

import java.util.Collections;
import java.util.Comparator;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.model.Taxomony;
import net.ralrera.anbound.model.TaxomonyList;
import net.ralrera.framework.communication.Parsable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxomonyListHandler implements Parsable<TaxomonyList> {

	@Override
	public TaxomonyList parse(String data) {
		TaxomonyList list = new TaxomonyList();
		try {
			JSONArray j = new JSONArray(data);
			for (int i = 0; i < j.length(); i++) {
				Taxomony taxomony = new Taxomony();
				JSONObject jo = j.getJSONObject(i);
				taxomony.setTermTaxonomyId(Integer.parseInt(jo.getString("term_taxonomy_id")));
				taxomony.setTitle(jo.getString("name"));
				taxomony.setCount(jo.getInt("count"));
				list.add(taxomony);
			}
			Collections.sort(list, new TaxomonyComparator());
		} catch (JSONException e) {
			Log.v(Constants.TAG, e.toString());
		}
		return list;
	}
	
	private class TaxomonyComparator implements Comparator<Taxomony> {
		@Override
		public int compare(Taxomony o1, Taxomony o2) {
			// Subtracting o1 from o2 gives descending order: counts 3 and 7 yield 7 - 3 = 4, so
			// the entry with 7 sorts first.
			return o2.getCount() - o1.getCount();
		}
	}
}
