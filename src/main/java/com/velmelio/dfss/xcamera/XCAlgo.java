package com.velmelio.dfss.xcamera;

import android.graphics.Bitmap;

/**
 * 关于图像算法的接口，接口名称和方法名称应该都是永恒不变的
 * 真正实现的过程要看具体怎么随着算法的变化而变化
 *
 */
public interface XCAlgo {
    /**
     * 传入算法名，获取一个算法类单例
     * @param algoname - 算法名
     * @return - 算法类单例
     */
    XCAlgoTrue getInstanceWithName(String algoname);

    /**
     * 根据相机参数初始化ADAS
     * @param cam - 相机参数
     * @return - 是否成功
     */
    boolean initAdaswithCamera(XCCameraParamC cam);

    /**
     * 设置车辆宽度
     * @param vehicleWidth - 宽度
     * @return - 是否成功
     */
    boolean setCarWidth(float vehicleWidth);

    /**
     * 开始自动标定
     * @return - 是否调用成功
     */
    boolean startAutoCalib();

    /**
     * 强行重置消灭点标定结果
     * @param cross_x - 消灭点x
     * @param cross_y - 消灭点y
     * @return - 是否成功
     */
    boolean resetCalibEofX(float cross_x, float cross_y);

    /**
     * 根据视频帧流得到标定的结果
     * @return - 标定结果 - pitch
     */
    float getPitch();

    /**
     * 根据视频帧流得到标定的结果
     * @return - 标定结果 - yaw
     */
    float getYaw();

    /**
     * 处理一张图像
     * @param rgbdata - 一场图像数据
     * @param hostdata - 车身信息数据
     * @return - 分析结果, 如果为null则说明本帧被跳过了
     */
    XCamAlgoResult processImage(char rgbdata,XCHostParam hostdata);

    /**
     * 处理一张UI进来的图像
     * @param uiImage - 一帧图像数据
     * @param hostdata - 车身状态信息
     * @return - 图像分析结果
     */
    XCamAlgoResult processUIImage(Bitmap uiImage, XCHostParam hostdata);

    /**
     * 获取处理完的图像
     * @return - 处理完的图像
     */
    Bitmap getProcessedUIImage();
}
