/*
 * Dialog that lets the user pick a date and a set of categories, and saves them as filter
 * preferences under keys prefixed with the viewer name. onCreate hides whichever pickers the
 * enable flags turn off and starts a task that fills the category list. The list comes from a
 * month-long cache entry, or else from CategoryListLoader, which also refreshes the cache. onStop
 * reads both pickers and commits the choice, so the filter is saved whenever the dialog stops.
 */
package net.ralrera.anbound.auxiliary;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.ralrera.anbound.R;
import net.ralrera.anbound.loader.CategoryListLoader;
import net.ralrera.anbound.model.Category;
import net.ralrera.anbound.model.CategoryList;

public class FilterDialog extends Dialog {
	private Context _context;
	private ListView categories;
	private DatePicker dateBefore;
	private Cache cache;
	private String viewer;
	/**
	 * enable[0] shows the date picker and enable[1] the category list, so the array needs at least
	 * two entries.
	 */
	private boolean[] enable;
	private CategoryList cl;
	
	public FilterDialog(Context context, String viewer, boolean[] enable) {
		super(context);
		_context = context;
		cache = new Cache(_context);
		this.viewer = viewer;
		this.enable = enable;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_dialog);
		setTitle(R.string.dialog_filter_title);
		
		dateBefore = (DatePicker)findViewById(R.id.DatePickerDateBefore);
		if (!enable[0]) {
			findViewById(R.id.TextViewDateBefore).setVisibility(View.INVISIBLE);
			dateBefore.setVisibility(View.GONE);
		}
		
		categories = (ListView)findViewById(R.id.ListViewCategory);
		if (!enable[1]) {
			categories.setVisibility(View.GONE);
			findViewById(R.id.TextViewCategory).setVisibility(View.INVISIBLE);
		}
		new RetrieveCategoryTask().execute();
	}
	
	@Override
	protected void onStop() {
		String filterCategory;
		String filterDateBefore;
		
		// The checked IDs are category term taxonomy IDs, because the adapter reports stable IDs
		// from getTermTaxonomyId; they are joined with "," into one string. Hidden pickers are
		// still read and saved.
		filterCategory = Helper.implode(categories.getCheckedItemIds(), ",");

		Calendar cal = Calendar.getInstance();
		// One day is added to the picked date, and Calendar's lenient default rolls any overflow
		// into the next month. Picking the 31st of a 31-day month therefore saves the 1st of the
		// following month, formatted as yyyy-MM-dd.
		cal.set(dateBefore.getYear(), dateBefore.getMonth(), dateBefore.getDayOfMonth() + 1);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		filterDateBefore = formatter.format(cal.getTime());
		
		PreferenceManager.getDefaultSharedPreferences(_context)
			.edit()
			.putString(viewer + ".FilterCategory", filterCategory)
			.putString(viewer + ".FilterDateBefore", filterDateBefore)
			.commit();
		
		super.onStop();
	}
	
	private class CategoryAdapter extends ArrayAdapter<Category> {
		private CategoryList objects;
		public CategoryAdapter(Context context, int textViewResourceId, CategoryList objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		public long getItemId(int position) {
			return objects.get(position).getTermTaxonomyId();
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.filter_dialog_category_row, null);
			}
			CheckedTextView ctv = (CheckedTextView)convertView.findViewById(R.id.CheckedTextViewTitle);
			// The row's category is fetched through the parent list rather than getItem; a
			// recycled row keeps its view, and only its title text changes.
			Category c = (Category) ((AdapterView<?>) parent).getItemAtPosition(position);
			ctv.setText(c.getTitle());
			return convertView;
		}
	}

	class RetrieveCategoryTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(_context);
			progressDialog.setMessage(_context.getString(R.string.loading_dialog_text));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		
		protected Void doInBackground(Void... params) {			
			// 2592000000 ms is 30 days. A missing, expired, unreadable or empty cached list
			// triggers a fresh load, which is written back and so restarts the 30-day age.
			cl = (CategoryList)cache.readSerializable("categories", 2592000000L); // cache for a month
			if (cl == null || cl.size() == 0) {
				cl = new CategoryListLoader(_context).getResult();
				cache.writeSerializable("categories", cl);
			}
						
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground has set cl, so the adapter receives the
		 * loaded list.
		 */
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			FilterDialog.this.categories.setAdapter(new CategoryAdapter(_context,
					R.layout.filter_dialog_category_row, cl));
		}

	}
}
