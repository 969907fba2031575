/*
 * An activity that lists popular tags with their counts and opens TagViewer for a tapped tag,
 * passing a view intent whose data ends in the tag's term taxonomy id. refresh() runs an
 * AsyncLoader that clears the list and shows a progress dialog. In the background it reads the
 * list from Cache under "hot_tags". It fetches with HotTagLoader and writes the result back when
 * the cache returns nothing or an empty list. Results are appended to tagList, and TagAdapter
 * redraws from the same list. The banner ad is paused, resumed and destroyed along with the
 * activity.
 */
package net.ralrera.anbound;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ralrera.anbound.auxiliary.Cache;
import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.loader.HotTagLoader;
import net.ralrera.anbound.model.Taxomony;
import net.ralrera.anbound.model.TaxomonyList;

public class HotTagViewer extends RalreraActivity {
	
	private ListView tags;
	private TaxomonyList tagList;
	private TagAdapter tagAdapter;
	private ProgressDialog progressDialog;
    private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_tag);

        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

		setTitle(R.string.title_hot_tag);

		tags = (ListView) findViewById(R.id.ListViewTags);
		
		tagList = new TaxomonyList();
	
		// The adapter wraps tagList itself, so filling that list and calling notifyDataSetChanged
		// is enough to show new tags.
		tagAdapter = new TagAdapter(this, R.layout.hot_tag_row, tagList); 
			
		tags.setAdapter(tagAdapter);
		tags.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row position is used as an index into the list's iteration order.
				Taxomony[] t = tagList.toArray(new Taxomony[tagList.size()]);

	
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.newsreader.example/tagId/" + t[position].getTermTaxonomyId()),
						HotTagViewer.this, TagViewer.class);
				HotTagViewer.this.startActivity(i);
			}

		});
		
		// The first load happens here; it runs only after the adapter and click listener are set.
		refresh();
	}
	
	@Override
	protected void refresh()
	{
		try {
			new AsyncLoader().execute();
		} catch (Exception e) {
			Log.v(Constants.TAG, e.toString());
		}
	}

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

	protected class AsyncLoader extends AsyncTask<Void, Void, TaxomonyList> {

		@Override
		protected TaxomonyList doInBackground(Void... params) {
			Cache cache = new Cache(HotTagViewer.this);
			TaxomonyList ctl = (TaxomonyList) cache.readSerializable("hot_tags", 21600000L);
			// A null or empty cached list counts as a miss. The fetched list is written back even
			// if it is empty, so the next read fetches again.
			if ((ctl == null) || (ctl.size() == 0))
			{
				ctl = new HotTagLoader(HotTagViewer.this).getResult();
				cache.writeSerializable("hot_tags", ctl);
			}
			return  ctl;	
		}

		@Override
		protected void onPreExecute() {
			// Clearing before the fetch keeps old tags from staying next to the new ones on a
			// second refresh.
			tagList.clear();
			progressDialog = new ProgressDialog(HotTagViewer.this);
			progressDialog.setMessage(getString(R.string.loading_dialog_text));
			// No cancel listener is set, so dismissing the dialog only hides it and the task still
			// fills the list.
			progressDialog.setCancelable(true);
			
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(TaxomonyList result) {
			progressDialog.dismiss();
			tagList.addAll(result);
			tagAdapter.notifyDataSetChanged();
		}
	}
	
	private class TagAdapter extends ArrayAdapter<Taxomony> {
		private TaxomonyList objects;
		private int textViewResourceId;

		public TagAdapter(Context context, int textViewResourceId,
				TaxomonyList objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.textViewResourceId = textViewResourceId;

		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		/**
		 * Ids come from the term taxonomy id, so they match the id used in the click intent and
		 * stay stable across reloads.
		 */
		@Override
		public long getItemId(int position) {
			return objects.get(position).getTermTaxonomyId();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// A recycled row is reused; a new row is inflated only when the list has none to give.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(textViewResourceId, null);
			}

			TextView tv = (TextView) row.findViewById(R.id.TextViewTitle);
		
			// The item is read back through the parent view, which asks this adapter for the same
			// position.
			Taxomony t = (Taxomony) ((AdapterView<?>) parent)
			.getItemAtPosition(position);
			
			// A tag titled "news" with count 12 shows as "news(12)".
			tv.setText(t.getTitle() + "(" + t.getCount() + ")");
				
			return row;
		}		
	}
}
