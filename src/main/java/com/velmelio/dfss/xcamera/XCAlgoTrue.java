/*
 * Implements XCAlgo as one shared instance whose processImage never reads pixel data. Each
 * accepted frame advances three static counters and writes a scripted series of lane-departure,
 * lane-keeping and forward-collision values into one shared static result object. resetCalibEofX
 * sets the vanishing point that is copied into each result. processUIImage turns a Bitmap into an
 * OpenCV RGB Mat and keeps it in colorImg, and getProcessedUIImage later turns that Mat back into
 * a Bitmap, so the two must be called in that order.
 */
package com.velmelio.dfss.xcamera;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 单例模式，具体实现方法
 * - 有图像分析算法的具体实现
 *
 */
public class XCAlgoTrue implements XCAlgo {
    static {
        // Loads the OpenCV native library when the class is first used, because Mat and Imgproc
        // calls need the native code to be loaded before they run.
        nu.pattern.OpenCV.loadLocally();
    }
    // ADAS算法，单例模式
    private static XCAlgoTrue sInstance = null;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static XCAlgoTrue getInstance(){
        if(sInstance == null){
            sInstance = new XCAlgoTrue();
        }
        return sInstance;
    }
    private XCAlgoTrue(){
    }
    @Override
    public XCAlgoTrue getInstanceWithName(String algoname) {
        return getInstance();
    }

    // 自动标定逻辑,为试验效果写的假
    private static XCamAlgoResult adasResult = new XCamAlgoResult();
    /**
     * Vanishing point written into every result; it starts at (325, 251) until resetCalibEofX
     * replaces it.
     */
    private static int cross_x = 325;
    private static int cross_y = 251;
    @Override
    public boolean initAdaswithCamera(XCCameraParamC cam) {
        return true;
    }

    @Override
    public boolean setCarWidth(float vehicleWidth) {
        return true;
    }

    @Override
    public boolean startAutoCalib() {
        return true;
    }

    @Override
    public boolean resetCalibEofX(float cross_x, float cross_y) {
        // The parameters hide the static fields, so the class name is needed to write to them.
        // Each value is clamped to [0, 640] and then truncated toward zero, e.g. (700.7, -3)
        // becomes (640, 0) and 251.9 becomes 251. NaN becomes 0 through the int cast.
        XCAlgoTrue.cross_x = (int) Math.max(Math.min(cross_x,640),0);
        XCAlgoTrue.cross_y = (int) Math.max(Math.min(cross_y,640),0);
        return true;
    }

    @Override
    public float getPitch() {
        return 0;
    }

    @Override
    public float getYaw() {
        return 0;
    }

    // 计数器跨帧保留
    private static long fcw_test = 0;
    /**
     * Lane phase counter: it is 0 on the first call and then cycles through 1..700.
     */
    private static long ldw_logic = 0;
    /**
     * Drives lkp_count; it runs 0..1200 on the first pass and then 1..1200.
     */
    private static long adasResultCounter = 0;
    @Override
    public XCamAlgoResult processImage(char rgbdata, XCHostParam hostdata) {
        if(rgbdata == 0){ //出现空图像错误，例如rgb图像的笨办法
            return null;
        }
        adasResult.cross[0] = cross_x;
        adasResult.cross[1] = cross_y;
        // Phases of 100 calls each. Below 200, lane_active is {1, 0} and there are no warnings.
        // From 200 to 599 both lanes are active and the flags step through flag[0]=1, flag[1]=1,
        // flag[0]=2 and flag[1]=2. Values 600..700 match no branch, so the state from 500..599
        // stays in the result.
        if(ldw_logic<100){
            adasResult.lane_active[0] = 1;
            adasResult.lane_active[1] = 0;
            adasResult.lane_warning_flag[0] = 0;
            adasResult.lane_warning_flag[1] = 0;
        }
        else if(ldw_logic<200){
            adasResult.lane_active[0] = 1;
            adasResult.lane_active[1] = 0;
            adasResult.lane_warning_flag[0] = 0;
            adasResult.lane_warning_flag[1] = 0;
        }
        else if(ldw_logic<300){
            adasResult.lane_active[0] = 1;
            adasResult.lane_active[1] = 1;
            adasResult.lane_warning_flag[0] = 1;
            adasResult.lane_warning_flag[1] = 0;
        }
        else if(ldw_logic < 400){
            adasResult.lane_active[0] = 1;
            adasResult.lane_active[1] = 1;
            adasResult.lane_warning_flag[0] = 0;
            adasResult.lane_warning_flag[1] = 1;
        }
        else if(ldw_logic < 500){
            adasResult.lane_active[0] = 1;
            adasResult.lane_active[1] = 1;
            adasResult.lane_warning_flag[0] = 2;
            adasResult.lane_warning_flag[1] = 0;
        }
        else if(ldw_logic < 600){
            adasResult.lane_active[0] = 1;
            adasResult.lane_active[1] = 1;
            adasResult.lane_warning_flag[0] = 0;
            adasResult.lane_warning_flag[1] = 2;
        }
        adasResult.lane_type[0] = 1;
        adasResult.lane_type[1] = 2;
        // The reset happens before the increment, so after 700 the next call sees 1, not 0.
        if(ldw_logic == 700){
            ldw_logic = 0;
        }
        ldw_logic++;
        // Integer division by 20 happens before the widening to float: counter 45 gives 2, and
        // counter 1200 gives the maximum of 60.
        adasResult.lkp_count = adasResultCounter/20;
        if(adasResultCounter == 1200){
            adasResultCounter = 0;
        }
        adasResultCounter++;
        // Script over fcw_test 0..600. Below 100 there is no vehicle, with distance 0 and ttc -1.
        // From 100 on there is a vehicle at 100 - fcw_test/10 (integer division: 150 gives 85, 600
        // gives 40) with confidence 0.9. Level 0 with ttc 10 covers 100..199, and level 1 with ttc
        // 5 covers 200..399. From 400, level 2 applies and ttc falls by 1/65 per call, reaching
        // about 1.92 at 600.
        if(fcw_test>=100){
            adasResult.have_egolane_vehicle = true;
            adasResult.fcw_warning_level = 0;
            adasResult.fcw_ttc_confidence = 0.9f;
            adasResult.fcw_ttc = 10;
            adasResult.fcw_distance = 100 - fcw_test/10;
            if(fcw_test >=200 && fcw_test <400){ //前车报警
                adasResult.fcw_warning_level = 1;
                adasResult.fcw_ttc = 5;
            }
            else if(fcw_test >= 400){
                adasResult.fcw_warning_level = 2;
                adasResult.fcw_ttc = 5 - (fcw_test-400)/65f;
            }
        }
        else{ // 前方无车
            adasResult.have_egolane_vehicle = false;
            adasResult.fcw_warning_level = 0;
            adasResult.fcw_distance = 0;
            adasResult.fcw_ttc = -1;
            adasResult.fcw_ttc_confidence = 0;
        }
        // The post-increment compares the old value: at 600 the counter moves to 601 and is then
        // reset to 0, so each value 0..600 is used once per cycle.
        if((fcw_test++)==600){
            fcw_test = 0;
        }
        return adasResult;
    }
    private Mat colorImg;
    private Mat grayImg;
    @Override
    public XCamAlgoResult processUIImage(Bitmap uiImage, XCHostParam hostdata) {
        // A null bitmap skips conversion and leaves colorImg from the previous call in place; the
        // method returns null in every case.
        if(uiImage!=null){
            colorImg = cvMatFromUIImage(uiImage);
            // A new grayImg is made for each image; it stays empty when colorImg is empty.
            grayImg = new Mat();
            // 转化成灰度图像
            if(!colorImg.empty()) {
                Imgproc.cvtColor(colorImg, grayImg,Imgproc.COLOR_RGB2GRAY);
            }
        }
        return null;
    }

    @Override
    public Bitmap getProcessedUIImage() {
        // Reads the colorImg stored by processUIImage, so a non-null bitmap must have been passed
        // there first.
        drawImage(colorImg);
        return UIImageFromCVMat(colorImg);
    }

    // opencv的Mat与Bitmap之间的转换
    public Mat cvMatFromUIImage(Bitmap bitmap){
        // Reads every pixel as a packed ARGB int, row by row, with the stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byte[] rgb = new byte[pixels.length * 3];
        // Drops alpha and keeps R, G and B in that order; the byte cast keeps the low 8 bits, e.g.
        // 0xFF336699 gives 0x33, 0x66, 0x99.
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        // Rows equal the height and columns the width, matching the row-major order of rgb, so put
        // fills the whole 3-channel 8-bit Mat.
        Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
        mat.put(0, 0, rgb);
        return mat;
    }
    public Mat cvMatGrayFromUIImage(Bitmap bitmap){
        Mat gray = new Mat();
        // The Mat from cvMatFromUIImage is in RGB order, which matches COLOR_RGB2GRAY.
        Imgproc.cvtColor(cvMatFromUIImage(bitmap), gray, Imgproc.COLOR_RGB2GRAY);
        return gray;
    }
    public Bitmap UIImageFromCVMat(Mat cvMat){
        // Expects a 3-channel 8-bit Mat like the one cvMatFromUIImage builds; total() counts
        // pixels, so the buffer holds three bytes per pixel.
        byte[] rgb = new byte[(int) cvMat.total() * 3];
        cvMat.get(0, 0, rgb);
        int[] pixels = new int[(int) cvMat.total()];
        for (int i = 0; i < pixels.length; i++) {
            // & 0xff undoes Java's sign extension, e.g. byte 0x99 reads as -103 and becomes 153.
            // Alpha is forced to 0xff, so the result is always opaque.
            pixels[i] = 0xff000000 | (rgb[i * 3] & 0xff) << 16 | (rgb[i * 3 + 1] & 0xff) << 8 | (rgb[i * 3 + 2] & 0xff);
        }
        return Bitmap.createBitmap(pixels, cvMat.cols(), cvMat.rows(), Bitmap.Config.ARGB_8888);
    }

    // debug
    public void drawImage(Mat image){
    }
}
