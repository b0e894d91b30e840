/*
 * Maps a raw point into scaled coordinates. It subtracts the offset (scaleX, scaleY), divides by
 * scale times scaleBase, and truncates to int. The parameters start as an identity mapping and can
 * be overwritten in place or duplicated with getCopy.
 */
package com.wh2007.welvotia.mark;

import app.device.TimeUtil;

import java.io.Serializable;

//坐标比例关系
public class  CoordinateScale implements Serializable {
    private int scaleX;
    private int scaleY;
    private float scale;
    private float scaleBase;

    public CoordinateScale(){
        super();
        scaleX = 0;
        scaleY = 0;
        scale = 1f;
        scaleBase = 1f;
    }

    public int convertX(float x){
        // Example: x=113, scaleX=10, scale=2, scaleBase=2 gives 103/4 = 25.75, which the int cast
        // truncates to 25.
        return (int)((x - scaleX)/(scale * scaleBase));
    }

    public int convertY(float y){
        return (int)((y - scaleY)/(scale * scaleBase));
    }

    public int getCombineConvertXY(float x, float y){
        // Both axes are converted first and then combined into one int by TimeUtil.packInts.
        return TimeUtil.packInts(convertX(x), convertY(y));
    }

    public CoordinateScale getCopy(){
        return new CoordinateScale(scaleX, scaleY, scale, scaleBase);
    }

    public void setScaleParam(int sX, int sY, float mScale, float mScaleBase){
        scaleX = sX;
        scaleY = sY;
        scale = mScale;
        scaleBase = mScaleBase;
    }

    public CoordinateScale(int sX, int sY, float mScale, float mScaleBase){
        super();
        scaleX = sX;
        scaleY = sY;
        scale = mScale;
        scaleBase = mScaleBase;
    }
}
