/*
 * Holds the four coordinates of one click.
 */
package com.bc.loader;

/**
 * 一次点击按下与抬起的坐标
 */
public class ClickInfo {

    private int downX;
    private int downY;
    private int upX;
    private int upY;

    public void setDownX(int downX) {
        this.downX = downX;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public void setUpX(int upX) {
        this.upX = upX;
    }

    public void setUpY(int upY) {
        this.upY = upY;
    }

    @Override
    public String toString() {
        // Down coordinates then up coordinates, for example "100,200,102,205"; unset values print
        // as 0.
        return downX + "," + downY + "," + upX + "," + upY;
    }
}
