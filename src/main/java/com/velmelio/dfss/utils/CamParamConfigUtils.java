/*
 * Reads the camera's settings as JSON text from CameraConnection and turns them into
 * XCCameraParamC or XCamReadOnlyConfig objects. Each getter runs the request on a new thread, then
 * blocks the caller in join until that thread ends, so the method returns a finished value. The
 * worker writes its result to a field and the caller reads that same field after join. A parse
 * failure or an interrupt leaves the field null, and so does, for the camera parameters, an empty
 * reply or a zero or "0" value.
 */
package com.velmelio.dfss.utils;

import com.velmelio.dfss.http.CameraConnection;
import com.velmelio.dfss.xcamera.XCCameraParamC;
import com.velmelio.dfss.xcamera.XCamReadOnlyConfig;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类实现相机配置信息得读取和写入
 */
public class CamParamConfigUtils {

    /**
     * Result slot for getXCCameraParam: the worker thread writes it and the caller reads it only
     * after join returns.
     */
    private XCCameraParamC cameraParam = null;
    /**
     * Result slot for getXCamReadOnlyConfig, used the same way as cameraParam.
     */
    private XCamReadOnlyConfig camReadOnlyConfig = null;

    /**
     * Converts through the double's decimal text, so the float is the one nearest the printed
     * value; for example 1.2 becomes "1.2" and then 1.2f.
     */
    private float DoubleToFloat(double source) {
        return new BigDecimal(String.valueOf(source)).floatValue();
    }

    /**
     * 目前未实现发送，始终返回 0
     *
     * @param camParam 用户配置
     * @return 0
     */
    public int setXCCameraParam(XCCameraParamC camParam) {
        return 0;
    }


    /**
     * 在后台线程中读取相机配置并等待其完成；配置无效或读取失败时返回 null
     */
    public XCCameraParamC getXCCameraParam() {

        Thread camThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = CameraConnection.getCamcfg();
                // An empty reply means no configuration, so the method returns null without trying
                // to parse.
                if (result.equals("")) {
                    cameraParam = null;
                } else {
                    //将其中得JSON文本解析为XCCameraParamC类对象
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getDouble and getString throw JSONException when a key is missing or
                        // can't be converted, and the catch below then turns that into null.
                        double positionZ = jsonObject.getDouble("positionZ");
                        double positionX = jsonObject.getDouble("positionX");
                        double positionY = jsonObject.getDouble("positionY");
                        // Same decimal-text conversion as DoubleToFloat, written inline.
                        float positionZF = new BigDecimal(String.valueOf(positionZ)).floatValue();
                        float positionXF = new BigDecimal(String.valueOf(positionX)).floatValue();
                        float positionYF = new BigDecimal(String.valueOf(positionY)).floatValue();
                        float vehicleWidth = DoubleToFloat(jsonObject.getDouble("vehicleWidth"));
                        String versionNum = jsonObject.getString("versionNum");
                        float pan = DoubleToFloat(jsonObject.getDouble("pan"));
                        String brandID = jsonObject.getString("brandID");
                        String seriesID = jsonObject.getString("seriesID");
                        String modelID = jsonObject.getString("modelID");
                        float tilt = DoubleToFloat(jsonObject.getDouble("tilt"));
                        float roll = DoubleToFloat(jsonObject.getDouble("roll"));

                        // The configuration counts as unset when the height or the vehicle width
                        // is zero, or when any of the version, brand, series or model strings is
                        // "0". For example, brandID "0" with every other value filled still gives
                        // null. The single | operators evaluate all four string tests.
                        if (positionZF == 0 || vehicleWidth == 0 || versionNum.equals("0") | brandID.equals("0") | seriesID.equals("0") | modelID.equals("0"))
                            cameraParam = null;
                        else
                            cameraParam = new XCCameraParamC(positionXF, positionYF, positionZF, tilt, roll, pan, vehicleWidth, versionNum, brandID, seriesID, modelID);
                    } catch (JSONException e) {
                        cameraParam = null;
                        e.printStackTrace();
                    }
                }
            }
        });
        camThread.start();
        try {
            // join returns only after run has finished, and it makes the worker's write to
            // cameraParam visible to this thread.
            camThread.join();
        } catch (InterruptedException e) {
            cameraParam = null;
            e.printStackTrace();
        }
        return cameraParam;
    }

    /**
     * 在后台线程中读取相机只读参数并等待其完成；读取失败时返回 null
     */
    public XCamReadOnlyConfig getXCamReadOnlyConfig() {

        Thread camThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // No empty-reply check here: an empty or non-JSON reply fails in the JSONObject
                // constructor and yields null.
                String result = CameraConnection.getCamparams();
                //将其中得JSON文本解析为XCamReadOnlyConfig
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    double pixel_pitch_x = jsonObject.getDouble("pixel_pitch_x");
                    double pixel_pitch_y = jsonObject.getDouble("pixel_pitch_y");
                    double principle_point_x = jsonObject.getDouble("principle_point_x");
                    double principle_point_y = jsonObject.getDouble("principle_point_y");
                    double radial_distortion_1 = jsonObject.getDouble("radial_distortion_1");
                    double radial_distortion_2 = jsonObject.getDouble("radial_distortion_2");
                    double rtsp_video_width = jsonObject.getDouble("rtsp_video_widht");
                    double rtsp_video_height = jsonObject.getDouble("rtsp_video_height");
                    double focal_length = jsonObject.getDouble("focal_length");
                    double cam_roll = jsonObject.getDouble("cam_roll");
                    // Values stay as double, with none of the float conversion used for the camera
                    // parameters.
                    camReadOnlyConfig = new XCamReadOnlyConfig(pixel_pitch_x, pixel_pitch_y, principle_point_x, principle_point_y
                            , radial_distortion_1, radial_distortion_2, rtsp_video_width, rtsp_video_height, focal_length, cam_roll);
                } catch (JSONException e) {
                    camReadOnlyConfig = null;

                    e.printStackTrace();
                }

            }
        });
        camThread.start();
        try {
            // As above, join waits for the worker and publishes its write to camReadOnlyConfig.
            camThread.join();
        } catch (InterruptedException e) {
            camReadOnlyConfig = null;
            e.printStackTrace();
        }
        return camReadOnlyConfig;
    }
}
