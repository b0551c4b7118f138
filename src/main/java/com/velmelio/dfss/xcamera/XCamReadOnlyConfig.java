/*
 * Holds the camera settings kept outside XCCameraParamC: pixel pitch, principal point, two radial
 * distortion terms, stream size, focal length and initial roll, all as doubles.
 * XCCameraParam.buildInstance reads them and converts them to float, rescaling focal length by
 * 1e-3 and pixel pitch by 1e-6 and truncating width and height to int.
 */
package com.velmelio.dfss.xcamera;

/**
 * 除了C参数以外的相机参数
 *
 */
public class XCamReadOnlyConfig {
    private double pixel_pitch_x;//x参数
    private double pixel_pitch_y;//y参数
    private double principle_point_x;//光心x
    private double principle_point_y;//y
    private double radial_distortion_1;//径向畸变1
    private double radial_distortion_2;//径向畸变2
    /**
     * Stored as a double but used as a pixel count; buildInstance drops any fraction when it casts
     * to int.
     */
    private double rtsp_video_width;//rtsp视频格式
    private double rtsp_video_height;//rtsp视频格式
    /**
     * buildInstance multiplies this by 1e-3 to turn millimetres into metres.
     */
    private double focal_length;//焦距
    private double cam_roll;     //相机初始roll角，单位rad

    /**
     * Every value starts at 0 until set.
     */
    public XCamReadOnlyConfig(){}

    /**
     * Takes ten positional doubles in field order, so swapping width and height or the two pitch
     * values still compiles but gives a wrong configuration.
     */
    public XCamReadOnlyConfig(double pixel_pitch_x, double pixel_pitch_y, double principle_point_x, double principle_point_y, double radial_distortion_1, double radial_distortion_2, double rtsp_video_width, double rtsp_video_height, double focal_length, double cam_roll) {
        this.pixel_pitch_x = pixel_pitch_x;
        this.pixel_pitch_y = pixel_pitch_y;
        this.principle_point_x = principle_point_x;
        this.principle_point_y = principle_point_y;
        this.radial_distortion_1 = radial_distortion_1;
        this.radial_distortion_2 = radial_distortion_2;
        this.rtsp_video_width = rtsp_video_width;
        this.rtsp_video_height = rtsp_video_height;
        this.focal_length = focal_length;
        this.cam_roll = cam_roll;
    }

    /**
     * Getters return the stored double unchanged; any unit conversion happens in XCCameraParam.
     */
    public double getPixel_pitch_x() {
        return pixel_pitch_x;
    }

    public double getPixel_pitch_y() {
        return pixel_pitch_y;
    }

    public double getPrinciple_point_x() {
        return principle_point_x;
    }

    public double getPrinciple_point_y() {
        return principle_point_y;
    }

    public double getRadial_distortion_1() {
        return radial_distortion_1;
    }

    public double getRadial_distortion_2() {
        return radial_distortion_2;
    }

    public double getRtsp_video_width() {
        return rtsp_video_width;
    }

    public double getRtsp_video_height() {
        return rtsp_video_height;
    }

    public double getFocal_length() {
        return focal_length;
    }

    public double getCam_roll() {
        return cam_roll;
    }

    /**
     * Setters accept any value. NaN in any field except width and height later makes buildInstance
     * throw, because the value passes through BigDecimal.
     */
    public void setPixel_pitch_x(double pixel_pitch_x) {
        this.pixel_pitch_x = pixel_pitch_x;
    }

    public void setPixel_pitch_y(double pixel_pitch_y) {
        this.pixel_pitch_y = pixel_pitch_y;
    }

    public void setPrinciple_point_x(double principle_point_x) {
        this.principle_point_x = principle_point_x;
    }

    public void setPrinciple_point_y(double principle_point_y) {
        this.principle_point_y = principle_point_y;
    }

    public void setRadial_distortion_1(double radial_distortion_1) {
        this.radial_distortion_1 = radial_distortion_1;
    }

    public void setRadial_distortion_2(double radial_distortion_2) {
        this.radial_distortion_2 = radial_distortion_2;
    }

    public void setRtsp_video_width(double rtsp_video_width) {
        this.rtsp_video_width = rtsp_video_width;
    }

    public void setRtsp_video_height(double rtsp_video_height) {
        this.rtsp_video_height = rtsp_video_height;
    }

    public void setFocal_length(double focal_length) {
        this.focal_length = focal_length;
    }

    public void setCam_roll(double cam_roll) {
        this.cam_roll = cam_roll;
    }
}
