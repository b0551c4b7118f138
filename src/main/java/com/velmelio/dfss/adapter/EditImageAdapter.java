/*
 * Supplies the rows of a photo-edit option list. Each position pairs a name from editName with an
 * icon resource from editIcno at the same index. The row count comes from the names array. The row
 * whose index equals curPosition gets a dark background.
 */
package com.velmelio.dfss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.dfss.R;

/**
 * 
* @ClassName: EditImageAdapter 
* @Description: 照片编辑模块
 */
public class EditImageAdapter extends BaseAdapter {
	//编辑列表的Adapter
	private LayoutInflater inflater;
	//定义布局渲染对象
	private String[] editName;
	//编辑选项
	private int[] editIcno;
	//编辑选项所对应的图片
	private int curPosition;//标志位
	/**
	 * 构造方法
	 */
	public EditImageAdapter(Context context, String edit_name[], int edit_icno[]) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//获取LayoutInflater对象
		this.editName = edit_name;
		// getView indexes editIcno with the same position as editName, so editIcno must be at
		// least as long as editName.
		this.editIcno = edit_icno;
	}
	/**
	 * 有多少个选项
	 */
	@Override
	public int getCount() {
		return editName.length;
	}
	/**
	 * 每个选项中的字符
	 */
	@Override
	public Object getItem(int position) {
		return editName[position];
	}
	/**
	 * 每个item的ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 装载View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//加载布局
		View view = inflater.inflate(R.layout.edit_photo_item, null, false);
		//获取控件对象
		ImageView edit_img = (ImageView) view
				.findViewById(R.id.edit_list_icno);
		TextView edit_text = (TextView) view
				.findViewById(R.id.edit_list_text);
		edit_img.setImageResource(editIcno[position]);
		edit_text.setText(editName[position]);
		// Rows are inflated fresh on each call, so every row except the one at curPosition keeps
		// the layout's own background.
		if (position == curPosition) {
			view.setBackgroundColor(Color.parseColor("#191C1D"));	
		}
		return view;
	}

}
