/*
 * Renders a mode-selection list. Rows whose type is 0 show a mode name next to a checkbox. Any
 * other type shows a plain description row. Both row kinds read their text from the "data2" key,
 * and type must have an entry for every position in list.
 */
package com.velmelio.dfss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velmelio.dfss.R;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 功能描述：模式设置的Adapter，各个模式和使用说明  
 * 所含组件：	模式 ,详细说明
 */
public class PersonalSetAdapter2 extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;
	private int[] type;

	/**
	 * list and type are parallel: entry i of type picks the layout for row i of list.
	 */
	public PersonalSetAdapter2(List<HashMap<String, String>> list,
			Context context, int[] type) {
		super();
		this.list = list;
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 重写getView()方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = null;
		// Only 0 selects the mode row. Every other value, such as 1 or 5, falls to default and
		// shows a description.
		switch (type[position]) {
		case 0:
			view = mInflater.inflate(R.layout.pset_item1, null);
			// 获取每个item的名字，便于分类
			String content = list.get(position).get("data2");
			// 获取控件的id
			TextView text1 = (TextView) view.findViewById(R.id.text_model);
			CheckBox check_model = (CheckBox) view
					.findViewById(R.id.check_model);
			// Each of the three mode names gets the check_state background. Any other name keeps
			// the checkbox look from pset_item1.
			if (content.equals("新手模式")) {
				check_model.setBackgroundResource(R.drawable.check_state);
			} else if (content.equals("老手模式")) {
				check_model.setBackgroundResource(R.drawable.check_state);
			} else if (content.equals("运动模式")) {
				check_model.setBackgroundResource(R.drawable.check_state);
			}
			text1.setText(content);
			break;

		// 其余类型显示详细说明
		default:
			view = mInflater.inflate(R.layout.pset_item2, null);
			String name1 = list.get(position).get("data2");
			// 获取控件的id
			TextView text3 = (TextView) view.findViewById(R.id.text_details);
			text3.setText(name1);
			break;
		}

		return view;
	}

}
