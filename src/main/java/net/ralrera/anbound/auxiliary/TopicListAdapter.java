package net.ralrera.anbound.auxiliary;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.ralrera.anbound.R;
import net.ralrera.anbound.model.Topic;
import net.ralrera.anbound.model.TopicList;
import net.ralrera.anbound.model.database.TopicDbHelper;

/**
 * Shows a TopicList as rows through an array snapshot, listCache, taken in the constructor and on
 * every notifyDataSetChanged. Changes to the list stay invisible until notifyDataSetChanged is
 * called. Each row shows the title, an optional thumbnail and a check mark when the topic id is
 * found in the local topic database.
 */
public class TopicListAdapter extends BaseAdapter implements ListAdapter {
	private TopicList _data;
	private Context _context;
	private Topic[] listCache;

	@Override
	public void notifyDataSetChanged() {
		// The snapshot must be rebuilt before the superclass notifies observers, or they would
		// redraw from the old array.
		refreshListCache();
		super.notifyDataSetChanged();
	}

	private void refreshListCache() {
		listCache = _data.toArray(new Topic[_data.size()]);
	}

	public TopicListAdapter(Context context, TopicList _data) {
		this._context = context;
		this._data = _data;
		refreshListCache();
	}

	@Override
	public int getCount() {
		return listCache.length;
	}

	@Override
	public Object getItem(int position) {
		return listCache[position];
	}

	@Override
	public long getItemId(int position) {
		// Row ids are topic ids, so a click handler gets the topic id rather than the position.
		return listCache[position].getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_items, null);
		}

		// Positions index the snapshot, so one outside the last refreshed size throws.
		Topic t = (Topic) getItem(position);

		if (t != null) {
			TextView tt = (TextView) v.findViewById(R.id.ItemTitle);

			if (tt != null) {
				tt.setText(t.getTitle());
				Drawable thumb = null;
				Drawable checked = null;
				if (t.getThumbnail() != null) {
					thumb = new BitmapDrawable(_context.getResources(),
							t.getThumbnail());
					thumb.setBounds(0, 0, 468, 310);
				}
				boolean exist = false;
				try {
					// A new database helper is opened and closed for every row drawn; any failure
					// is treated as "not present", so no check mark is shown.
					TopicDbHelper tdh = new TopicDbHelper(_context);
					exist = tdh.exists(t.getId());
					tdh.close();
				} catch (Exception e) {

				}
				if (exist) {
					checked = _context.getResources().getDrawable(
							R.drawable.checked);
					checked.setBounds(0, 0, 16, 16);
				}
				// Argument order is left, top, right, bottom: the check mark goes to the right of
				// the title and the 468x310 thumbnail below it.
				tt.setCompoundDrawables(null, null, checked, thumb);
			}

			TextView di = (TextView) v.findViewById(R.id.ItemId);

			if (di != null) {
				di.setText(String.valueOf(t.getId()));
			}
		}

		return v;
	}

}
