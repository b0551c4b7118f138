/*
 * Carries one frame's ADAS output: vanishing point, lane-departure state and lane points,
 * lane-keeping values, and forward-collision data with eight target slots. XCAlgoTrue.processImage
 * fills cross, lane_active, lane_type, lane_warning_flag, lkp_count, have_egolane_vehicle and the
 * fcw_* fields on one shared instance, so callers copy it with the copy constructor to keep a
 * frame. Fields it does not set stay at their defaults.
 */
package com.velmelio.dfss.xcamera;

/**
 * 对外暴露的ADAS结果，包括LDW,FCW,LKP
 *  LDW:lane_active,lane_warning_flag
 *  FCW:have_egolane_vehicle,fcw_warning_level,fcw_distance,fcw_ttc,fcw_ttc_confidence
 *  LKP:lkp_count
 */
public class XCamAlgoResult {
    /**
     * value() returns 0 for ACTIVE, SWIVEL1, SWIVEL2 and LOWLKP alike and -1 only for NONE, so
     * compare the constants themselves to tell the first four apart.
     */
    enum LKP_Event{
        LKP_EVENT_ACTIVE(0),
        LKP_EVENT_SWIVEL1(0),
        LKP_EVENT_SWIVEL2(0),
        LKP_EVENT_LOWLKP(0),
        LKP_EVENT_NONE(-1);

        private int _value;

        LKP_Event(int value){
            _value = value;
        }

        public int value(){
            return _value;
        }
    }
    //消失点
    public int[] cross = new int[2];

    //平滑后的pitch和yaw角
    public float pitch_refined;
    public float yaw_refined;

    //LDW车道线是否有效
    public int[] lane_active = new int[2];
    //线类型 -1：车道线奇异概率比较大，0：非实线，1：实线
    public int[] lane_type = new int[2];
    //0:not cross 1: left going right 2: right going left
    public int[]lane_warning_flag = new int[2];
    //目前的车道线、越线报警结果
    public int warning_result;
    //左偏离
    public char departure_left;
    //右偏离
    public char departure_right;
    //左偏离持续
    public int departure_coast;
    //右偏离持续
    public int warning_coast;
    public boolean last_departure_left;
    public boolean last_warning_left;
    //TLC计时
    public int tlc_warning_coast;
    //车道线左右距离车中心计算
    public float L_Dis;
    public float R_Dis;
    public float curvature;
    public float heading_angle;
    //车道线坐标
    public int[] L_PointsX = new int[12];
    public int[] L_PointsY = new int[12];
    public int[] R_PointsX = new int[12];
    public int[] R_PointsY = new int[12];
    /**
     * Starts null until assigned.
     */
    public LKP_Event lkp_event;
    /**
     * A float, although XCAlgoTrue fills it with the whole number counter/20, in 0..60.
     */
    public float lkp_count;
    public boolean is_drift;
    public boolean is_dzone;
    public boolean is_on;
    public float std_offset;
    //FCW传出参数
    //前车targets
    public int vehicle_count;
    /**
     * Eight slots, each null until a target is stored.
     */
    public XCamFCWTarget[] fcw_target_list = new XCamFCWTarget[8];
    //主目标距离、TTC
    public float fcw_distance;
    public float fcw_ttc ;
    //主目标置信度
    public float fcw_ttc_confidence;
    //0:NONE 1:Assistance 2:Forward Collision
    public int fcw_warning_level;
    //自车道车辆标志
    public boolean have_egolane_vehicle ;


    public XCamAlgoResult(){
    }
    /**
     * Clones every int array, so later writes to the source do not reach the copy. fcw_target_list
     * is cloned only at array level, so the XCamFCWTarget objects are shared, and lkp_event refers
     * to the same enum constant. A null source or a null array field throws NullPointerException.
     */
    public XCamAlgoResult(XCamAlgoResult otherResult){
        cross = otherResult.cross.clone();
        pitch_refined = otherResult.pitch_refined;
        yaw_refined = otherResult.yaw_refined;
        lane_active = otherResult.lane_active.clone();
        lane_warning_flag = otherResult.lane_warning_flag.clone();
        warning_result = otherResult.warning_result;
        departure_left = otherResult.departure_left;
        departure_right = otherResult.departure_right;
        departure_coast = otherResult.departure_coast;
        warning_coast = otherResult.warning_coast;
        last_departure_left = otherResult.last_departure_left;
        last_warning_left = otherResult.last_warning_left;
        tlc_warning_coast = otherResult.tlc_warning_coast;
        L_Dis = otherResult.L_Dis;
        R_Dis = otherResult.R_Dis;
        curvature = otherResult.curvature;
        heading_angle = otherResult.heading_angle;
        L_PointsX = otherResult.L_PointsX.clone();
        L_PointsY = otherResult.L_PointsY.clone();
        R_PointsX = otherResult.R_PointsX.clone();
        R_PointsY = otherResult.R_PointsY.clone();
        lane_type = otherResult.lane_type.clone();
        lkp_event = otherResult.lkp_event;
        lkp_count = otherResult.lkp_count;
        is_drift = otherResult.is_drift;
        is_dzone = otherResult.is_dzone;
        is_on = otherResult.is_on;
        std_offset = otherResult.std_offset;
        have_egolane_vehicle = otherResult.have_egolane_vehicle;
        fcw_warning_level = otherResult.fcw_warning_level;
        fcw_distance = otherResult.fcw_distance;
        fcw_ttc = otherResult.fcw_ttc ;
        fcw_ttc_confidence = otherResult.fcw_ttc_confidence;
        vehicle_count = otherResult.vehicle_count;
        fcw_target_list = otherResult.fcw_target_list.clone();
    }
    /**
     * Stores the two arrays by reference, so later changes by the caller show through. All other
     * fields, including cross and lane_type, keep their defaults.
     */
    public XCamAlgoResult(int[] lane_active, int[] lane_warning_flag, boolean have_egolane_vehicle,
                          int fcw_warning_level, float fcw_distance, float fcw_ttc) {
        this.lane_active = lane_active;
        this.lane_warning_flag = lane_warning_flag;
        this.have_egolane_vehicle = have_egolane_vehicle;
        this.fcw_warning_level = fcw_warning_level;
        this.fcw_distance = fcw_distance;
        this.fcw_ttc =fcw_ttc;
    }
}
