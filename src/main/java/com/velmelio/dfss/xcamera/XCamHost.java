/*
 * Package-private record of vehicle state and frame timing, holding an XCamGPS reference that
 * starts null; it has no methods.
 */
package com.velmelio.dfss.xcamera;

/**
 * 车身数据的类
 *
 */
public class XCamHost
{
    float velocity;
    float steering;
    int blinker;
    int brake;
    int light;
    int wiper;
    int frameCounter;
    double frameTime;
    float time_difference;
    float angle;
    float sinAngle, cosAngle;
    float yawrate;
    float tx, ty;
    float pitch;
    float roll;
    XCamGPS gps_position;
}
