/*
 * Runs a full-screen photo editor that loads an image path from the launching Intent into a
 * GPUImageView and previews GPU filters on it through three list panels: home, adjustment and
 * filter. Each panel choice calls switchFilterTo to swap the live filter. The seek bar drives the
 * shared FilterAdjuster. Confirming a panel captures the rendered result and sets it as the new
 * base image, so edits stack. curPosition is shared by all three adapters to highlight the clicked
 * row. The bottom buttons save the rendered image to the gallery or write it to external storage
 * and open SharePictureActivity.
 */
package com.velmelio.dfss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import cn.sharesdk.framework.ShareSDK;

import com.velmelio.dfss.utils.GPUImageFilterTools;
import com.velmelio.dfss.utils.GPUImageFilterTools.FilterType;
import com.velmelio.dfss.utils.ShareUtils;
import com.velmelio.dfss.view.SharePopupWindow;
import com.velmelio.dfss.view.TwoWaysSeekBar;
import com.velmelio.dfss.view.TwoWaysSeekBar.OnSeekBarChangeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageView.OnPictureSavedListener;

public class ImageFilterActivity extends Activity implements OnClickListener, OnPictureSavedListener {
	
	private GPUImageView myGpuimage;
	private TextView filter_adjust_text;
	private TwoWaysSeekBar filter_adjust_seekbar;

	private Bitmap sourceBitmap;
	/**
	 * Snapshot of the rendered image taken when the adjustment panel opens; the adjustment back
	 * button puts it back so any adjustment is discarded.
	 */
	private Bitmap adjustOldBitmap;//调节时保存前一张图片
	/**
	 * Second, independent decode of the same file as sourceBitmap, used by the restore action to
	 * return to the unedited picture.
	 */
	private Bitmap reBitmap;

	/**
	 * Scratch holder for the latest capture; each capture replaces it before it is set back into
	 * the view.
	 */
	private Bitmap bitmap;
	private GPUImage mGPUImage;
	private GPUImageFilter mFilter;
	/**
	 * Built by switchFilterTo for the current filter; the seek bar and the restore action call
	 * adjust on it, so it is null until a filter has first been switched in.
	 */
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

	/**
	 * Gates the seek bar listener: progress changes do nothing until an adjustment row has been
	 * chosen, which sets this to true.
	 */
	private boolean isAdjust = false;
	private boolean isCameraConnect;

	private ListView filter_homelist;
	private ListView filter_adjust_list;
	private ListView filter_list;

	private LinearLayout filter_first_layout;
	private LinearLayout filter_bottom_layout;
	private LinearLayout filter_adjust_layout;
	private RelativeLayout filter_second_layout;
	private RelativeLayout filter_third_layout;
	
	EditPhotoAdapter homeAdapter;
	EditPhotoAdapter adjustAdapter;
	EditPhotoAdapter filterAdapter;
	
	private Button btn_filterpic_back;
	private Button btn_filter_adjust_back;
	private Button btn_filter_adjust_ok;
	private Button btn_filterlist_back;
	private Button btn_filterlist_ok;
	private Button btn_filter_save;
	private Button btn_filter_share;
	
	private File shareImagePath;//分享图片的文件路径
	private SharePopupWindow sharePopWindow;
	private Bitmap shareBitmap;
	private ShareUtils shareUtils = null;
	
	/**
	 * Positions match the cases in homeItemClick: 0 restores, 1 opens the adjustment panel and 2
	 * opens the filter panel; position 3 has no case, so clicking it only moves the highlight.
	 */
	private String[] editName={"复原","调整","滤镜","一键美化"};
	private int[] editIcno={R.drawable.edit_icno_back,R.drawable.edit_icno_adjust,
			R.drawable.edit_icno_filter,R.drawable.edit_icno_beautify};
	/**
	 * Positions 0 to 3 map in adjustItemClick to the BRIGHTNESS, CONTRAST, SATURATION and
	 * WHITE_BALANCE filter types.
	 */
	private String[] adjustName={"亮度","对比度","饱和度","偏色"};
	private int[] adjustIcno={R.drawable.edit_adjust_brightness,R.drawable.edit_adjust_contrast,
			R.drawable.edit_adjust_saturation,R.drawable.edit_adjust_partialcolor};
	/**
	 * Positions 0 to 7 map in filterItemClick, in order, to GAUSSIAN_BLUR, POSTERIZE, GRAYSCALE,
	 * LEVELS_FILTER_MIN, MONOCHROME, SHARPEN, VIGNETTE and SEPIA.
	 */
	private String[] filterName={"模糊","色调","黑白","明亮","铜黄","冲印","岁月","怀旧"};
	private int[] filterIcno={R.drawable.edit_image_filter,R.drawable.edit_image_filter,
		R.drawable.edit_image_filter,R.drawable.edit_image_filter,R.drawable.edit_image_filter,
		R.drawable.edit_image_filter,R.drawable.edit_image_filter,R.drawable.edit_image_filter,
		R.drawable.edit_image_filter};
	
	/**
	 * Row to highlight in whichever list redraws next; -1 means no row is highlighted, and every
	 * panel switch resets it to that.
	 */
	private int curPosition = -1;
	
	/**
	 * Views must be bound by init before the image is set and adapters attached. If the
	 * "imagePath" extra cannot be decoded, BitmapFactory returns null for both bitmaps.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_filter);
		
		init();
		
		ShareSDK.initSDK(this);
		shareUtils = new ShareUtils(ImageFilterActivity.this);
		
		Intent intent = getIntent();
		String path = intent.getStringExtra("imagePath");
		
		sourceBitmap = BitmapFactory.decodeFile(path);
		reBitmap =BitmapFactory.decodeFile(path);
		myGpuimage.setImage(sourceBitmap);
		
		homeAdapter = new EditPhotoAdapter(this,0);//设置adapter
		filter_homelist.setAdapter(homeAdapter);
		filter_homelist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adjustAdapter = new EditPhotoAdapter(this,1);//设置adapter
		filter_adjust_list.setAdapter(adjustAdapter);
		filter_adjust_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		filterAdapter = new EditPhotoAdapter(this,2);//设置adapter
		filter_list.setAdapter(filterAdapter);
		filter_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		//在activity加载完后创建popupwindow
		sharePopWindow = new SharePopupWindow(ImageFilterActivity.this,itemsOnclick);
	}
	
	/**
	 * Looks up every view and routes all seven buttons to this activity's onClick and each list to
	 * its own item listener.
	 */
	private void init(){
		myGpuimage = (GPUImageView)findViewById(R.id.my_gpuimage);
		
		filter_adjust_text = (TextView)findViewById(R.id.filter_adjust_text);
		filter_adjust_seekbar = (TwoWaysSeekBar)findViewById(R.id.filter_adjust_seekbar);

		filter_adjust_layout = (LinearLayout)findViewById(R.id.filter_adjust_layout);
		filter_first_layout = (LinearLayout)findViewById(R.id.filter_first_layout);
		filter_second_layout = (RelativeLayout)findViewById(R.id.filter_second_layout);
		filter_third_layout = (RelativeLayout)findViewById(R.id.filter_third_layout);
		filter_bottom_layout = (LinearLayout)findViewById(R.id.filter_bottom_layout);

		filter_homelist = (ListView)findViewById(R.id.filter_homelist);
		filter_adjust_list = (ListView)findViewById(R.id.filter_adjust_list);
		filter_list = (ListView)findViewById(R.id.filter_list);


		btn_filterpic_back = (Button)findViewById(R.id.btn_filterpic_back);
		btn_filter_adjust_back =(Button)findViewById(R.id.btn_filter_adjust_back);
		btn_filter_adjust_ok =(Button)findViewById(R.id.btn_filter_adjust_ok);
		
		btn_filterlist_back =(Button)findViewById(R.id.btn_filterlist_back);
		btn_filterlist_ok =(Button)findViewById(R.id.btn_filterlist_ok);
		
		btn_filter_save =(Button)findViewById(R.id.btn_filter_save);
		btn_filter_share =(Button)findViewById(R.id.btn_filter_share);

		filter_adjust_seekbar.setOnSeekBarChangeListener(mSeekBarChangeListener);
		
		btn_filterpic_back.setOnClickListener(this);
		btn_filter_adjust_back.setOnClickListener(this);
		btn_filter_adjust_ok.setOnClickListener(this);
		btn_filterlist_back.setOnClickListener(this);
		btn_filterlist_ok.setOnClickListener(this);
		btn_filter_save.setOnClickListener(this);
		btn_filter_share.setOnClickListener(this);
		
		filter_homelist.setOnItemClickListener(homeItemClick);
		filter_adjust_list.setOnItemClickListener(adjustItemClick);
		filter_list.setOnItemClickListener(filterItemClick);
		
	}

	/**
	 * Handles the home list; a click first records the position and redraws the list so that row
	 * is highlighted.
	 */
	private OnItemClickListener homeItemClick = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			curPosition = position;
			homeAdapter.notifyDataSetChanged();
			switch (position) {
			case 0:
				//复原
				mGPUImage = myGpuimage.getGPUImage();
				// Clears the current image before the pristine reBitmap is set, then installs the
				// pixelation filter and adjusts it to 0. If pixelation is already the active
				// filter, switchFilterTo keeps the existing filter and adjuster, and adjust(0)
				// acts on them.
				mGPUImage.deleteImage();
				myGpuimage.setImage(reBitmap);
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.PIXELATION));
				mFilterAdjuster.adjust(0);
				myGpuimage.requestRender();
				break;
			// Hides the home panel and shows the adjustment panel with the slider hidden until an
			// adjustment is picked; curPosition is reset so the new list opens with nothing
			// highlighted.
			case 1:
				curPosition = -1;
				filter_first_layout.setVisibility(View.GONE);
				filter_bottom_layout.setVisibility(View.GONE);
				filter_second_layout.setVisibility(View.VISIBLE);
				filter_adjust_text.setVisibility(View.INVISIBLE);
				filter_adjust_seekbar.setVisibility(View.INVISIBLE);
				//调整
				//保存到Bitmap的一个对象oldbitmap中
				try {
					// Captures what is rendered now, including any filter, so the adjustment back
					// button can restore exactly this state. If the capture is interrupted, the
					// previous snapshot stays.
					adjustOldBitmap = myGpuimage.capture();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			// Swaps the home panel for the filter list; filters are previewed live and are only
			// baked in by the filter OK button.
			case 2:
				curPosition = -1;
				filter_adjust_text.setVisibility(View.INVISIBLE);
				filter_adjust_seekbar.setVisibility(View.INVISIBLE);
				filter_first_layout.setVisibility(View.GONE);
				filter_bottom_layout.setVisibility(View.GONE);
				filter_third_layout.setVisibility(View.VISIBLE);
				//滤镜
				break;
			default:
				break;
			}
		}	
	};
	//调整选项监听
	private OnItemClickListener adjustItemClick = new OnItemClickListener(){
		// Every case first bakes the current rendering into a fresh base bitmap, so a new
		// adjustment stacks on the previous one instead of replacing it. It then shows the slider
		// at 0 and switches to the matching filter type. If capture is interrupted, the try skips
		// setImage and the base image is left as it was.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			curPosition = position;
			adjustAdapter.notifyDataSetChanged();
			filter_adjust_text.setVisibility(View.VISIBLE);
			filter_adjust_seekbar.setVisibility(View.VISIBLE);
			switch (position) {
			case 0:
				//亮度
				try {
					bitmap = myGpuimage.capture();
					mGPUImage = myGpuimage.getGPUImage();	
					mGPUImage.deleteImage();
					myGpuimage.setImage(bitmap);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				filter_adjust_text.setText("亮度");
				// From here on, slider movement reaches the filter adjuster.
				isAdjust = true;
				// Resetting the slider before switching the filter means any progress callback
				// from this call is handled with the adjuster of the previously active filter.
				filter_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.BRIGHTNESS));
				break;
			case 1:
				//对比度
				try {
					bitmap = myGpuimage.capture();
					mGPUImage = myGpuimage.getGPUImage();
					mGPUImage.deleteImage();
					myGpuimage.setImage(bitmap);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				filter_adjust_text.setText("对比度");
				isAdjust = true;
				filter_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.CONTRAST));
				break;
			case 2:
				//饱和度
				try {
					bitmap = myGpuimage.capture();
					mGPUImage = myGpuimage.getGPUImage();
					mGPUImage.deleteImage();
					myGpuimage.setImage(bitmap);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				filter_adjust_text.setText("饱和度");
				isAdjust = true;
				filter_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.SATURATION));
				break;
			case 3:
				//偏色
				try {
					bitmap = myGpuimage.capture();
					mGPUImage = myGpuimage.getGPUImage();	
					mGPUImage.deleteImage();
					myGpuimage.setImage(bitmap);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				filter_adjust_text.setText("偏色");
				isAdjust = true;
				filter_adjust_seekbar.setProgress(0);
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.WHITE_BALANCE));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Each row replaces the live filter with its filter type and re-renders; nothing is captured,
	 * so picking another row swaps the effect rather than stacking it. Clicking the row of the
	 * type already active leaves the filter as it is because switchFilterTo compares classes.
	 */
	private OnItemClickListener filterItemClick = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			curPosition = position;
			filterAdapter.notifyDataSetChanged();
			switch (position) {
			case 0:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.GAUSSIAN_BLUR));
				myGpuimage.requestRender();
				break;
			case 1:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.POSTERIZE));
				myGpuimage.requestRender();
				break;
			case 2:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.GRAYSCALE));
				myGpuimage.requestRender();
				break;
			case 3:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.LEVELS_FILTER_MIN));
				myGpuimage.requestRender();
				break;
			case 4:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.MONOCHROME));
				myGpuimage.requestRender();
				break;
			case 5:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.SHARPEN));
				myGpuimage.requestRender();

				break;
			case 6:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.VIGNETTE));
				myGpuimage.requestRender();

				break;
			case 7:
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.SEPIA));
				myGpuimage.requestRender();


				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 主页四大功能的ListView的Adapter类，通过Type类型来使用不同的View布局
	 * 0. 主页-主页列表   1．主页-调整   2．主页-滤镜
	 */
	private class EditPhotoAdapter extends BaseAdapter{
		/**
		 * The mode value passed in picks the data arrays and layout: 0 home, 1 adjustment, 2
		 * filter. Any other value gives a count of 0 and null items.
		 */
		private LayoutInflater inflater;
		private int type;
		public EditPhotoAdapter(Context mContext,int mode){
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			type = mode;
		}
		@Override
		public int getCount() {
			 // Row count is the length of the name array for the mode, so the icon arrays need at
			 // least that many entries.
			 return type == 0?editName.length:(type == 1?adjustName.length:(type == 2?filterName.length:0));
		}

		@Override
		public Object getItem(int position) {
			return type == 0?editName[position]:(type ==1?adjustName[position]:(type == 2?filterName[position]:null));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(type == 0){
            	// A new row view is inflated on every call and convertView is overwritten, so
            	// recycled rows are not reused.
            	convertView=inflater.inflate(R.layout.edit_photo_item,null,false);
            	ImageView edit_img=(ImageView)convertView.findViewById(R.id.edit_list_icno);
            	TextView edit_text=(TextView)convertView.findViewById(R.id.edit_list_text);
            	edit_img.setImageResource(editIcno[position]);
            	edit_text.setText(editName[position]);
            	// Only the row equal to the shared curPosition gets the dark background; the
            	// others keep the layout default.
            	if(position == curPosition){
            		convertView.setBackgroundColor(Color.parseColor("#191C1D"));
            	}
            }
            if(type == 1){
            	convertView=inflater.inflate(R.layout.edit_photo_item,null,false);
            	ImageView edit_img=(ImageView)convertView.findViewById(R.id.edit_list_icno);
            	TextView edit_text=(TextView)convertView.findViewById(R.id.edit_list_text);
            	edit_img.setImageResource(adjustIcno[position]);
            	edit_text.setText(adjustName[position]);
            	if(position == curPosition){
            		convertView.setBackgroundColor(Color.parseColor("#191C1D"));
            	}

            }
            if(type == 2){
            	convertView=inflater.inflate(R.layout.edit_filter_item,null,false);
            	ImageView edit_img=(ImageView)convertView.findViewById(R.id.item_filter_image);
            	TextView edit_text=(TextView)convertView.findViewById(R.id.item_filter_text);
            	edit_img.setImageResource(filterIcno[position]);
            	edit_text.setText(filterName[position]);
            	if(position == curPosition){
            		convertView.setBackgroundColor(Color.parseColor("#191C1D"));
            	}

            }
            return convertView;
        }


	}

	/**
	 * Maps the two-way slider value onto the adjuster's 0 to 100 argument. Negative and positive
	 * values share one formula: -100 gives 0*50+25 = 25 and 100 gives 1*50+25 = 75. Zero takes the
	 * other branch and gives 100/200*100 = 50, the same value the shared formula would produce. So
	 * the slider moves the filter only within 25 to 75.
	 */
	private OnSeekBarChangeListener mSeekBarChangeListener = new OnSeekBarChangeListener() { 

		@Override 
		public void onProgressChanged(TwoWaysSeekBar seekBar, double progress) { 
			if(isAdjust){
				if (progress < 0) {
					progress = ((progress+100)/200f)*100*0.5 + 25f;
				}else if (progress > 0) {
					progress = ((progress+100)/200f)*100*0.5 + 25f;
				}
				else if (progress == 0) {
					progress = (progress+100)/200f*100;
				}
				// The double is truncated to int, so for example an intermediate value of 37.5 is
				// passed as 37.
				mFilterAdjuster.adjust((int) progress);
				myGpuimage.requestRender();
			}
		} 

		@Override
		public void onProgressBefore() { 
		} 

		@Override
		public void onProgressAfter() { 
		} 
	}; 

	/**
	 * Dispatches all seven buttons by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_filterpic_back:
			finish();
			break;
		// Cancels the adjustment: restores the snapshot taken when the panel opened and switches
		// back to pixelation. If adjustOldBitmap was never captured, null is passed to setImage.
		case R.id.btn_filter_adjust_back:
			curPosition = -1;
			filter_first_layout.setVisibility(View.VISIBLE);
			filter_bottom_layout.setVisibility(View.VISIBLE);
			filter_second_layout.setVisibility(View.GONE);
			mGPUImage = myGpuimage.getGPUImage();
			mGPUImage.deleteImage();
			myGpuimage.setImage(adjustOldBitmap);

			switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.PIXELATION));
			myGpuimage.requestRender();
			break;
		// Accepts the adjustment by capturing the rendered result and making it the new base image
		// before leaving the panel, so later edits build on it.
		case R.id.btn_filter_adjust_ok:
			curPosition = -1;
			filter_first_layout.setVisibility(View.VISIBLE);
			filter_bottom_layout.setVisibility(View.VISIBLE);
			filter_second_layout.setVisibility(View.GONE);
			
			try {
				bitmap = myGpuimage.capture();
				mGPUImage = myGpuimage.getGPUImage();	
				mGPUImage.deleteImage();
				myGpuimage.setImage(bitmap);
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.PIXELATION));
				myGpuimage.requestRender();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;

		// Leaves the filter panel without capturing, so the base image is unchanged and only the
		// live filter is replaced by pixelation.
		case R.id.btn_filterlist_back:
			curPosition = -1;
			filter_third_layout.setVisibility(View.GONE);
			filter_first_layout.setVisibility(View.VISIBLE);
			filter_adjust_seekbar.setVisibility(View.INVISIBLE);
			filter_adjust_text.setVisibility(View.INVISIBLE);
			filter_bottom_layout.setVisibility(View.VISIBLE);

			switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.PIXELATION));
			myGpuimage.requestRender();
			break;

		// Same panel change as the back button, but captures the filtered rendering first and
		// makes it the base image, so the chosen filter is kept.
		case R.id.btn_filterlist_ok:
			curPosition = -1;
			filter_third_layout.setVisibility(View.GONE);
			filter_first_layout.setVisibility(View.VISIBLE);
			filter_adjust_seekbar.setVisibility(View.INVISIBLE);
			filter_adjust_text.setVisibility(View.INVISIBLE);
			filter_bottom_layout.setVisibility(View.VISIBLE);
			
			try {
				bitmap = myGpuimage.capture();
				mGPUImage = myGpuimage.getGPUImage();	
				mGPUImage.deleteImage();
				myGpuimage.setImage(bitmap);
				switchFilterTo(GPUImageFilterTools.createFilterForType(ImageFilterActivity.this, FilterType.PIXELATION));
				myGpuimage.requestRender();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;

		case R.id.btn_filter_save:
			// The file name is the current time in this pattern plus ".jpg", so two saves within
			// the same second get the same name.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");  
			String pictureName=df.format(new Date())+".jpg";
			// Writes to a gallery folder named by the first argument; this activity is the
			// listener, so onPictureSaved shows the toast when the write finishes.
			myGpuimage.saveToPictures("看路", pictureName, this);
			break;

		// Creates the share folder under the external storage Pictures directory if needed, then
		// writes the current rendering there under a time-based name from ShareUtils.getDate and
		// keeps that file in shareImagePath.
		case R.id.btn_filter_share:
			//将当前图片保存到看路文件夹下，供分享使用
			File file = new File(Environment.getExternalStorageDirectory()+"/Pictures/看路/");
			if (!file.exists()) {
				file.mkdirs();
			}

			try {
				// If the capture is interrupted, shareBitmap keeps its previous value, which is
				// null on the first share.
				shareBitmap=myGpuimage.capture();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}//获得GpuImage中的Bitmap
			String filename=shareUtils.getDate();//获取当前系统时间作为分享图片的文件名
			filename=Environment.getExternalStorageDirectory() + "/Pictures/看路/"+filename;
			shareImagePath = new File(filename);//创建分享图片
			shareUtils.savePhoto(shareBitmap, shareImagePath);//保存分享图片到手机
			
			// The toast warns that the device is disconnected and must be reconnected after
			// sharing; it is shown before the share activity starts.
			Toast.makeText(ImageFilterActivity.this, "设备断开，分享后请重新连接", Toast.LENGTH_LONG).show();	
			//创建意图实现activity跳转
			Intent intent=new Intent();
			// SharePictureActivity receives only this flag and not the file path.
			intent.putExtra("shareFlag", 1);
			intent.setClass(ImageFilterActivity.this, SharePictureActivity.class);
			startActivity(intent);
			break;
		
		
		default:
			break;
		}

	}

	/**
	 * Replaces the live filter and builds a new adjuster only when no filter is set yet or the new
	 * filter is of a different class. A null filter, or one of the class already active, leaves
	 * both unchanged. Example: switching BRIGHTNESS to CONTRAST swaps them, while BRIGHTNESS to
	 * BRIGHTNESS keeps the existing instance and its adjuster.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
			mFilter = filter;
			myGpuimage.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
		}
	}


	/**
	 * Callback from saveToPictures; the returned uri is not used.
	 */
	@Override
	public void onPictureSaved(final Uri uri) {
		Toast.makeText(this, "已保存到相册", Toast.LENGTH_SHORT).show();
	}
	
	//分享弹出框的按钮监听
	private OnClickListener itemsOnclick=new OnClickListener(){
		// Handles the share popup: it closes the popup, disconnects the camera if LocationService
		// reports it connected, then hands shareImagePath to the share method for the clicked
		// button. The path is whatever the share button last wrote, and null if that button has
		// not run.
		@Override
		public void onClick(View v) {
			sharePopWindow.dismiss();
			if (LocationService.getInstance().getCameraConnected()) {
				shareUtils.disconnectCamera(ImageFilterActivity.this);
			}
			switch (v.getId()) {
			case R.id.btn_edit_xinlang:
				shareUtils.shareToSina(shareImagePath);
				break;
			case R.id.btn_edit_qq:
				shareUtils.shareToQQ(shareImagePath);
				break;
			case R.id.btn_edit_weixin:
				shareUtils.shareToWeChat(shareImagePath);
				break;
			case R.id.btn_edit_friends:
				shareUtils.shareToFriends(shareImagePath);
				break;
			case R.id.btn_edit_qzone:
				shareUtils.shareToQzone(shareImagePath);
				break;

			default:
				break;

			}

		}
	};
}
