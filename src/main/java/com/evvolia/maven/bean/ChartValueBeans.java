/*
 * Holds one chart point as an X string and a Y string, each read and written through a plain
 * getter and setter.
 */
package com.evvolia.maven.bean;

/**
 * X、Y轴数值
 */
public class ChartValueBeans {
    //X轴
    private String xval;
    //Y轴
    private String yval;

    public String getXVal() {
        return xval;
    }

    public void setXVal(String xval) {
        this.xval = xval;
    }

    public String getYVal() {
        return yval;
    }

    public void setYVal(String yval) {
        this.yval = yval;
    }


}
