/*
 * Shows the pictures stored in one folder on external storage as a thumbnail grid, and lets the
 * user share one picture through a pop-up window or pick several and delete them from disk.
 * onCreate lists the folder, then an AsyncTask decodes each file into a small thumbnail off the
 * main thread and hands each one to FileAdapter through publishProgress, so the grid fills in as
 * decoding goes. The adapter's photos list is the shared state: grid clicks read it, the check
 * boxes set each entry's flag, and delHandler deletes flagged files and drops them from it.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.velmelio.dfss.utils.AppUtils;
import com.velmelio.dfss.utils.ShareUtils;
import com.velmelio.dfss.utils.WifiAdmin;
import com.velmelio.dfss.view.SharePicturePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharePictureActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private GridView sdcardImages;// 显示的图片GridView
	private LinearLayout share_picture_back;//返回
	private TextView sharepic_remind_text;//提醒信息
	private Button btn_selectpic;// 图片选择
	private Button btn_delpic;// 删除
	private CheckBox delpic_allcheck;// 全选
	private RelativeLayout sharepic_dellayout;// 选择、删除:布局
	private ArrayList<LoadedImage> photos;// 图片文件集合
	private FileAdapter fileAdapter;// 适配器
	private AlertDialog videoDialog;// 删除进度条
	private AlertDialog confirmDialog;// 删除信息提示框
	private SharePicturePopWindow sharePopWindow;// 分享信息框
	private ShareUtils shareUtils;// 分享
	private String[] imageName;// 文件名
	/**
	 * Read from the shareFlag extra; the back button and onBackPressed finish on 0 and reopen
	 * MainActivity on 1.
	 */
	private int flag = 0;// 0 返回时直接关闭，1 返回时跳转到主界面
	/**
	 * True while the grid is in view mode, so the next tap on the select button enters edit mode;
	 * each tap flips it.
	 */
	private boolean isSelect = true;// 选择、取消
	private Handler handler;
	String path = "/mnt/sdcard/Pictures/看路/";
	/**
	 * Set by onItemClick before the share window opens, and read by itemsOnclick to build the File
	 * to share.
	 */
	String sharePath = null;// 需要分享的图片路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature request above must come before setContentView, because Android
		// rejects feature requests once content has been added.
		setContentView(R.layout.activity_share_picture);
		// 初始化
		init();
		// 获取上个界面传的参数
		flag = getIntent().getIntExtra("shareFlag", 0);
		
		// 获取存储图片路径
		File file = new File(path);
		// 判断SD卡文件夹是否存在
		if (!file.exists()) {
			file.mkdirs();
		}
		// 获取存储的文件名
		imageName = file.list();// 存储的图片文件名
		// A folder that is empty, or that list cannot read (null), hides the grid and shows the
		// reminder text instead; the async load still runs and then adds nothing.
		if (imageName == null || imageName.length <= 0) {
			sdcardImages.setVisibility(View.GONE);
			sharepic_remind_text.setVisibility(View.VISIBLE);
		}
		// 开启异步读取图片信息
		setProgressBarIndeterminateVisibility(true);
		// Thumbnails arrive later through onProgressUpdate, so the grid starts empty even when
		// files exist.
		new AsyncLoadedImage().execute();

		/***change wifi***/
		handler = new Handler() {
			// Runs on the main thread: disconnects the camera if LocationService reports it
			// connected, then turns Wi-Fi on if it is off, or else re-enables the network ID saved
			// under connectWiFiID in the ChangeWiFi preferences, which falls back to 0 when
			// nothing was saved.
			public void handleMessage(android.os.Message msg) {
				// 先断开相机连接
				if(LocationService.getInstance().getCameraConnected()) {
					AppUtils.disConnectCamera(SharePictureActivity.this);
				}
				
				// 打开wifi
				WifiAdmin wifiAdmin = new WifiAdmin(SharePictureActivity.this);
				boolean isWiFiActive = wifiAdmin.isWiFiEnable();
				if(isWiFiActive == false) {// WiFi未开启则打开
					wifiAdmin.openWiFi();
				}else {
					// 访问SharedPreferences读取初始WiFi的ID
					SharedPreferences sharedPreferences = getSharedPreferences("ChangeWiFi", MODE_PRIVATE);
					int netWorkID = sharedPreferences.getInt("connectWiFiID", 0);
					wifiAdmin.enableNetWork(netWorkID);
				}
			}
		};
		// 创建并启动线程
		// 新开一个子线程执行操作
		new Thread(new Runnable() {

			@Override
				public void run() {
					// The new thread only posts message 1; the Wi-Fi work itself runs in handler,
					// which does not check the what value.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
				}).start();
				
	}

	private void init() {
		share_picture_back = (LinearLayout) findViewById(R.id.share_picture_back);
		sharepic_remind_text = (TextView) findViewById(R.id.sharepic_remind_text);
		btn_selectpic = (Button) findViewById(R.id.btn_selectpic);
		btn_delpic = (Button) findViewById(R.id.btn_delpic);
		delpic_allcheck = (CheckBox) findViewById(R.id.delpic_allcheck);
		sharepic_dellayout = (RelativeLayout) findViewById(R.id.sharepic_dellayout);
		sdcardImages = (GridView) findViewById(R.id.gridView);
		sdcardImages.setOnItemClickListener(this);
		fileAdapter = new FileAdapter(this);
		sdcardImages.setAdapter(fileAdapter);
		share_picture_back.setOnClickListener(this);
		btn_selectpic.setOnClickListener(this);
		btn_delpic.setOnClickListener(this);
		delpic_allcheck.setOnCheckedChangeListener(this);
		shareUtils = new ShareUtils(SharePictureActivity.this);
		ShareSDK.initSDK(SharePictureActivity.this);
		// itemsOnclick is a field set while the activity is constructed, so it already holds its
		// listener when init passes it here.
		sharePopWindow = new SharePicturePopWindow(SharePictureActivity.this,itemsOnclick);
	}

	/**
	 * 异步加载图片
	 * 
	 */
	class AsyncLoadedImage extends AsyncTask<Object, LoadedImage, Object> {
		@Override
		protected Object doInBackground(Object... objects) {
			// 存放路径
			String path = "/mnt/sdcard/Pictures/看路/";
			File file = new File(path);
			// 判断SD卡上文件夹是否存在
			if (!file.exists()) {
				file.mkdirs();
			} else {
				File[] files = file.listFiles();
				// listFiles is null when the folder can't be read; nothing is added then.
				if (files == null) {
					return null;
				}
				String[] paths = new String[files.length];
				// Walks the files from last to first, so thumbnails are added to the grid in
				// reverse listFiles order, and listFiles does not promise any particular order.
				for (int i = files.length - 1; i >= 0; i--) {
					paths[i] = files[i].getPath();
					try {
						// 设置缩放比例
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decoding at a sample size of 10 keeps the source bitmap small;
						// extractThumbnail then crops it around the centre and scales it to
						// exactly 255 by 255.
						options.inSampleSize = 10;

						// 按比例缩放解码图片
						Bitmap bitmap = BitmapFactory.decodeFile(paths[i],options);
						// 对于缩放图片进行裁剪
						Bitmap newBitmap = ThumbnailUtils.extractThumbnail(
								bitmap, 255, 255);
						// 释放掉原图内存
						bitmap.recycle();
						// A file that cannot be decoded gives a null bitmap, so the recycle call
						// above throws and the catch below skips that file while the rest still
						// load.
						if (newBitmap != null) {
							// 更新图片
							publishProgress(new LoadedImage(newBitmap,paths[i], false));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		/**
		 * 调用publishProgress(LoadedImage..)时触发
		 * 
		 * @param values
		 */
		@Override
		protected void onProgressUpdate(LoadedImage... values) {
			// Runs on the main thread, which is why the adapter may be changed here; each value is
			// one thumbnail.
			addImage(values);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Called once the background pass ends, whether or not any picture loaded.
			setProgressBarIndeterminateVisibility(false);
		}

	}

	private void addImage(LoadedImage... value) {
		for (LoadedImage image : value) {
			fileAdapter.addPhoto(image);
			// Refreshes once per image, and because each publishProgress call carries one image,
			// the grid redraws after every thumbnail.
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * GridView 点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LoadedImage image = (LoadedImage) sdcardImages.getItemAtPosition(position);
		sharePath = image.getPicPath();
		// Decodes the full-size file for the pop-up preview, unlike the grid, which holds only 255
		// by 255 thumbnails.
		sharePopWindow.setImage(BitmapFactory.decodeFile(image.getPicPath()));
		// 显示窗口
		sharePopWindow.showAtLocation(
				(View) SharePictureActivity.this
						.findViewById(R.id.sharepic_relayout),
				Gravity.CENTER, 0, 0); // 居中显示
	}

	/**
	 * 复选框改变事件：全选、
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			delpic_allcheck.setText("取消全选");
			// Setting every flag overrides any single-item picks, and the refresh then redraws
			// each visible check box from its flag.
			for (int i = 0; i < fileAdapter.photos.size(); i++) {
				fileAdapter.photos.get(i).setFlag(true);
			}
		} else {
			delpic_allcheck.setText("全选");
			for (int i = 0; i < fileAdapter.photos.size(); i++) {
				fileAdapter.photos.get(i).setFlag(false);
			}
		}
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * Button点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.share_picture_back:// 返回
			// On 1 it returns to MainActivity with a flag extra of 1 and clears the activities
			// above it instead of just finishing.
			if (flag == 0) {
				finish();
			} else if (flag == 1) {
				Intent intent = new Intent();
				intent.putExtra("flag", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(SharePictureActivity.this, MainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_selectpic:// 选择
			if (isSelect) {
				btn_selectpic.setText("取消");
				sharepic_dellayout.setVisibility(View.VISIBLE);// 显示选择和删除布局
				isSelect = false;
				// EDIT_STATUS makes getView show a check box on each cell, and the refresh applies
				// this to the visible cells at once.
				fileAdapter.setDelPosition(FileAdapter.EDIT_STATUS);
				fileAdapter.notifyDataSetChanged();
			} else {
				btn_selectpic.setText("选择");
				sharepic_dellayout.setVisibility(View.GONE);// 不显示选择和删除布局
				isSelect = true;
				// Leaving edit mode hides the check boxes but keeps each image's flag, so a later
				// delete still sees earlier picks.
				fileAdapter.setDelPosition(FileAdapter.UNEDIT_STATUS);
				fileAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_delpic:// 删除
			// This local flag shadows the field of the same name and only records whether any
			// picture is picked.
			boolean flag = false;
			for (int i = 0; i < fileAdapter.photos.size(); i++) {
				if (fileAdapter.photos.get(i).getFlag()) {
					flag = true;
					break;
				}
			}
			if (flag) {
				showdialog(SharePictureActivity.this, "确定要删除选中图片吗");
			} else {
				AppUtils.remindDialog(this, "请先选择要删除的图片");
			}
			break;
		}
	}

	// 确定删除选中图片对话框
	public void showdialog(Context context, String message) {
		// The content is set after show because showing the AlertDialog installs its own layout,
		// which would replace task_dialog if it were set first.
		confirmDialog = new AlertDialog.Builder(context).create();
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
		Window win = confirmDialog.getWindow();
		win.setContentView(R.layout.task_dialog);
		TextView text_message = (TextView) win
				.findViewById(R.id.text_taskname);
		text_message.setText(message);
		Button btn_ok = (Button) win.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) win.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				// 删除选中图片
				showDelVideoDialog(SharePictureActivity.this, "正在删除图片...");
				Message message = new Message();
				message.what = 0;
				// Deletion is queued as message 0, so it runs after this click handler returns,
				// with the progress dialog already shown.
				delHandler.sendMessage(message);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				return;
			}
		});
	}

	// 删除进度框
	public void showDelVideoDialog(Context context, String nMessage) {
		// Kept in videoDialog so delHandler can dismiss it when deletion ends.
		videoDialog = new AlertDialog.Builder(context).create();
		videoDialog.setCanceledOnTouchOutside(false);
		videoDialog.show();
		Window win = videoDialog.getWindow();
		win.setContentView(R.layout.wait_dialog);
		TextView text_msg = (TextView) win.findViewById(R.id.text_remindMessage);
		text_msg.setText(nMessage);
	}

	/**
	 * 删除SD照片
	 */
	final Handler delHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Flagged entries are collected first and removed afterwards with removeAll,
				// because removing inside the index loop would shift later entries past i.
				List<LoadedImage> deleteList = new ArrayList<LoadedImage>();
				for (int i = 0; i < fileAdapter.photos.size(); i++) {
					if (fileAdapter.photos.get(i).getFlag()) {
						deleteList.add(fileAdapter.photos.get(i));
						File file = new File(
								fileAdapter.photos.get(i).getPicPath());
						file.delete();
					}
				}
				fileAdapter.photos.removeAll(deleteList);
				deleteList.clear();
				fileAdapter.notifyDataSetChanged();
				videoDialog.dismiss();

				// An empty list after deletion swaps the grid for the reminder text, as onCreate
				// does for an empty folder.
				if (fileAdapter.photos.size() == 0) {
					sdcardImages.setVisibility(View.GONE);
					sharepic_remind_text.setVisibility(View.VISIBLE);
				}
				Toast.makeText(SharePictureActivity.this, "删除图片成功",Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the drawable callback of each grid cell that is still attached, so the thumbnails
		// stop holding a reference back to their ImageView.
		int count = sdcardImages.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = sdcardImages.getChildAt(i);
			final ImageView iv = (ImageView) view.findViewById(R.id.img_share);
			BitmapDrawable bitmapDrawable = (BitmapDrawable) iv.getDrawable();
			bitmapDrawable.setCallback(null);
		}
		System.gc();

	}

	/**
	 * 分享信息弹出框点击事件
	 */
	private View.OnClickListener itemsOnclick = new View.OnClickListener() {

		// Closes the pop-up and disconnects the camera if it is connected, then shares the file at
		// sharePath; each target button first checks that ShareUtils.getAppName returns the
		// expected label for its package, and shows a not-installed toast otherwise.
		public void onClick(View v) {
			sharePopWindow.dismiss(); // 关闭窗口
			/***disconnect the camera when change wifi***/
			if(LocationService.getInstance().getCameraConnected()) {
				shareUtils.disconnectCamera(SharePictureActivity.this);
			}
			File shareFile = new File(sharePath);
			switch (v.getId()) {
			case R.id.btn_sharepic_xinlang:
				if (shareUtils.getAppName("com.sina.weibo").equals("微博")) {
					shareUtils.shareToSina(shareFile);
				} else {
					Toast.makeText(SharePictureActivity.this,"未安装该应用", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_sharepic_weixin:
				if (shareUtils.getAppName("com.tencent.mm").equals("微信")) {
					shareUtils.shareToWeChat(shareFile);
				} else {
					Toast.makeText(SharePictureActivity.this,"未安装该应用", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_sharepic_friends:
				if (shareUtils.getAppName("com.tencent.mm").equals("微信")) {
					shareUtils.shareToFriends(shareFile);
				} else {
					Toast.makeText(SharePictureActivity.this,"未安装该应用", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_sharepic_qq:
				if (shareUtils.getAppName("com.tencent.mobileqq").equals("QQ")) {
					shareUtils.shareToQQ(shareFile);
				} else {
					Toast.makeText(SharePictureActivity.this,"未安装该应用", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_sharepic_qzone:
				if (shareUtils.getAppName("com.qzone").equals("QQ空间")) {
					shareUtils.shareToQzone(shareFile);
				} else {
					Toast.makeText(SharePictureActivity.this,"未安装该应用", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	class FileAdapter extends BaseAdapter {

		/**
		 * Holds UNEDIT_STATUS or EDIT_STATUS, set through setDelPosition; getView reads it to show
		 * or hide the check boxes.
		 */
		private int delPosition = 0;// 0 代表未编辑状态，1 代表编辑状态

		private static final int UNEDIT_STATUS = 0;

		private static final int EDIT_STATUS = 1;

		/**
		 * The list behind the grid; the activity reads and edits it directly for select-all and
		 * delete.
		 */
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
		private Context mContext;
		LayoutInflater inflater;

		public FileAdapter(Context mContext) {
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}

		public void setDelPosition(int delPosition) {
			this.delPosition = delPosition;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		final class ViewHolder {
			public ImageView img_share;
			public CheckBox pic_check;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.share_photo_item, null);
				holder.img_share = (ImageView) convertView.findViewById(R.id.img_share);
				holder.pic_check = (CheckBox) convertView.findViewById(R.id.pic_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img_share.setPadding(0, 1, 1, 1);
			holder.img_share.setImageBitmap(photos.get(position).getBitmap());
			if (delPosition == UNEDIT_STATUS) {
				holder.pic_check.setVisibility(View.GONE);
			} else {
				holder.pic_check.setVisibility(View.VISIBLE);
			}
			// A new listener is attached before setChecked, so on a recycled view the old
			// listener, which is bound to an earlier position, is replaced first; setChecked then
			// fires this listener, which writes the same flag back for the current position.
			holder.pic_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						photos.get(position).setFlag(true);
					} else {
						photos.get(position).setFlag(false);
					}
				}
			});

			holder.pic_check.setChecked(photos.get(position).getFlag());
			return convertView;
		}
	}

	/**
	 * 存储加载最近文件Bitmap的实体类
	 * 
	 */
	private static class LoadedImage {

		Bitmap mBitmap;
		String picPath;
		/**
		 * Whether the picture is picked for deletion; it starts false when loaded.
		 */
		boolean flag;

		LoadedImage(Bitmap bitmap, String path, boolean flag) {
			mBitmap = bitmap;
			picPath = path;
			this.flag = flag;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public String getPicPath() {
			return picPath;
		}

		public boolean getFlag() {
			return flag;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

	}

	@Override
	public void onBackPressed() {
		// Same handling as the back button in onClick.
		if (flag == 0) {
			finish();
		} else if (flag == 1) {
			Intent intent = new Intent();
			intent.putExtra("flag", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(SharePictureActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
}
