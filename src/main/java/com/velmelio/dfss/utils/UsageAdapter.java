/*
 * Backs a list view of usage records. Each row shows a start–end time span and a distance and
 * speed summary, filled through a ViewHolder that is cached on recycled row views. The adapter
 * keeps its own copy of the records, and setRecordsList replaces that copy in place. When the list
 * is empty, the adapter reports one row, which getView fills with a "no usage records" message
 * instead of record data.
 */
package com.velmelio.dfss.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelio.dfss.R;

import java.util.ArrayList;

public class UsageAdapter extends BaseAdapter {	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<UsageRecord> mUsageList = null;
	private Resources mRes = null;
	
	/**
	 * Cached as the row view's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView timeView;
		TextView summaryView;
	}
	
	public UsageAdapter(Context context, ArrayList<UsageRecord> records) {
		mContext = context;
		// Copies the caller's list, so later changes to that list appear only through
		// setRecordsList.
		mUsageList = new ArrayList<UsageRecord>(records);
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRes = mContext.getResources();
	}
	
	/**
	 * Swaps the contents without notifying the view; the caller has to trigger the refresh.
	 */
	public void setRecordsList(ArrayList<UsageRecord> records) {
		mUsageList.clear();
		mUsageList.addAll(records);
	}
	
	@Override
	public int getCount() {
		// An empty list still reports one row, so the placeholder message in getView gets shown.
		return mUsageList.size() != 0 ? mUsageList.size() : 1;
	}

	@Override
	public Object getItem(int position) {
		return mUsageList.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override  
    public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_usagerecord, null);
			viewHolder = new ViewHolder();
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.summaryView = (TextView) convertView.findViewById(R.id.summery);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (mUsageList.size() == 0) {
			//empty
			viewHolder.summaryView.setText("没有使用记录");
		} else {
			UsageRecord usage = mUsageList.get(pos);
			// Start and end hours and minutes fill the usage_record_time format resource, in that
			// order.
			String timeString = String.format(mRes.getString(R.string.usage_record_time), usage.mStartTime.getHours(),usage.mStartTime.getMinutes(),
					usage.mEndTime.getHours(), usage.mEndTime.getMinutes());
			viewHolder.timeView.setText(timeString);
			// Distance is divided as a float, so 2500 becomes 2.5, while average speed is
			// truncated, so 37.9 becomes 37.
			String summaryString = String.format(mRes.getString(R.string.usage_record_summery),usage.mDistance/1000,(int)usage.mAveSpeed);
			viewHolder.summaryView.setText(summaryString);
		}
		return convertView; 
	}
}
