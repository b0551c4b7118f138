/*
 * Draws a speedometer from stacked bitmaps: a panel background, a rotating needle, a range arc, a
 * three-digit speed readout and a six-digit kilometre counter built from digit images. init
 * decodes every bitmap once and seeds the odometer from the app's stored total mileage. onMeasure
 * derives one scale factor from the parent's size and the background's size, and onDraw applies it
 * to every layer. Callers push data through setSpeed, which turns speed into a needle angle, adds
 * the distance to the starting odometer and requests a redraw.
 */
package com.velmelio.dfss.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velmelio.dfss.MainActivity;
import com.velmelio.dfss.R;

public class SpeedPanelView extends ImageView {
	
	// 仪表图形组成：
	// ===========
	// 背景----->仪表面板
	// 子图形--->指针、量程尺、速度、里程表、单位
	
	private Matrix matrix = null;			//转换矩阵
	private Paint paint = null;				//画笔
	private Bitmap srcBgBitmap = null;		//显示屏图形
	private int x = 0;						//图形宽度
	private int y = 0;						//图形高度
	/**
	 * Outside init, only setDegrees writes this. 0 is straight up, and positive angles turn
	 * clockwise, as Canvas rotation does.
	 */
	private int degrees = 0;				// 指针旋转角度(-90~90)
	private Bitmap srcIndicator = null;		// 指针
	
	private Bitmap srcHalfCycle = null;		//量程尺
	
	private Bitmap srcSpeed = null;			//速度
	private Bitmap srcOdometer = null;		//里程表
	
	//0-9数字
	private Bitmap src0 = null;
	private Bitmap src1 = null;
	private Bitmap src2 = null;
	private Bitmap src3 = null;
	private Bitmap src4 = null;
	private Bitmap src5 = null;
	private Bitmap src6 = null;
	private Bitmap src7 = null;
	private Bitmap src8 = null;
	private Bitmap src9 = null;

	private float speed_w = 0;			//速度子图片宽度
	private float speed_h = 0;			//速度子图片高度
	private float odometer_w = 0;		//里程子图片宽度
	private float odometer_h = 0;		//里程子图片高度
	
	private Drawable mBgDrawable = null;		//面板背景图
	private Drawable mIndicator = null;			//指针
	
	private int d_indicator = 0;			//指针Y轴位置
	
	private float factor = 1.0f;			//缩放比例
	private float bottom_factor = 0.0f;		//底部高度所占比例
	
	private int speed = 0;					//实时速度
	
	/**
	 * Static, so every instance shares one value, and constructing another instance resets it to
	 * the stored total. It is held in metres, since onDraw divides it by 1000 to show kilometres.
	 */
	private static int odometer = 0;	//实时里程
	private int mOriginalOdometer = 0;	//初始里程
	
	private float interval = 0.8181818f;		//180除以220

	public SpeedPanelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SpeedPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SpeedPanelView(Context context) {
		super(context);
		init(context);
	}
	
	
	/**
	 * 依次为背景、指针等设置初始图形。
	 */
	private void init(Context context){
		matrix = new Matrix();
		paint = new Paint();
		
		matrix.reset();
		paint.reset();
		
		//---------------背景-----------------------
		srcBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pannel);
		
		//---------------指针-----------------------
		srcIndicator = BitmapFactory.decodeResource(getResources(), R.drawable.needle);
		//---------------尺子-----------------------
		srcHalfCycle = BitmapFactory.decodeResource(getResources(), R.drawable.half_cycle);
		//---------------速度-----------------------
		srcSpeed = BitmapFactory.decodeResource(getResources(), R.drawable.speed);
		//---------------里程-----------------------
		srcOdometer = BitmapFactory.decodeResource(getResources(), R.drawable.odometer);
		
		src0 = BitmapFactory.decodeResource(getResources(), R.drawable.src0);
		src1 = BitmapFactory.decodeResource(getResources(), R.drawable.src1);
		src2 = BitmapFactory.decodeResource(getResources(), R.drawable.src2);
		src3 = BitmapFactory.decodeResource(getResources(), R.drawable.src3);
		src4 = BitmapFactory.decodeResource(getResources(), R.drawable.src4);
		src5 = BitmapFactory.decodeResource(getResources(), R.drawable.src5);
		src6 = BitmapFactory.decodeResource(getResources(), R.drawable.src6);
		src7 = BitmapFactory.decodeResource(getResources(), R.drawable.src7);
		src8 = BitmapFactory.decodeResource(getResources(), R.drawable.src8);
		src9 = BitmapFactory.decodeResource(getResources(), R.drawable.src9);
		
		//初始角度设置
		degrees = (int)(speed / 220f * 180) - 90;
		
		//---------底部区域高度占背景图高度的比例
		bottom_factor = 0.21906693f;
		
		//设置初始dometer值
		mOriginalOdometer = (int) MainActivity.getAppData().getTotalMilage();
		odometer = mOriginalOdometer;
	}


	/**
	 * 缩放视图控件到自适应大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		x = getMeasuredWidth();
		y = getMeasuredHeight();
		int src_x = srcBgBitmap.getWidth();
		int src_y = srcBgBitmap.getHeight();
		factor = 1.0f;
		//----------------------------------
		//-----x,y是由父容器决定的---------
		//---------------------------------
		//如果间距没有提供值那么,使用背景图片的大小-----
		if(x == 0 && y != 0){
			factor = ((float)y)/src_y;
			x = (int) (factor * src_x);
		}else if(x == 0 && y == 0){
			x = src_x;
			y = src_y;
		}else{
			factor = ((float)x)/src_x;
			y = (int) (factor * src_y);
		}
		//映射缩放
		matrix.setScale(factor, factor);
		//指针Y轴位置
		d_indicator = (int) (factor * (src_y  - 110 - srcIndicator.getHeight()));
		setMeasuredDimension(x, y);
	}

	/**
	 * 显示视图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//--------------------初始化字体区域图形的宽度和高度------------------
		odometer_w = factor * srcOdometer.getWidth();
		odometer_h = factor * srcOdometer.getHeight();
		speed_w = factor * srcSpeed.getWidth();
		speed_h = factor * srcSpeed.getHeight();
		
		/////	1.背景
		matrix.reset();
		matrix.setScale(factor, factor);
		canvas.drawBitmap(srcBgBitmap, matrix, paint);
		//////////////////////////	以上是底图的绘画块/////////////////////////////
		//////////////////////////	以下是-----指针的绘画块/////////////////////////////
		//---------------------------------------指针图片绘图---------------------------------------------
		// 2.指针
		float background_height = srcBgBitmap.getHeight();
		// Boundary between the dial and the bottom strip, in unscaled pixels. With a 1000 px tall
		// background it lies near 781, leaving about 219 px for the strip.
		float foot_region_top = background_height * (1 - bottom_factor);	//底部区域的上边界
		float indicator_top = foot_region_top - srcIndicator.getHeight();	//指针的上边位置
		float indicator_center_y = foot_region_top - srcIndicator.getWidth();       //旋转中心的Y坐标（未缩放）
		// Post-translations apply after the scale, so these offsets are in view pixels. The scaled
		// needle is centred horizontally and placed so its foot rests on the boundary, raised 5
		// px.
		matrix.postTranslate((x / 2 - (srcIndicator.getWidth() * factor) / 2f), factor * indicator_top - 5);
		// The pivot is one needle-width above the boundary, scaled here. Rotating last turns the
		// already placed needle about that point.
		matrix.postRotate(degrees, x / 2, factor * indicator_center_y);
		canvas.drawBitmap(srcIndicator, matrix, paint);
		
		//--------------------------------------绘制仪表盘仪表区的里面的图形----------------------------------
		//--------------------------------------量程尺----------------------------------
		matrix.reset();
		matrix.setScale(factor, factor);
		canvas.drawBitmap(srcHalfCycle,matrix, paint);
		
		//4.绘制速度区域
		float speed_top = factor * (srcBgBitmap.getHeight() * (1 - bottom_factor) - 1.25f * srcSpeed.getHeight());
		matrix.reset();
		matrix.setScale(factor, factor);
		matrix.postTranslate((x / 2 - speed_w / 2f - 5) , speed_top);
		canvas.drawBitmap(srcSpeed, matrix,paint);
		
		//5.绘制里程区域
		float odometer_top = factor * (srcBgBitmap.getHeight() * (1 - bottom_factor) + (srcBgBitmap.getHeight() * bottom_factor - srcOdometer.getHeight()) / 2f);
		matrix.reset();
		matrix.setScale(factor, factor);
		matrix.postTranslate((x / 2 - odometer_w / 2f - 5) , odometer_top);
		canvas.drawBitmap(srcOdometer,matrix,paint);
		
		//6.绘制里程表的单位Km
		paint.reset();
		paint.setTextAlign(Paint.Align.CENTER);	//对齐方式
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);	//抗锯齿
		paint.setColor(Color.parseColor("#000000"));
		paint.setStrokeWidth(1);
		paint.setTextSize(50f);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Text sizes are fixed pixels and do not follow factor. ascent is negative, so subtracting
		// half of it moves the baseline down to roughly centre the label on the frame.
		canvas.drawText("km",((x / 2) + (odometer_w / 1.515f)), (odometer_h / 2) + odometer_top - fontMetrics.ascent / 2, paint);
		
		//7.绘制速度单位KM/H
		paint.reset();
		paint.setTextAlign(Paint.Align.CENTER);	//对齐方式
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);	//抗锯齿
		paint.setColor(Color.parseColor("#313538"));
		paint.setStrokeWidth(1);
		paint.setTextSize(40f);
		canvas.drawText("km/h", ( x / 2), speed_top - (speed_h / 5f) , paint);
		//---------------------------------------------------------------------
		//----以下是显示速度值和千米值------------------------------
		//---------------------------------------------------------------------
		//--------------速度值--------------
		matrix.reset();
		matrix.setScale(factor, factor);
		// Each digit advances by its scaled width plus a 2 px gap in bitmap units.
		float digit_width = factor * (src0.getWidth() + 2);	//数字宽度（加间距）
		matrix.postTranslate((x / 2 - speed_w / 2f - 5) , speed_top);
		// Hundreds, tens and units start where the speed frame does: speed 87 draws 0, 8, 7.
		canvas.drawBitmap(getNumberImage(speed / 100) ,matrix, paint);
		matrix.postTranslate(digit_width, 0);
		canvas.drawBitmap(getNumberImage(speed % 100 / 10),matrix,paint);
		matrix.postTranslate(digit_width, 0);
		canvas.drawBitmap(getNumberImage(speed % 10),matrix,paint);
		
		//--------------里程值-------------
		matrix.reset();
		matrix.setScale(factor, factor);
		matrix.postTranslate((x / 2 - odometer_w / 2f - 5) , odometer_top);
		// Six places, from hundred-thousands to units: an odometer of 1234567 gives 1234 km and
		// draws 0, 0, 1, 2, 3, 4.
		int kilometres = odometer / 1000;	//换算成千米
		canvas.drawBitmap(getNumberImage(kilometres / 100000) ,matrix, paint);
		matrix.postTranslate(digit_width, 0);
		canvas.drawBitmap(getNumberImage(kilometres %  100000 / 10000),matrix,paint);
		matrix.postTranslate(digit_width, 0);
		canvas.drawBitmap(getNumberImage(kilometres % 10000 / 1000),matrix,paint);
		matrix.postTranslate(digit_width, 0);
		canvas.drawBitmap(getNumberImage(kilometres % 1000 / 100),matrix,paint);
		matrix.postTranslate(digit_width, 0);
		canvas.drawBitmap(getNumberImage(kilometres % 100 / 10),matrix,paint);
		matrix.postTranslate(digit_width, 0);
		canvas.drawBitmap(getNumberImage(kilometres % 10),matrix,paint);
	}
	
	/**
	 * Returns null for anything outside 0..9, so callers keep speed within 0..999 and kilometres
	 * within 0..999999.
	 */
	private Bitmap getNumberImage(int number){
		Bitmap bmp = null;
		switch(number){
		case 0:	bmp = src0;break;
		case 1:	bmp = src1;break;
		case 2:	bmp = src2;break;
		case 3:	bmp = src3;break;
		case 4:	bmp = src4;break;
		case 5:	bmp = src5;break;
		case 6:	bmp = src6;break;
		case 7:	bmp = src7;break;
		case 8:	bmp = src8;break;
		case 9:	bmp = src9;break;
		default: break;
		}
		return bmp;
	}
	
	/**
	 * 
	 * @param real_speed		实时速度
	 * @param real_odometer		实时里程
	 */
	public void setSpeed(int real_speed, int real_odometer){
		this.speed = real_speed;
		// The value captured in init is added to, not accumulated, so each call must pass the
		// whole distance since start.
		odometer = mOriginalOdometer + real_odometer;
		int range = 90;
		// Adding 0.5 before truncating rounds non-negative speeds to the nearest degree: 110 gives
		// 0 (upright), 60 gives -41, 220 gives 90.
		int degree = (int)(speed * interval + 0.5f) - range;	//(0--220映射到-90--90)
		this.setDegrees(degree);
		invalidate();
	}

	public void setOdometer(int real_odometer) {
	}
	
	public int getSpeed(){
		return this.speed;
	}
	
	/**
	 * 传入一个角度来显示当前的指针值
	 * @param degree
	 */
	public void setDegrees(int degree){
		// Out-of-range values are dropped, not clamped. From speed 221 (181 − 90 = 91) upward, the
		// needle keeps its last angle while the digits show the new speed.
		if(degree > -91 && degree < 91){
			degrees = degree;
		}
	}
}
