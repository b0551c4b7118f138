/*
 * Adapter that shows a country list, one row per country with its name and dial code. A letter
 * header is shown above the first row of each sort letter. Rows are recycled through convertView,
 * and getPositionForSection finds the first row for a letter. updateListView swaps in a new list
 * and redraws.
 */
package com.velmelio.dfss.utils.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelio.dfss.R;

import java.util.List;

/**
 * Country list: name and dial code per row, with a letter header over the first row of each
 * letter.
 */
public class CountrySortAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list directly; updateListView replaces the reference rather than copying
	 * the list.
	 */
	private List<CountrySortModel> mList;
	private LayoutInflater mInflater;

	public CountrySortAdapter(Context context, List<CountrySortModel> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/** 列表数据变化时更新 */
	public void updateListView(List<CountrySortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the ID, so IDs are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when none can be recycled; a recycled row has its header
			// visibility reset below.
			convertView = mInflater.inflate(R.layout.country_sort_item, parent, false);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.country_catalog);
		TextView name = (TextView) convertView.findViewById(R.id.country_name);
		TextView number = (TextView) convertView.findViewById(R.id.country_number);
		CountrySortModel model = mList.get(position);
		// 该字母的第一行显示字母标题
		if (position == getPositionForSection(model.sortLetters.charAt(0))) {
			catalog.setVisibility(View.VISIBLE);
			catalog.setText(model.sortLetters);
		} else {
			catalog.setVisibility(View.GONE);
		}
		name.setText(model.countryName);
		number.setText(model.countryNumber);
		return convertView;
	}

	/** The first row whose sort letter is the given one, -1 when there is none. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			// A linear scan over the whole list that compares the upper-cased first character of
			// each sort letter, so every getView call costs O(n).
			if (mList.get(i).sortLetters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
