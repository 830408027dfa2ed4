/*
 * Backs a single-choice list. setItems copies the strings into the adapter's own list and records
 * which row is chosen, and getView shows each string with a check mark only on the chosen row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivia.icam.sportdv.app.R;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListAdapter extends BaseAdapter {

	private Context context;

	private List<String> items = new ArrayList<String>();

	/**
	 * Index of the row that shows the check mark. A value outside 0..count-1, such as -1, leaves
	 * every row unmarked.
	 */
	private int selectedIndex = 0;

	public ChoiceListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null or empty list leaves the previous items in place, yet the selected index is still
	 * replaced and the list redrawn.
	 */
	public void setItems(List<String> items, int selectedIndex) {
		if (items != null && items.size() > 0) {
			this.items.clear();
			this.items.addAll(items);
		}
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows carry their holder in the view tag, so findViewById runs only when a row
		// is first inflated.
		ChoiceItemHolder holder = null;
		if (convertView == null) {
			holder = new ChoiceItemHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choice_list_item, null);
			holder.label = (TextView) convertView
					.findViewById(R.id.choice_list_item_text);
			holder.checkMark = (ImageView) convertView
					.findViewById(R.id.check_mark_iv);
			convertView.setTag(holder);
		} else {
			holder = (ChoiceItemHolder) convertView.getTag();
		}

		holder.label.setText(items.get(position));
		if (position == selectedIndex) {
			holder.checkMark.setVisibility(View.VISIBLE);
		} else {
			holder.checkMark.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ChoiceItemHolder {
		private TextView label;
		private ImageView checkMark;
	}
}
