/*
 * Derives photo-mission figures from the flight height, speed, total distance and the two
 * overlaps, using fixed sensor pixel dimensions and a diagonal field of view. The ground footprint
 * 2 * height * tan(FOV/2) drives both the line spacing and the along-track photo spacing, which
 * sets the photo interval and then the photo count. Overlaps are fractions, since each enters as
 * (1 - overlap).
 */
package com.ellatia.anank.kmap.utils;

import java.math.BigDecimal;

//拍照工具类
public class PhotoUtils {
    //参数定义区域
    private float PW = 5472; //单相纯像素宽度
    private float PH = 3648; //单相纯像素高度
    private float FOV = 84; //对角线视场角

    private float fly_height; //海拔高度
    private float fly_speed; //相邻航点间飞行速度
    private float fly_discount;//无人机整体里程，地速与飞行时间乘积

    private float heading_overlap; //航向重叠度
    private float line_overlap;//旁向重叠度

    public PhotoUtils(float height, float speed, float flydiscount, float head_overlap, float line_overlap) {
        fly_height = height;
        fly_speed = speed;
        fly_discount = flydiscount;

        heading_overlap = head_overlap;
        this.line_overlap = line_overlap;
    }

    /* 依据海拔获取摄影比例尺 */
    private float getHeadingGap() { //两张照片地面间距 *(1-航向重叠度)= 航向拍照间隙（米） /M 比例尺 计算间隔时间
        // For height 100 and overlap 0.8: 2 * 100 * tan(42 degrees) is about 180.08, times
        // 3648/5472 gives 120.05, times 0.2 gives about 24.01 m between photos.
        return (float) (2 * fly_height * PH * Math.tan(Math.toRadians((FOV / 2))) * (1 - heading_overlap) / PW);
    }

    /* 依据旁向重叠度获取线间距（m) */
    public double getLineGap() {
        float m_lineGap = (float) (2 * fly_height * Math.tan(Math.toRadians((FOV / 2))) * (1 - line_overlap));
        // The float is converted through its String form so the double keeps the float's printed
        // digits; with height 100 and line overlap 0.7 the gap is about 54.02 m.
        BigDecimal b = new BigDecimal(String.valueOf(m_lineGap));
        //转换为double类型
        return b.doubleValue();
    }

    /* 计算航向方向摄影间隔，最短为2s */
    public int getPhoto_interval() {
        int inter =0;
        float photo_interval_float = getHeadingGap() / fly_speed;
        // The interval is floored to whole seconds and raised to at least 2; 24.01 m at 5 m/s
        // gives 4.8, which becomes 4.
        inter = (int)Math.floor(photo_interval_float);
        if(inter<2){
            inter=2;
        }
        return inter;
    }

    /* 依据里程计算拍点数量 里程/(速度*拍照间隔)*/
    public int getPhoto_count() {
        // The count is rounded up so the whole distance is covered; a distance of 1000 at 5 m/s
        // with a 4 s interval gives exactly 50.
        float photo_count_float = fly_discount / (fly_speed * getPhoto_interval());
        return (int) Math.ceil(photo_count_float);
    }
}
