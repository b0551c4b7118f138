/*
 * Builds a bottom-anchored share sheet with a picture preview. The constructor inflates the
 * layout, gives each of the five ShareButtons its icon and label, and wires all five to the
 * caller's single click listener, which must tell them apart by the clicked view. The cancel
 * button and any release above the sheet's panel close the window. setImage fills the preview and
 * can be called any time after construction, because the ImageView is looked up once in the
 * constructor.
 */
package com.velmelio.dfss.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.velmelio.dfss.R;

public class SharePicturePopWindow extends PopupWindow {
	private ShareButton btn_sharepic_weixin;
	private ShareButton btn_sharepic_friends;
	private ShareButton btn_sharepic_qq;
	private ShareButton btn_sharepic_qzone;
	private ShareButton btn_sharepic_xinlang;
	private Button btn_sharepic_cancel;
	private View mSharePicWindow;
	private RelativeLayout sharepic_father_layout;
	private ImageView sharepic_image;
	
	@SuppressWarnings("deprecation")
	public SharePicturePopWindow(Activity context, View.OnClickListener itemsOnclick){
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mSharePicWindow = mInflater.inflate(R.layout.popwindow_share_picture, null);
		btn_sharepic_xinlang = (ShareButton) mSharePicWindow.findViewById(R.id.btn_sharepic_xinlang);
		btn_sharepic_xinlang.setImageResource(R.drawable.share_weibo);
		btn_sharepic_xinlang.setTextViewText("新浪微博");
		btn_sharepic_qq = (ShareButton) mSharePicWindow.findViewById(R.id.btn_sharepic_qq);
		btn_sharepic_qq.setImageResource(R.drawable.share_qq);
		btn_sharepic_qq.setTextViewText("QQ");
		btn_sharepic_weixin = (ShareButton) mSharePicWindow.findViewById(R.id.btn_sharepic_weixin);
		btn_sharepic_weixin.setImageResource(R.drawable.share_weixin);
		btn_sharepic_weixin.setTextViewText("微信");
		btn_sharepic_friends = (ShareButton) mSharePicWindow.findViewById(R.id.btn_sharepic_friends);
		btn_sharepic_friends.setImageResource(R.drawable.share_friends);
		btn_sharepic_friends.setTextViewText("朋友圈");
		btn_sharepic_qzone = (ShareButton) mSharePicWindow.findViewById(R.id.btn_sharepic_qzone);
		btn_sharepic_qzone.setImageResource(R.drawable.share_qzone);
		btn_sharepic_qzone.setTextViewText("QQ空间");
		btn_sharepic_cancel = (Button) mSharePicWindow.findViewById(R.id.btn_sharepic_cancel);
		sharepic_father_layout = (RelativeLayout) mSharePicWindow.findViewById(R.id.sharepic_father_layout);
		sharepic_image = (ImageView) mSharePicWindow.findViewById(R.id.sharepic_image);
		// 设置按钮监听
		btn_sharepic_xinlang.setOnClickListener(itemsOnclick);
		btn_sharepic_qq.setOnClickListener(itemsOnclick);
		btn_sharepic_weixin.setOnClickListener(itemsOnclick);
		btn_sharepic_friends.setOnClickListener(itemsOnclick);
		btn_sharepic_qzone.setOnClickListener(itemsOnclick);
		btn_sharepic_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mSharePicWindow);
		// Full width with content height, so the sheet spans the screen but grows only as tall as
		// the inflated layout.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// A focusable PopupWindow takes key input, so Back closes it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// Alpha 0xb0 (176 of 255) over black gives a mostly opaque dark backing behind the
		// content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// Returning true for every event claims the gesture from ACTION_DOWN onward, and that is
		// what lets the later ACTION_UP reach this listener.
		mSharePicWindow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mSharePicWindow.findViewById(R.id.sharepic_father_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// getTop is the panel's offset within its parent. With the panel top at 300, a
					// release at y=120 dismisses, while a release at y=450 lands on the panel and
					// is ignored.
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * 设置预览图片
	 * @param bitmap
	 */
	public void setImage(Bitmap bitmap){
		sharepic_image.setImageBitmap(bitmap);
	}
}
