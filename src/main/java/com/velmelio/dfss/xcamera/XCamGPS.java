/*
 * Package-private holder of one GPS fix, with fields and no methods.
 */
package com.velmelio.dfss.xcamera;

/**
 * GPS信息类
 *
 */
public class XCamGPS {
    float latitude;
    float longitude;
    float height;
    float heading;
    float speed;
    float quality;
    float number_sat;
}
