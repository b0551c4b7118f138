/*
 * Lists the recordings stored on the dash camera, plays one when its row is tapped, and deletes
 * the ticked ones on the camera. getRecordsFromCamera asks CameraConnection for the file list, and
 * its callback runs getRecordsFromResponse. That fills two index-aligned lists, mRecordList with
 * file names and videoList with row display data plus a tick flag, then posts what=1 to handler,
 * which builds HistoryVideoAdapter. The select button switches rows between an icon and a
 * checkbox. Delete confirms through showdialog, sends the ticked names from a background thread
 * and passes the result to delHandler, which removes the same rows from both lists so positions
 * stay aligned.
 */
package com.velmelio.dfss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 保存的行驶记录
 */
@SuppressLint("SimpleDateFormat")
public class SaveRecordActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	
	private LinearLayout vh_back;
	private ListView video_list;
	private TextView video_remind;
	
	private ProgressBar video_progress;
	
	private Button btn_videoSelect;
	private Button btn_deleteVideo;
	private CheckBox allcheck;
	
	private RelativeLayout layout_allselect;
	/**
	 * One map per recording with key "history" holding the file name without ".mkv"; only names
	 * that parsed as a date are added, so it stays index-aligned with videoList and a row position
	 * maps to the same file in both.
	 */
	private List<Map<String, String>> mRecordList=  null;
	/**
	 * Pieces of the latest file-list response split on the extension, before date filtering; only
	 * getRecordsFromResponse reads it.
	 */
	private String[] videoname;
	/**
	 * Row display data, one DataItem per map in mRecordList at the same index; each item's flag
	 * records whether that row is ticked for deletion.
	 */
	private  List<DataItem> videoList=null;
	/**
	 * Receives what=1 from the camera callback once both lists are rebuilt, and swaps the progress
	 * bar for either the list or the reminder text.
	 */
	private Handler handler=null;
	
	/**
	 * Camera link state, read once in onCreate; when false the list area is replaced by the
	 * connect-first prompt.
	 */
	private boolean isconnect=false;
	
	/**
	 * True while the select button offers selection, false while checkboxes are shown and the
	 * button offers cancel.
	 */
	private boolean isSelect=true;
	
	/**
	 * Created only when at least one recording parsed, otherwise it stays null, which the select
	 * button checks.
	 */
	HistoryVideoAdapter adapter=null;
	
	/**
	 * Row indexes marked for deletion, filled when the delete is confirmed and cleared once the
	 * camera has answered.
	 */
	private List<Integer> delIndexes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_save_record);
		vh_back = (LinearLayout)findViewById(R.id.vh_back);
		video_list = (ListView)findViewById(R.id.video_list);
		video_remind = (TextView)findViewById(R.id.video_remind);
		btn_videoSelect = (Button)findViewById(R.id.btn_videoSelect);
		btn_deleteVideo = (Button)findViewById(R.id.btn_deleteVideo);
		allcheck = (CheckBox)findViewById(R.id.allcheck);
		layout_allselect = (RelativeLayout)findViewById(R.id.layout_allselect);
		video_progress = (ProgressBar)findViewById(R.id.video_progress);
		
		vh_back.setOnClickListener(this);
		btn_videoSelect.setOnClickListener(this);
		btn_deleteVideo.setOnClickListener(this);
		allcheck.setOnCheckedChangeListener(this);
		video_list.setOnItemClickListener(this);
		// Results of this request reach the screen only through handler, once the camera answers.
		getRecordsFromCamera();
		
		delIndexes=new ArrayList<Integer>();
		
		isconnect=LocationService.getInstance().getCameraConnected();
		// No request was sent without a connection, so the spinner and select button are hidden
		// and the prompt replaces the list.
		if(!isconnect){
			video_list.setVisibility(View.GONE);
			video_remind.setVisibility(View.VISIBLE);
			video_progress.setVisibility(View.GONE);
			btn_videoSelect.setVisibility(View.GONE);
			video_remind.setText("查看行驶记录请先连接设备");
		}
		
		
		
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					// No name parsed as a date, e.g. for an empty response, so there are no recordings.
					if(mRecordList.isEmpty()){
						video_list.setVisibility(View.GONE);
						video_remind.setVisibility(View.VISIBLE);
						video_progress.setVisibility(View.GONE);
						btn_videoSelect.setVisibility(View.GONE);
					}else{
						video_list.setVisibility(View.VISIBLE);
						video_remind.setVisibility(View.GONE);
							
						// The adapter keeps this videoList reference, so later flag changes and
						// deletions on it show after notifyDataSetChanged.
						adapter = new  HistoryVideoAdapter(SaveRecordActivity.this, videoList);
						video_progress.setVisibility(View.GONE);
						video_list.setAdapter(adapter);
					}			
				}
			}
		};
		
		
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes mRecordList directly, relying on its alignment with videoList;
		// the file name without extension goes to HistoryVideoActivity as the URL extra.
		String url=mRecordList.get(position).get("history");
		Intent intent=new Intent();
		intent.setClass(this, HistoryVideoActivity.class);
		intent.putExtra("URL", url);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vh_back:
			this.finish();
			break;
		case R.id.btn_videoSelect:
			// adapter is null until the file list has loaded.
			if (adapter == null) {
				break;
			}
			if (isSelect) {
				btn_videoSelect.setText("取消");
				layout_allselect.setVisibility(View.VISIBLE);
				isSelect=false;
				// EDIT_STATUS switches every row to show a checkbox instead of the video icon;
				// UNEDIT_STATUS switches back.
				adapter.setDelPosition(HistoryVideoAdapter.EDIT_STATUS);
				adapter.notifyDataSetChanged();
				
			}else{
				
				btn_videoSelect.setText("选择");
				layout_allselect.setVisibility(View.GONE);
				isSelect=true;
				adapter.setDelPosition(HistoryVideoAdapter.UNEDIT_STATUS);
				adapter.notifyDataSetChanged();
				
			
			}
			break;
		case R.id.btn_deleteVideo:
			//删除视频
			boolean ischecked=false;
			// One ticked row is enough to ask for confirmation; with none, a reminder dialog is
			// shown instead.
			for (int i = 0; i < videoList.size(); i++) {
				if (videoList.get(i).getFlag()) {
					ischecked=true;
					break;
				}
				
			}
			
			if(ischecked){
				showdialog(SaveRecordActivity.this, "确定要删除选中视频吗");
			}else{
				
				AppUtils.remindDialog(SaveRecordActivity.this, "请先选择要删除的文件");
			}
			break;
		
		default:
			break;
		}
		
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			allcheck.setText("取消全选");
			// Select-all writes every row's flag, and the redraw below pushes the new flags into
			// the visible checkboxes.
			for (int i = 0; i < videoList.size(); i++) {
				videoList.get(i).setFlag(true);
				
			}
		}
		else {
			allcheck.setText("全选");
			for (int i = 0; i < videoList.size(); i++) {
				videoList.get(i).setFlag(false);
				
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Draws one row per DataItem with time, date and elapsed text, plus either a video icon or a
	 * checkbox. delPosition holds a display mode, UNEDIT_STATUS or EDIT_STATUS, rather than a row
	 * position.
	 */
	class HistoryVideoAdapter extends BaseAdapter{
		LayoutInflater inflater;
		private Context context;
		private List<DataItem> list;
		private static final int UNEDIT_STATUS=0;//初始状态
		private static final int EDIT_STATUS=1;  //编辑状态
		private int delPosition=0;
		
		public void setDelPosition(int delPosition){
			this.delPosition=delPosition;
		}
		
		public HistoryVideoAdapter(Context context,List<DataItem> list){
			this.context=context;
			this.list=list;
			inflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null list reports zero rows instead of failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos=position;
			ViewHolder viewHolder;
			// Rows are recycled, so the child views are looked up once and kept in a ViewHolder
			// tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView=inflater.inflate(R.layout.history_video_item, null);
				viewHolder.text_update=(TextView) convertView.findViewById(R.id.text_update);
				viewHolder.text_downleftdate=(TextView) convertView.findViewById(R.id.text_downleftdate);
				viewHolder.text_downrightdate=(TextView) convertView.findViewById(R.id.text_downrightdate);
				viewHolder.image_video=(ImageView) convertView.findViewById(R.id.image_video);
				viewHolder.video_check=(CheckBox) convertView.findViewById(R.id.video_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.text_update.setText(list.get(position).getUp());
			viewHolder.text_downleftdate.setText(list.get(position).getDownleft());
			viewHolder.text_downrightdate.setText(list.get(position).getDownright());
			
			if(delPosition==UNEDIT_STATUS){
			
				viewHolder.image_video.setVisibility(View.VISIBLE);
				viewHolder.video_check.setVisibility(View.GONE);
				viewHolder.image_video.setBackgroundResource(R.drawable.video_icno);
			}else{
				viewHolder.image_video.setVisibility(View.GONE);
				viewHolder.video_check.setVisibility(View.VISIBLE);
			}
			
			
			// The listener is rebound to this row's pos before setChecked, so on a recycled view
			// the setChecked call writes this row's own flag back to itself rather than to the row
			// the view last showed.
			viewHolder.video_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						list.get(pos).setFlag(true);
					}
					else {
						list.get(pos).setFlag(false);
					}
					
				}
			});
			
			
			viewHolder.video_check.setChecked(list.get(position).getFlag());

			return convertView;
		}
		
		final class ViewHolder {
			public TextView text_update;
			public TextView text_downleftdate;
			public TextView text_downrightdate;
			public ImageView image_video;
			public CheckBox video_check;
		}
	}
	
	
	
	/**
	 * 从记录仪中获取录像资料
	 */
	public void getRecordsFromCamera() {
		// The request is sent only when the location service reports the camera connected;
		// otherwise no response ever reaches handler.
		if (LocationService.getInstance().getCameraConnected()){
			CameraConnection mConnection = new CameraConnection(new CameraConnection.ResponseHandler() {

				@Override
				public void handleResponse(int request_code, String response) {
					// Only file-list responses are handled. The Handler carries the UI update to
					// the thread it was created on, the main thread.
					if(request_code==CameraConnection.CODE_GET_FILELIST){
						getRecordsFromResponse(response);
						Message message=new Message();
						message.what=1;
						handler.sendMessage(message);	
					}
				}

			}, getBaseContext());
			mConnection.getFilelist();
		}
	}

	
	/**
	 * 得到的字符串转换为集合
	 */
	@SuppressLint("SimpleDateFormat")
	public void getRecordsFromResponse(String string) {
		// Each occurrence of the extension ends one name, so a response A.mkvB.mkv yields the
		// pieces A and B; String.split drops trailing empty pieces.
		videoname = string.split(".mkv");
		mRecordList = new ArrayList<Map<String, String>>();
		videoList=new ArrayList<DataItem>();
		// Walks the pieces from last to first, so rows appear in the reverse of the response
		// order.
		for (int i =videoname.length-1 ; i>=0 ; i--) {
			Map<String, String> map = new HashMap<String, String>();
			// The map is built before parsing but added only if parsing succeeds.
			map.put("history", videoname[i]);
			
			try {
				
				SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss"); 
				
				
				// Names that don't match yyyyMMdd_HHmmss throw and are skipped for both lists.
				milliseconds = sdf.parse(videoname[i]).getTime();
				
				SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd,HH时mm分ss秒"); 
				// The pattern puts the date, a comma, then the time, so sTime[0] is the date for
				// the lower-left text and sTime[1] the time for the upper text.
				String[] sTime=sdf1.format(milliseconds).split(",");
				
				
				// The time elapsed since the recording feeds formatTime and fills the lower-right
				// text.
				currentTimeMillis = System.currentTimeMillis();
				String  hTime=formatTime(currentTimeMillis-milliseconds);
				
				DataItem dataItem=new DataItem();
				dataItem.setUp(sTime[1]);
				dataItem.setDownleft(sTime[0]);
				dataItem.setDownright(hTime);
				dataItem.setFlag(false);
				// Both lists are appended together only after every step succeeded, which keeps
				// their indexes aligned.
				videoList.add(dataItem);
				mRecordList.add(map);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	}
	
	
	
	
	
	/**
	 * Scratch values for the name being parsed, written only inside getRecordsFromResponse.
	 */
	long milliseconds;
	long currentTimeMillis;
	
	/**
	 * 将毫秒差值转换为"几天几小时几分几秒前"的描述
	 */
	public static String formatTime(Long ms) {
	     // Splits ms into whole days, hours, minutes and seconds, subtracting the larger units
	     // first. For example, 90061000 gives 1 day, 1 hour, 1 minute and 1 second, so 1天1小时1分1秒前.
	     // Each unit appears only when above zero, so 0 or negative input returns an empty string.
	     Integer ss = 1000;
	     Integer mi = ss * 60;
	     Integer hh = mi * 60;
	     Integer dd = hh * 24;
	 
	     Long day = ms / dd;
	     Long hour = (ms - day * dd) / hh;
	     Long minute = (ms - day * dd - hour * hh) / mi;
	     Long second = (ms - day * dd - hour * hh - minute * mi) / ss;
	 
	     StringBuffer sb = new StringBuffer();
	     if(day > 0) {
	         sb.append(day+"天");
	     }
	     if(hour > 0) {
	         sb.append(hour+"小时");
	     }
	     if(minute > 0) {
	         sb.append(minute+"分");
	     }
	     if(second > 0) {
	         sb.append(second+"秒前");
	     }
	     return sb.toString();
	 }
	
	
	/**
	 * Row state for the adapter: up holds the time text, downleft the date, downright the elapsed
	 * text, and flag the deletion tick.
	 */
	class DataItem{
		private String up;
		private String downleft;
		private String downright;
		private boolean flag;
		
		public String getUp() {
			return up;
		}
		public void setUp(String up) {
			this.up = up;
		}
		public String getDownleft() {
			return downleft;
		}
		public void setDownleft(String downleft) {
			this.downleft = downleft;
		}
		public String getDownright() {
			return downright;
		}
		public void setDownright(String downright) {
			this.downright = downright;
		}
		public boolean getFlag() {
			return flag;
		}
		public void setFlag(boolean flag) {
			this.flag = flag;
		}
	}
	
	
	AlertDialog confirmDialog;
	public void showdialog(Context context,String message) {
		
		confirmDialog = new AlertDialog.Builder(context).create();
		// Touches outside the dialog do not dismiss it, so the user must answer with one of the
		// two buttons.
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
		Window window = confirmDialog.getWindow();
		// The custom layout is set on the window after show(), replacing the dialog's default
		// content.
		window.setContentView(R.layout.task_dialog);
		TextView text_message = (TextView) window.findViewById(R.id.text_taskname);
		text_message.setText(message);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				showDelVideoDialog(SaveRecordActivity.this, "正在删除视频...");
				//拼接成需要删除的视频名称字符串
				final StringBuffer sb=new StringBuffer();
				// Builds the name list in ascending row order and records the same indexes in
				// delIndexes, so delHandler can later remove the matching maps.
				for (int i = 0; i < videoList.size(); i++) {
					if (videoList.get(i).getFlag()) {
						sb.append(mRecordList.get(i).get("history")+".mkv"+"+");
						//记录将要删除的行的position
						delIndexes.add(i);
					}
				}
				
				final String sVideoList = sb.toString();
				//开启子线程删除
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The trailing plus is cut through lastIndexOf: ticked rows A and B give
						// A.mkv+B.mkv+ and then files=A.mkv+B.mkv. At least one row was ticked
						// before this dialog appeared.
						String url=CameraConnection.CameraServerURL.DELETE_SDCARD_VIDEOS + "?files="+sVideoList.substring(0, sVideoList.lastIndexOf("+"));
						//返回结果第一项为OK表示删除成功
						String  getdelres=CameraConnection.deleteSdcardVideos(url);
						// Success requires the first comma-separated field to be exactly OK; any
						// other answer is reported as failure through what=1.
						String[] split = getdelres.split(",");
						if (split[0].equals("OK")) {
							Message message=new Message();
							message.what=0;
							delHandler.sendMessage(message);
						}else{
							Message message=new Message();
							message.what=1;
							delHandler.sendMessage(message);
						}
					}
				}).start();
				
				
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}
	
	
	
	AlertDialog videoDialog;
	/**
	 * A wait dialog with a message and no buttons; delHandler dismisses it on both outcomes.
	 */
	public void showDelVideoDialog(Context context,String remindMessage) {
		
		videoDialog = new AlertDialog.Builder(context).create();
		videoDialog.setCanceledOnTouchOutside(false);
		videoDialog.show();
		Window window = videoDialog.getWindow();
		window.setContentView(R.layout.wait_dialog);
		TextView text_msg = (TextView) window.findViewById(R.id.text_remindMessage);
		text_msg.setText(remindMessage);
	}
	
	
	/**
	 * Created along with the activity on the main thread, so the deletion thread's messages update
	 * the list there.
	 */
	final Handler delHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//成功
				//将视频信息集合中相关数据删除,将视频名称集合中相关数据删除
				//循环将选中的数据添加到一个集合
				//删除videoList集合中需要删除的数据
				List<DataItem> dList = new ArrayList<DataItem>();
				// videoList rows are chosen by their tick flags, while mRecordList maps are chosen
				// by the indexes saved at confirmation; both sets were taken from the same flags.
				for (int i = 0; i <videoList.size(); i++) {
					if (videoList.get(i).getFlag()) {
						dList.add(videoList.get(i));
					}
				}
				// DataItem does not override equals, so removeAll drops exactly the collected
				// objects.
				videoList.removeAll(dList);
				dList.clear();
				
				//删除视频名称集合中相关数据
				List<Map<String, String>> delMapList=new ArrayList<Map<String,String>>();
				for (int i = 0; i < delIndexes.size(); i++) {
					delMapList.add(mRecordList.get(delIndexes.get(i)));
				}
				// The maps are collected before any removal, so the saved indexes still refer to
				// the old positions.
				mRecordList.removeAll(delMapList);
				delIndexes.clear();
				
				//刷新界面
				adapter.notifyDataSetChanged();
				videoDialog.dismiss();
				Toast.makeText(SaveRecordActivity.this, "删除视频成功", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				//失败
				delIndexes.clear();
				videoDialog.dismiss();
				Toast.makeText(SaveRecordActivity.this, "删除视频失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The JPush SDK is told of resume here and of pause in onPause.
		JPushInterface.onResume(this);
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	};
	
}
