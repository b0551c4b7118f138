/*
 * Mutable holder of the supplied camera pose (position x/y/z, tilt, roll, pan), vehicle width and
 * four id strings. XCCameraParam.buildInstance reads it through the getters, and
 * XCAlgo.initAdaswithCamera takes it as input. Each setter overwrites one field without checks.
 */
package com.velmelio.dfss.xcamera;

/**
 * C参数，对外暴露的接口，get/set
 */
public class XCCameraParamC {
    private float position_x;
    private float position_y;
    private float position_z;
    private float tilt;
    private float roll;
    private float pan;
    private float vehicleWidth;
    private String versionNum;
    private String brandID;
    private String seriesID;
    private String modelID;
    /**
     * Leaves every float at 0 and every string null until the setters are called.
     */
    public XCCameraParamC(){}
    /**
     * Arguments come in field order: the six pose values, vehicleWidth, then versionNum, brandID,
     * seriesID and modelID. All are stored as given.
     */
    public XCCameraParamC(float position_x, float position_y, float position_z, float tilt, float roll, float pan,
                          float vehicleWidth, String versionNum, String brandID, String seriesID, String modelID) {
        this.position_x = position_x;
        this.position_y = position_y;
        this.position_z = position_z;
        this.tilt = tilt;
        this.roll = roll;
        this.pan = pan;
        this.vehicleWidth = vehicleWidth;
        this.versionNum = versionNum;
        this.brandID = brandID;
        this.seriesID = seriesID;
        this.modelID = modelID;
    }
    /**
     * Builds three lines joined by \n: position and tilt; then roll, pan, vehicleWidth and
     * versionNum; then the three ids. Null strings print as null.
     */
    public String toString(){
        return "x:"+position_x+" y:"+position_y+" z:"+position_z+" tilt:"+tilt+"\n"
                +" roll:"+roll+" pan:"+pan+" vehicleWidth:"+vehicleWidth+" versionNum:"+versionNum+"\n"
                +" brandID:"+brandID+" seriesID:"+seriesID+" modelID:"+modelID;
    }

    /**
     * Getter names use camel case while the fields use underscores, e.g. getPositionX returns
     * position_x.
     */
    public float getPositionX() {
        return position_x;
    }

    public float getPositionY() {
        return position_y;
    }

    public float getPositionZ() {
        return position_z;
    }

    public float getTilt() {
        return tilt;
    }

    public float getRoll() {
        return roll;
    }

    public float getPan() {
        return pan;
    }

    public float getVehicleWidth() {
        return vehicleWidth;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public String getBrandID() {
        return brandID;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public String getModelID() {
        return modelID;
    }

    /**
     * Setters follow the getter names and replace the value outright.
     */
    public void setPositionX(float position_x) {
        this.position_x = position_x;
    }

    public void setPositionY(float position_y) {
        this.position_y = position_y;
    }

    public void setPositionZ(float position_z) {
        this.position_z = position_z;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPan(float pan) {
        this.pan = pan;
    }

    public void setVehicleWidth(float vehicleWidth) {
        this.vehicleWidth = vehicleWidth;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public void setBrandID(String brandID) {
        this.brandID = brandID;
    }

    public void setSeriesID(String seriesID) {
        this.seriesID = seriesID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }
}
