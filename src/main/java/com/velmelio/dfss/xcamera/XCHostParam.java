package com.velmelio.dfss.xcamera;

/**
 * 用于ADAS的车身信息类
 *
 */
public class XCHostParam {
    // 车身速率(m/s)
    float velocity;
    // 方向盘角度(rad)
    float steering;
    // 方向灯(1:left; 0:off; 2:right)
    int blinker;
    // 刹车(1:on; 0:off)
    int brake;
    // 灯光(1:on; 0:off)
    int light;
    // 雨刷(1:on; 0:off)
    int wiper;
    // 检测-数据差(s)
    float time_difference;
    // 横摆角(rad)
    float yawrate;
}
