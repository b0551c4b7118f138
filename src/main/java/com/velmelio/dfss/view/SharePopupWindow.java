/*
 * Builds a bottom share sheet without a preview image. It inflates the edit-photo layout, sets
 * icons and labels on five ShareButtons and wires all of them to one caller-supplied click
 * listener, which has to branch on the clicked view. Cancel and any release above the panel
 * dismiss the window, so nothing else has to be set up before showing it.
 */
package com.velmelio.dfss.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velmelio.dfss.R;

public class SharePopupWindow extends PopupWindow {
	private ShareButton btn_edit_weixin;
	private ShareButton btn_edit_friends;
	private ShareButton btn_edit_qq;
	private ShareButton btn_edit_qzone;
	private ShareButton btn_edit_xinlang;
	private Button btn_edit_share_cancel;
	private View mPopView;
	private RelativeLayout pop_father_layout;

	@SuppressWarnings("deprecation")
	public SharePopupWindow(Activity context, View.OnClickListener itemsOnclick) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Because the root is null, the layout's own root LayoutParams are not applied, and the
		// width and height set below decide the size.
		mPopView = mInflater.inflate(R.layout.popwindow_edit_photo, null);    // 实例化popupwindow布局
		btn_edit_xinlang = (ShareButton) mPopView.findViewById(R.id.btn_edit_xinlang);    // 第一个按钮的取值
		btn_edit_xinlang.setImageResource(R.drawable.share_weibo);
		btn_edit_xinlang.setTextViewText("新浪微博");
		btn_edit_qq = (ShareButton) mPopView.findViewById(R.id.btn_edit_qq);
		btn_edit_qq.setImageResource(R.drawable.share_qq);
		btn_edit_qq.setTextViewText("QQ");
		btn_edit_weixin = (ShareButton) mPopView.findViewById(R.id.btn_edit_weixin);
		btn_edit_weixin.setImageResource(R.drawable.share_weixin);
		btn_edit_weixin.setTextViewText("微信");
		btn_edit_friends = (ShareButton) mPopView.findViewById(R.id.btn_edit_friends);
		btn_edit_friends.setImageResource(R.drawable.share_friends);
		btn_edit_friends.setTextViewText("朋友圈");
		btn_edit_qzone = (ShareButton) mPopView.findViewById(R.id.btn_edit_qzone);
		btn_edit_qzone.setImageResource(R.drawable.share_qzone);
		btn_edit_qzone.setTextViewText("QQ空间");
		btn_edit_share_cancel = (Button) mPopView.findViewById(R.id.btn_edit_share_cancel);
		pop_father_layout = (RelativeLayout) mPopView.findViewById(R.id.pop_father_layout);
		// 设置按钮监听
		btn_edit_xinlang.setOnClickListener(itemsOnclick);
		btn_edit_qq.setOnClickListener(itemsOnclick);
		btn_edit_weixin.setOnClickListener(itemsOnclick);
		btn_edit_friends.setOnClickListener(itemsOnclick);
		btn_edit_qzone.setOnClickListener(itemsOnclick);
		// Cancel is handled here, so the caller's listener never receives it.
		btn_edit_share_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mPopView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mPopView监听touch事件
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			// Returning true for every event keeps the gesture on this view, so the ACTION_UP that
			// decides dismissal is delivered.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = mPopView.findViewById(R.id.pop_father_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// With the panel's top at 300 px, a release at y=120 closes the window, and
					// one at y=450 inside the panel does not.
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
