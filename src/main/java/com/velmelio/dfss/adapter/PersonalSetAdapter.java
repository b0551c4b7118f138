/*
 * Renders a settings list in which every row uses the pset_item4 layout with its text taken from
 * the row's "data" value. Rows titled for the update check, the FAQ or the about page get a
 * right-arrow image. Any other title keeps whatever image the layout declares.
 */
package com.velmelio.dfss.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.dfss.R;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 功能描述：个人设置的Adapter（显示软件及使用说明）  
 * 所含组件：	版本，常见问题，关于
 */
public class PersonalSetAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;
	private int[] type;

	/**
	 * PersonalSetAdapter的构造方法
	 */
	public PersonalSetAdapter(List<HashMap<String, String>> list,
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
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is ignored.
		View view = LayoutInflater.from(context).inflate(R.layout.pset_item4,
				null);
		// 获取每个item的名字，便于分类

		String name1 = list.get(position).get("data");
		// 获取控件的id
		TextView text3 = (TextView) view.findViewById(R.id.text_item3);
		ImageView image = (ImageView) view.findViewById(R.id.image_item2);
		// 版本更新检测
		if (name1.equals("软件版本更新检测")) {
			image.setImageResource(R.drawable.arrow_right);
		}
		// 常见问题
		else if (name1.equals("常见问题")) {
			image.setImageResource(R.drawable.arrow_right);
		}
		// 关于
		else if (name1.equals("关于")) {
			image.setImageResource(R.drawable.arrow_right);
		}
		text3.setText(name1);
		return view;
	}

}
