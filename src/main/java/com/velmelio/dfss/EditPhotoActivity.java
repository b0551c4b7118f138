/*
 * Runs a photo-editing screen that shows a bitmap in a GPUImageView, lets the user apply GPU
 * filters or tune brightness, contrast, saturation and hue with a two-way seek bar, and then save
 * or share the rendered result. A left-hand list opens either the adjust panel or the filter panel
 * and hides the main list and the save/share bar; the back buttons restore them, and the OK
 * buttons first bake the current filter into the image. Every filter change goes through
 * switchFilterTo, which keeps mFilter and mFilterAdjuster in step so the seek bar drives whichever
 * filter was set last. One EditPhotoAdapter class serves all three lists by mode, and all of them
 * read the shared curPosition to highlight the picked row. Sharing captures the view into a file
 * on external storage before handing that file to ShareUtils.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.velmelio.dfss.utils.GPUImageFilterTools;
import com.velmelio.dfss.utils.GPUImageFilterTools.FilterType;
import com.velmelio.dfss.utils.ShareUtils;
import com.velmelio.dfss.view.SharePopupWindow;
import com.velmelio.dfss.view.TwoWaysSeekBar;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageView.OnPictureSavedListener;

/**
 * The activity is itself the button click listener, the main list's item listener and the
 * save-complete listener passed to saveToPictures.
 */
public class EditPhotoActivity extends Activity implements OnClickListener, OnItemClickListener, OnPictureSavedListener {
	private static final int SELECT_NULL = 0;
	private GPUImage mGPUImage;
	private GPUImageFilter brightnessFilter;
	private GPUImageFilter hueFilter;
	private GPUImageFilter saturationFilter;
	private TwoWaysSeekBar edit_adjust_seekbar;
	private LinearLayout edit_adjust_layout;
	private Button btn_editphoto_back, btn_edit_share, btn_edit_save;
	private ShareUtils shareUtils = null;
	private GPUImageView gpuImage;
	private Bitmap shareBitmap;
	private Bitmap bitmap;
	private static Bitmap testbitmap = null;
	private ListView editlist, edit_adjust_list, edit_filter_list;
	private Button btn_edit_adjust_back, btn_edit_adjust_ok, btn_edit_filter_back, btn_edit_filter_ok;
	private LinearLayout child_first_layout, save_share_layout;
	private RelativeLayout child_adjust_layout, child_filter_layout;
	EditPhotoAdapter editAdapter, editAdjustAdapter, editFilterAdapter;
	private TextView edit_adjust_text;
	/**
	 * Filter currently set on the view; it stays null until the first switchFilterTo call, which
	 * makes that first call always install its argument.
	 */
	private GPUImageFilter mFilter;
	/**
	 * Built for mFilter inside switchFilterTo, so it always targets the filter on screen; the seek
	 * bar feeds it values from 0 to 100.
	 */
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	private GPUImageFilter contrastFilter;
	
	/**
	 * Gates the seek bar listener: it turns true when an adjust item is picked, which is also when
	 * an adjustable filter and its adjuster get installed.
	 */
	private boolean isAdjust = false;
	/**
	 * Position highlighted by whichever list redraws next; -1 matches no row, so setting it clears
	 * the highlight.
	 */
	private int curPosition = -1;
	/**
	 * Each name array pairs by index with the icon array after it, and the adapter reads both with
	 * the same position, so an icon array must be at least as long as its names.
	 */
	private String[] editName = new String[] {
			"复原", "调整", "滤镜","一键美化"
	};
	private int[] editIcno = new int[] {
			R.drawable.edit_icno_back, R.drawable.edit_icno_adjust, R.drawable.edit_icno_filter, R.drawable.edit_icno_beautify
	};

	private String[] adjustName = new String[] {
			"亮度", "对比度", "饱和度", "偏色"
	};
	private int[] adjustIcno = new int[] {
			R.drawable.edit_adjust_brightness, R.drawable.edit_adjust_contrast, R.drawable.edit_adjust_saturation, R.drawable.edit_adjust_partialcolor
	};
	
	private String[] filterName = new String[] {
			"单色", "色调", "黑白", "褪色", "铬黄", "冲印", "岁月", "怀旧"
	};
	private int[] filterIcno = new int[] {
			R.drawable.edit_image_filter, R.drawable.edit_image_filter, R.drawable.edit_image_filter, R.drawable.edit_image_filter, R.drawable.edit_image_filter, R.drawable.edit_image_filter, R.drawable.edit_image_filter, R.drawable.edit_image_filter, R.drawable.edit_image_filter
	};

	private SharePopupWindow sharePopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义图片的标题栏相关设置，使其全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_edit_photo);
		// init looks up gpuImage and the three lists, so it has to run before setImage and
		// setAdapter below use them.
		init();
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		// Created only after ShareSDK.initSDK, the order the share helper is given here.
		shareUtils = new ShareUtils(this);// 实例化分享类
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.test_camera_image);
		testbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.test_camera_image2);
		// This decoded resource is the source image that every filter renders on until an OK
		// button replaces it.
		gpuImage.setImage(bitmap);
		
		//美化左侧滚动条
		editAdapter = new EditPhotoAdapter(this,0);
		// Mode 0 shows the edit items, 1 the adjust items and 2 the filter items; single-choice
		// mode lets one row be checked at a time.
		editlist.setAdapter(editAdapter);
		editlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		//调整滚动条
		editAdjustAdapter = new EditPhotoAdapter(this,1);
		edit_adjust_list.setAdapter(editAdjustAdapter);
		edit_adjust_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		//滤镜滚动条
		editFilterAdapter = new EditPhotoAdapter(this,2);
		edit_filter_list.setAdapter(editFilterAdapter);
		edit_filter_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// 实例化SharePopupWindow
		sharePopWindow = new SharePopupWindow(this, itemsOnclick);
	}

	private void init() {
		gpuImage = (GPUImageView) findViewById(R.id.gpuimage);
		btn_editphoto_back = (Button) findViewById(R.id.btn_editphoto_back);
		editlist = (ListView) findViewById(R.id.editlist);
		btn_edit_share = (Button) findViewById(R.id.btn_edit_share);
		btn_edit_save = (Button) findViewById(R.id.btn_edit_save);
		btn_edit_adjust_back = (Button) findViewById(R.id.btn_edit_adjust_back);
		btn_edit_adjust_ok = (Button) findViewById(R.id.btn_edit_adjust_ok);
		edit_adjust_list = (ListView) findViewById(R.id.edit_adjust_list);
		child_adjust_layout = (RelativeLayout) findViewById(R.id.child_adjust_layout);
		child_first_layout = (LinearLayout) findViewById(R.id.child_first_layout);
		save_share_layout = (LinearLayout) findViewById(R.id.save_share_layout);
		btn_edit_filter_back = (Button) findViewById(R.id.btn_edit_filter_back);
		btn_edit_filter_ok = (Button) findViewById(R.id.btn_edit_filter_ok);
		edit_filter_list = (ListView) findViewById(R.id.edit_filter_list);
		child_filter_layout = (RelativeLayout) findViewById(R.id.child_filter_layout);
		edit_adjust_text = (TextView) findViewById(R.id.edit_adjust_text);
		edit_adjust_seekbar = (TwoWaysSeekBar) findViewById(R.id.edit_adjust_seekbar);
		edit_adjust_layout = (LinearLayout)findViewById(R.id.edit_adjust_layout);
		
		btn_editphoto_back.setOnClickListener(this);
		editlist.setOnItemClickListener(this);
		btn_edit_save.setOnClickListener(this);
		btn_edit_share.setOnClickListener(this);
		btn_edit_adjust_back.setOnClickListener(this);
		btn_edit_adjust_ok.setOnClickListener(this);
		edit_adjust_list.setOnItemClickListener(adjustItemClick);
		btn_edit_filter_back.setOnClickListener(this);
		btn_edit_filter_ok.setOnClickListener(this);
		edit_filter_list.setOnItemClickListener(filterItemClick);
		// The adjust and filter lists get their own listeners, while the main list and all buttons
		// route to this activity's onItemClick and onClick.
		edit_adjust_seekbar.setOnSeekBarChangeListener(mSeekBarChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_editphoto_back:
			finish();
			break;
		case R.id.btn_edit_adjust_back:
			// Reset so that no row of the list stays highlighted when the panel reopens.
			curPosition = -1 ;
			child_adjust_layout.setVisibility(View.GONE);
			child_first_layout.setVisibility(View.VISIBLE);
			save_share_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_edit_filter_back:
			curPosition = -1;
			child_filter_layout.setVisibility(View.GONE);
			child_first_layout.setVisibility(View.VISIBLE);
			save_share_layout.setVisibility(View.VISIBLE);
			// Opening the filter panel hid the label and seek bar, so leaving it has to show them
			// again for the adjust panel.
			edit_adjust_text.setVisibility(View.VISIBLE);
			edit_adjust_seekbar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_edit_adjust_ok:
		case R.id.btn_edit_filter_ok:		//滤镜确认按钮点击事件
			try {
				// Bakes the filtered result into a plain bitmap and makes it the new source image,
				// then puts a plain filter on the view, so the effect is not applied twice and the
				// next one applies on top of it. If capture is interrupted, the image stays as it
				// was and the panels still close.
				Bitmap filterOk = gpuImage.capture();
				mGPUImage = gpuImage.getGPUImage();
				mGPUImage.deleteImage();
				gpuImage.setImage(filterOk);
				// switchFilterTo swaps only on a class change, so if a plain GPUImageFilter is
				// already set it is kept as it is.
				switchFilterTo(new GPUImageFilter());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Both panels are hidden whichever OK button was pressed, since the two buttons share
			// this case.
			child_adjust_layout.setVisibility(View.GONE);
			child_filter_layout.setVisibility(View.GONE);
			child_first_layout.setVisibility(View.VISIBLE);
			save_share_layout.setVisibility(View.VISIBLE);
			edit_adjust_text.setVisibility(View.VISIBLE);
			edit_adjust_seekbar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_edit_save:// 保存图片
			// The name is the current time in milliseconds plus ".jpg"; passing this as the
			// listener makes the library call onPictureSaved when the file is written.
			String pictureName = System.currentTimeMillis() + ".jpg";
			gpuImage.saveToPictures("看路", pictureName,this);
			break;
		case R.id.btn_edit_share:// 分享图片
			// 显示窗口
			sharePopWindow.showAtLocation((View) findViewById(R.id.edit_photo_framelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 and 3 only move the highlight; 1 and 2 open a panel and reset curPosition to
		// -1, so the main list shows no highlight when it next redraws.
		curPosition = position;
		editAdapter.notifyDataSetChanged();
		switch(position){
			case 1:
				curPosition = -1 ;
				child_first_layout.setVisibility(View.GONE);
				save_share_layout.setVisibility(View.GONE);
				child_adjust_layout.setVisibility(View.VISIBLE);
				break;
			case 2:
				curPosition = -1;
				child_first_layout.setVisibility(View.GONE);
				save_share_layout.setVisibility(View.GONE);
				edit_adjust_text.setVisibility(View.GONE);
				edit_adjust_seekbar.setVisibility(View.GONE);
				child_filter_layout.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * 滤镜列表监听事件
	 */
	private OnItemClickListener filterItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 to 7 each pick one FilterType, for example position 2 gives GRAYSCALE;
			// requestRender redraws the view with the new filter.
			curPosition = position;
			editFilterAdapter.notifyDataSetChanged();
			switch (position) {
			case 0:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.MONOCHROME));
				gpuImage.requestRender();
				break;
			case 1:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.POSTERIZE));
				gpuImage.requestRender();
				break;
			case 2:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.GRAYSCALE));
				gpuImage.requestRender();
				break;
			case 3:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.TONE_CURVE));
				gpuImage.requestRender();
				break;
			case 4:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.HAZE));
				gpuImage.requestRender();
				break;
			case 5:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.SHARPEN));
				gpuImage.requestRender();
				break;
			case 6:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.VIGNETTE));
				gpuImage.requestRender();
				break;
			case 7:
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.SEPIA));
				gpuImage.requestRender();
				break;
			default:
				break;
			}

		}
	};
	
	  /**
	   * Installs a filter only when none is set yet or the new one is of a different class,
	   * rebuilding the adjuster each time. For example, picking brightness twice keeps the first
	   * instance and its adjuster, while picking contrast replaces both. A null argument is
	   * ignored once a filter is set.
	   */
	  private void switchFilterTo(final GPUImageFilter filter) {
	        if (mFilter == null
	                || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
	            mFilter = filter;
	            gpuImage.setFilter(mFilter);
	            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
	        }
	    }
	/**
	 * seekbar监听事件
	 */
	private TwoWaysSeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new TwoWaysSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(TwoWaysSeekBar seekBar, double progress) {
			if (isAdjust) {
				// Maps the bar's progress to a 0 to 100 percentage: -100 gives 0, 0 gives 50, and
				// 100 gives 100; 33 gives 66.5, which the cast below cuts to 66.
				double percentage =  progress <= 0 ? ((progress+ 100)/200)*100 :((progress + 100)/200)*100;
				mFilterAdjuster.adjust((int) percentage);
				// The adjuster only changes filter parameters; the view does not redraw until this
				// render request.
				gpuImage.requestRender();
			}
		}

		@Override
		public void onProgressBefore() {
		}

		@Override
		public void onProgressAfter() {
		}
	};
	
    @Override 
    public void onPictureSaved(Uri uri) {//保存图片到相册后提示
        Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
    }
    
	/**
	 * 调整项列表监听事件
	 */
	private OnItemClickListener adjustItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each adjust item sets the label, puts the seek bar back to 0, which the progress
			// formula maps to the 50 midpoint, then installs the matching filter.
			curPosition = position;
			editAdjustAdapter.notifyDataSetChanged();
			switch (position) {
			case 0:
				edit_adjust_text.setText("亮度");
				isAdjust = true;
				edit_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.BRIGHTNESS));
				break;
			case 1:
				edit_adjust_text.setText("对比度");
				isAdjust = true;
				edit_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.CONTRAST));
				break;
			case 2:
				edit_adjust_text.setText("饱和度");
				isAdjust = true;
				edit_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.SATURATION));
				break;
			case 3:
				edit_adjust_text.setText("偏色");
				isAdjust = true;
				edit_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(EditPhotoActivity.this, FilterType.HUE));
				break;
			}
		}
	};

	// implement the interface to be notified when each button is clicked.
	private OnClickListener itemsOnclick = new OnClickListener() {
		public void onClick(View v) {
			// Every share button first captures and saves the picture, then dispatches on the
			// button id; an unmatched id still writes the file.
			sharePopWindow.dismiss();// 点击后，popWindow消失
			// 将图片存储到本地
			File file = new File(Environment.getExternalStorageDirectory() + "/dfss/filter/");
			if (!file.exists()) {
				file.mkdirs();
			}
			try {
				// capture reads the frame as rendered with the current filter, not the untouched
				// source bitmap.
				shareBitmap = gpuImage.capture();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The file name comes from shareUtils.getDate and is placed in the same folder created
			// above.
			String filename = shareUtils.getDate();
			filename = Environment.getExternalStorageDirectory() + "/dfss/filter/" + filename;
			File files = new File(filename);
			shareUtils.savePhoto(shareBitmap, files);

			switch (v.getId()) {
			case R.id.btn_edit_xinlang:
				shareUtils.shareToSina(files);
				break;
			case R.id.btn_edit_qq:
				shareUtils.shareToQQ(files);
				break;
			case R.id.btn_edit_weixin:
				shareUtils.shareToWeChat(files);
				break;
			case R.id.btn_edit_friends:
				shareUtils.shareToFriends(files);
				break;
			case R.id.btn_edit_qzone:
				shareUtils.shareToQzone(files);
				break;
			default:
				break;
			}
		}
	};
	
    @Override
    protected void onResume() {
        super.onResume();
        // GPUImageView wraps a GL surface, so the activity's resume and pause must be forwarded to
        // it to keep rendering running.
        gpuImage.onResume();
        // JPush asks for these resume and pause hooks to track the activity's lifecycle.
        JPushInterface.onResume(this);  
    }

    @Override
    protected void onPause() {
        super.onPause();
        gpuImage.onPause();
        JPushInterface.onPause(this);  
    }
	/**
	 * One adapter class for three lists; type picks the name and icon arrays, and every mode
	 * highlights the row equal to curPosition.
	 */
	private class EditPhotoAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private  int type;
		public EditPhotoAdapter(Context context,int mode) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			type = mode;
		}
		@Override
		public int getCount() {	
			// Type 0, 1 or 2 returns the length of its name array; any other type shows an empty
			// list.
			return (type == 0)?editName.length:((type == 1)?adjustName.length:((type == 2)?filterName.length:0));
		}
		@Override
		public Object getItem(int position) {
			return (type == 0)?editName[position]:((type == 1)?adjustName[position]:((type == 2)?filterName[position]:null));
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(type == 0){
				// A fresh row is inflated on every call, so a background set on an earlier
				// highlighted row never carries over to a different position.
				convertView = inflater.inflate(R.layout.edit_photo_item, null, false);
				ImageView edit_img = (ImageView)convertView.findViewById(R.id.edit_list_icno);
				TextView edit_text = (TextView) convertView.findViewById(R.id.edit_list_text);
				edit_img.setImageResource(editIcno[position]);
				edit_text.setText(editName[position]);
				if (position == curPosition) {
					// Marks the selected row with a dark background; unselected rows keep the
					// layout's default.
					convertView.setBackgroundColor(Color.parseColor("#191C1D"));
				}
			}
			if(type == 1){
				convertView = inflater.inflate(R.layout.edit_photo_item, null, false);
				ImageView edit_img = (ImageView)convertView.findViewById(R.id.edit_list_icno);
				TextView edit_text = (TextView) convertView.findViewById(R.id.edit_list_text);
				edit_img.setImageResource(adjustIcno[position]);
				edit_text.setText(adjustName[position]);
				if (position == curPosition) {
					convertView.setBackgroundColor(Color.parseColor("#191C1D"));
				}
			}
			if(type == 2){
				// The filter list uses its own item layout, so its views are looked up with
				// different ids.
				convertView = inflater.inflate(R.layout.edit_filter_item, null, false);
				ImageView edit_img = (ImageView)convertView.findViewById(R.id.item_filter_image);
				TextView edit_text = (TextView) convertView.findViewById(R.id.item_filter_text);
				edit_img.setImageResource(filterIcno[position]);
				edit_text.setText(filterName[position]);
				if (position == curPosition) {
					convertView.setBackgroundColor(Color.parseColor("#191C1D"));
				}
			}
			return convertView;
		}

	}
}
