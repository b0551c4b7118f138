/*
 * Describes one forward-collision target: distance, extents in the image, class, confidences, time
 * to collision, and the heading and ego-lane flags.
 */
package com.velmelio.dfss.xcamera;

public class XCamFCWTarget{
    //欧式相对于车头的距离
    float distance;
    //目标在上，下，左，有在图中最大包围距离
    float l_left,l_right,l_top,l_bottom;
    //欧式类别结果
    int veh_class;
    //类别置信度
    float veh_class_confidence ;
    //目标置信度
    float veh_confidence;
    //Time to collision
    float ttc;
    //是否正前方目标，即是否主目标
    boolean is_heading_vehicle;
    //是否自车道
    boolean is_egolane_vehicle;
    /**
     * The only constructor copies all eleven primitive fields from another target, so the two
     * share no state; a null argument throws NullPointerException.
     */
    public XCamFCWTarget(XCamFCWTarget otherTarget){
        this.is_heading_vehicle = otherTarget.is_heading_vehicle;
        this.is_egolane_vehicle = otherTarget.is_egolane_vehicle;
        this.distance = otherTarget.distance;
        this.l_left = otherTarget.l_left;
        this.l_right = otherTarget.l_right;
        this.l_top = otherTarget.l_top;
        this.l_bottom = otherTarget.l_bottom;
        this.veh_class =otherTarget.veh_class ;
        this.veh_class_confidence = otherTarget.veh_class_confidence;
        this.veh_confidence = otherTarget.veh_confidence;
        this.ttc = otherTarget.ttc;
    }
}
