/*
 * Merges the two camera sources into one flat record. Position, pose angles and model id come from
 * XCCameraParamC, and the optics come from XCamReadOnlyConfig, with focal length and pixel pitch
 * rescaled to the same unit.
 */
package com.velmelio.dfss.xcamera;

import java.math.BigDecimal;

/**
 * 相机参数,含视频参数，算法所需参数
 *  在C参数上，扩充了读取的相机相关参数
 */
public class XCCameraParam {
    public float position_x;
    public float position_y;
    public float position_z;
    public float tilt;
    public float roll;
    public float pan;
    public float focal_length;
    public int width;
    public int height;
    public float pixel_pitch_x;
    public float pixel_pitch_y;
    public float principle_point_x;
    public float principle_point_y;
    public float radial_distortion_1;
    public float radial_distortion_2;
    public String cam_name;

    /**
     * double转float
     * @param d - double值
     * @return - float值
     */
    private static float DoubleToFloat(double d){
        // Converts through the decimal text of d, so the float is rounded from the double's
        // shortest decimal form. NaN or infinite input makes BigDecimal throw
        // NumberFormatException.
        BigDecimal bd = new BigDecimal(String.valueOf(d));
        return bd.floatValue();
    }
    /**
     * - 相机参数的初始化表述,不依赖于外部变量
     * @param camerac - C参数
     * @param camerare - 其余只读的相机参数
     */
    public static XCCameraParam buildInstance(XCCameraParamC camerac,XCamReadOnlyConfig camerare){
        // Both arguments are dereferenced, so neither may be null.
        XCCameraParam cameraParam = new XCCameraParam();
        cameraParam.position_x = camerac.getPositionX();
        cameraParam.position_y = camerac.getPositionY();
        cameraParam.position_z = camerac.getPositionZ();
        cameraParam.tilt = camerac.getTilt();
        cameraParam.roll = camerac.getRoll();
        cameraParam.pan = camerac.getPan();

        // Example: a focal length of 4.0 becomes 0.004.
        cameraParam.focal_length = DoubleToFloat(camerare.getFocal_length())*1e-3f; //这里单位从mm换成米
        // The cast truncates toward zero, e.g. 1280.9 becomes 1280.
        cameraParam.width = (int)camerare.getRtsp_video_width();
        cameraParam.height = (int)camerare.getRtsp_video_height();
        // Scaled by 1e-6, e.g. 3.75 becomes 3.75e-6, so it is in the same unit as focal_length.
        cameraParam.pixel_pitch_x = DoubleToFloat(camerare.getPixel_pitch_x())*1e-6f; //同步单位
        cameraParam.pixel_pitch_y = DoubleToFloat(camerare.getPixel_pitch_y())*1e-6f;
        cameraParam.principle_point_x = DoubleToFloat(camerare.getPrinciple_point_x());
        cameraParam.principle_point_y = DoubleToFloat(camerare.getPrinciple_point_y());//光心不用换单位
        cameraParam.radial_distortion_1 = DoubleToFloat(camerare.getRadial_distortion_1());
        cameraParam.radial_distortion_2 = DoubleToFloat(camerare.getRadial_distortion_2());
        cameraParam.cam_name = camerac.getModelID();
        return cameraParam;
    }
}
