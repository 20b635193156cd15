/*
 * Builds a plotter command string for a rounded rectangle with a rounded notch cut into its top
 * edge, using HP-GL style PU and PD commands. The constructor scales every size by 40 into plotter
 * units. nlist() then samples eight quarter-circle arcs in a fixed order: the outer corners
 * top-left, bottom-left, bottom-right and top-right, then the notch's right top, right bottom,
 * left bottom and left top. Straight edges come from the pen-down jump between one arc's last
 * point and the next arc's first point. Each arc also traces an android Path in screen
 * coordinates, and that loop sets the starting angle of the plotted samples.
 */
package com.ixderex.util;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * nlist() keeps its working values (angles, scale, current box) in these fields and overwrites
 * them arc by arc, so after a call they hold the values of the last arc computed.
 */
public class NotchConfig {

    int screenWidth;
    int screenHeight;

    /**
     * Outer corner radius in input units; the plotted corners use it times 40 as their radius in
     * plotter units.
     */
    double m_ArcRadius=5;
    double m_ArcStartAngle;
    double m_ArcEndAngle;
    /**
     * Each quarter arc is cut into this many steps, 90 / 150 = 0.6 degrees per step, and the point
     * loops take 151 samples to include both ends.
     */
    double m_SegmentNumble= 150;

    /**
     * Radius of the two bottom corners of the notch; the constructor also subtracts two of these
     * from the notch depth.
     */
    double d_ArcRadius=3;
    double d_ArcStartAngle;
    double d_ArcEndAngle;
    double d_SegmentNumble= 150;

    /**
     * Radius of the two corners where the notch meets the top edge.
     */
    double t_ArcRadius=3;
    double t_ArcStartAngle;
    double t_ArcEndAngle;
    double t_SegmentNumble= 150;

    /**
     * Largest gap between a chord and its arc, r * (1 - cos(step / 2)); for r = 5 and a 0.6 degree
     * step this is about 0.00007 input units.
     */
    double m_ErrorValue;
    /**
     * Approximate 2π used for every degree-to-radian conversion here; against Math.PI it shortens
     * each angle by under a millionth of its value.
     */
    double PI2 = 3.14159 *2;

    /**
     * Accumulates the command text; the first arc in nlist() assigns it instead of appending, so
     * repeated calls return the same string rather than a growing one.
     */
    String plt="";

    double d_temp;
    int dwStaticHeight;//矩形框的高度
    int dwStaticWidth;//矩形框的宽度
    double dbScalePltDraw;//做等比率放大处理
    /**
     * Screen-space left and top of the 100 by 100 boxes for the top corners; downWidth and
     * downHeight give the right and bottom of the other boxes.
     */
    float topWidth = 200;//上面的宽
    float topHeight = 200;//上面的高
    float downWidth;//下面的宽
    float downHeight;//下面的高
    /**
     * Outer width and height in plotter units; the constructor overwrites both, e.g. a_width 50
     * gives 2000.
     */
    double adwidth=2000;
    double adhight=4000;
    /**
     * Notch width and adjusted depth in plotter units, also overwritten by the constructor.
     */
    double n_width=240;
    double n_hight=240;

    /**
     * Stores the three radii as given and multiplies the sizes by 40, which matches the HP-GL
     * plotter unit of 0.025 mm if input is in millimetres.
     */
    public NotchConfig(double arcRadius, double d_ArcRadius, double t_ArcRadius, double a_width, double a_hight,double _n_width, double _n_hight) {
        m_ArcRadius = arcRadius;//刀头弧度等信息
        this.d_ArcRadius = d_ArcRadius;
        this.t_ArcRadius = t_ArcRadius;
        adwidth = a_width *40;
        adhight = a_hight *40;
        n_width = _n_width *40;
        // Subtracting both bottom radii makes n_hight the depth where the bottom arcs begin, so
        // the notch floor lands at _n_hight * 40: with _n_hight 10 and d_ArcRadius 3, n_hight is
        // 160 and the floor is at 160 + 2 * 3 * 40 = 400.
        n_hight = (_n_hight - 2 * d_ArcRadius) *40;//扎口整体高度
    }

    /**
     * screenWidth and screenHeight only move the screen boxes; every plotter coordinate in the
     * result depends only on the constructor values.
     */
    public String nlist() {
        downWidth = (float) (screenWidth *0.7);
        downHeight =(float)(screenWidth *0.7) ;
        // The final values put the right boxes' edge 200 pixels in from the screen's right and the
        // bottom boxes' edge 400 pixels up from its bottom.
        downWidth = screenWidth -200;
        downHeight = screenHeight-400;

        //左上弧形刀头
        m_ArcStartAngle = 180;
        m_ArcEndAngle = 270;
        m_ErrorValue = 0;

        RectF oval_dst = new RectF(topWidth, topHeight, topWidth + 100, topHeight + 100);

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        // Fits the arc in its box: the shorter side 100 over the diameter 2 * 5 gives 10, so the
        // screen radius is 5 * 10 = 50, half the box.
        dbScalePltDraw = d_temp / (2 * m_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        double fromAngle = PI2 * m_ArcStartAngle / 360;
        // For 180 to 270 degrees this is 90 / 150 = 0.6 degrees, about 0.010472 radians in
        // newAngle.
        double deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        double newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        double nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = m_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        Path pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ m_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
                // Besides tracing the Path, this loop leaves nowAngle at fromAngle plus 151 steps,
                // 180 + 90.6 = 270.6 degrees, and the plotter samples below start from there;
                // changing its count or removing it moves every plotted arc.
                for (int i = 0; i < m_SegmentNumble; i++) {
                     pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+m_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                                (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
                    nowAngle = nowAngle + newAngle;
                }
        List list = new ArrayList();
        PLTPoint vv;
        double r = m_ArcRadius;
        double angle = nowAngle;
        String lsx="",rsx="",lsy="",rsy="";
        for (int i = 0; i < (m_SegmentNumble + 1); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            // Samples sweep 270.6 to 360.6 degrees around (r*40, r*40), with cos negated to mirror
            // X; for r = 5 the first point is about (197, 0) and the last about (0, 202) after the
            // long casts truncate.
            vv.X = (long)((r * (-Math.cos(angle)) + r) *40);
            vv.Y = (long)((r * Math.sin(angle) + r) *40);
            // Only the first sample sets the lead-in point; the cast happens before the offsets,
            // so for r = 5 lsx, lsy is (202 + 100, 0 - 40) = (302, -40).
            if(i ==0){
                rsx = String.valueOf((long)((r * Math.cos(angle) + r) *40)-100);
                rsy = String.valueOf((long)((r * Math.sin(angle) + r) *40));
                lsx = String.valueOf((long)((r * Math.cos(angle) + r) *40)+100);
                lsy = String.valueOf((long)((r * Math.sin(angle) + r) *40)-40);
            }
            angle = angle + newAngle;
            list.add(i, vv.X + "," +vv.Y);
        }
        // Initialise commands, a pen-up move to the lead-in point and pen-down there, so the first
        // listed PD draws a short stroke from (302, -40) into the arc.
        String sstr = "IN IN PU"+lsx+","+lsy+"; PD"+lsx+","+lsy+"; " ;
        String estr = "";
        String str = "";
                for (int i = 0; i < list.size(); i++) {
                    if(i==0) str = "PD"+list.get(0).toString() + "; ";
                    else str = str + "PD"+list.get(i).toString() + "; ";
                }
                plt = sstr + str + estr;

        //左下弧形刀头
        oval_dst = new RectF(topWidth, downHeight - 100, topWidth + 100, downHeight);
        // Bottom-left corner: plotted samples run from 180.6 to 270.6 degrees.
        m_ArcStartAngle = 90;
        m_ArcEndAngle = 180;
        m_ErrorValue = 0;

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        dbScalePltDraw = d_temp / (2 * m_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        fromAngle = PI2 * m_ArcStartAngle / 360;
        deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = m_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ m_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
        for (int i = 0; i < m_SegmentNumble; i++) {
            pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+m_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                    (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
            nowAngle = nowAngle + newAngle;
        }
        list = new ArrayList();
        r = m_ArcRadius;
        angle = nowAngle;
        for (int i = 0; i < (m_SegmentNumble + 1); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            vv.X = (long)((r * Math.cos(angle) + r) *40);
            // The offset moves the centre to (r*40, adhight - r*40); with adhight 4000 and r = 5
            // the arc runs from about (0, 3802) to (202, 3999), so reaching its first point draws
            // the left edge.
            vv.Y = (long)((r * (-Math.sin(angle)) + r) *40 + (adhight - 2 * r*40));
            angle = angle + newAngle;
            list.add(i, vv.X + "," +vv.Y);
        }
        sstr = "" ;
        estr = "";
        str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "PD"+list.get(i).toString() + "; ";
        }
        // Each block appends to plt, so the block order is the cutting order of the outline.
        plt = plt + sstr + str + estr;

        //右下弧形刀头
        oval_dst = new RectF(downWidth - 100, downHeight-100, downWidth, downHeight);
        // Bottom-right corner: samples run from 90.6 to 180.6 degrees.
        m_ArcStartAngle = 0;
        m_ArcEndAngle = 90;
        m_ErrorValue = 0;

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        dbScalePltDraw = d_temp / (2 * m_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        fromAngle = PI2 * m_ArcStartAngle / 360;
        deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = m_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ m_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
        for (int i = 0; i < m_SegmentNumble; i++) {
            pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+m_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                    (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
            nowAngle = nowAngle + newAngle;
        }
        list = new ArrayList();
        r = m_ArcRadius;
        angle = nowAngle;
        for (int i = 0; i < (m_SegmentNumble + 1); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            // Centre (adwidth - r*40, adhight - r*40); with adwidth 2000 the arc runs from about
            // (1802, 3999) to (1999, 3797), the jump from the previous arc drawing the bottom
            // edge.
            vv.X = (long)((r * (-Math.cos(angle)) + r)*40 +  (adwidth - 2 * r*40));
            vv.Y = (long)((r * Math.sin(angle) + r)*40 + (adhight - 2 * r*40));
            angle = angle + newAngle;
            list.add(i, vv.X + "," +vv.Y);
        }
        sstr = "" ;
        estr = "";
        str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "PD"+list.get(i).toString() + "; ";
        }
        plt = plt + sstr + str + estr;

        //右上弧形刀头
        oval_dst = new RectF(downWidth - 100, topHeight, downWidth, topHeight+100);
        // Top-right corner: samples run from 360.6 to 450.6 degrees.
        m_ArcStartAngle = 270;
        m_ArcEndAngle = 360;
        m_ErrorValue = 0;

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        dbScalePltDraw = d_temp / (2 * m_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        fromAngle = PI2 * m_ArcStartAngle / 360;
        deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = m_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ m_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
        for (int i = 0; i < m_SegmentNumble; i++) {
            pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+m_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                    (float)((oval_dst.bottom +oval_dst.top) /2+m_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
            nowAngle = nowAngle + newAngle;
        }
        list = new ArrayList();
        r = m_ArcRadius;
        angle = nowAngle;
        for (int i = 0; i < (m_SegmentNumble + 1); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            // Centre (adwidth - r*40, r*40); the arc runs from about (1999, 197) to (1797, 0),
            // drawing the right edge on the way in.
            vv.X = (long)((r * (Math.cos(angle)) + r) *40 +  (adwidth - 2 * r*40));
            vv.Y = (long)((r * (-Math.sin(angle)) + r) *40 );
            angle = angle + newAngle;
            list.add(i, vv.X + "," +vv.Y);
        }
        sstr = "" ;
        estr = "";
        str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "PD"+list.get(i).toString() + "; ";
        }
        // Nothing follows these points, so the next PD, at the notch, draws the top edge inward
        // from about (1797, 0).
        plt = plt + sstr + str;

        //下面是左1右1扎口打印
        m_ArcStartAngle = 180;
        // The next four arcs shape the notch between x = (adwidth - n_width) / 2 and (adwidth +
        // n_width) / 2, right side first; this setup repeats the first corner's but with
        // t_ArcRadius.
        m_ArcEndAngle = 270;
        m_ErrorValue = 0;

        oval_dst = new RectF(topWidth, topHeight, topWidth + 100, topHeight + 100);

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        dbScalePltDraw = d_temp / (2 * t_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        fromAngle = PI2 * m_ArcStartAngle / 360;
        deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = t_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ t_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+t_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
        for (int i = 0; i < m_SegmentNumble; i++) {
            pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+t_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                    (float)((oval_dst.bottom +oval_dst.top) /2+t_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
            nowAngle = nowAngle + newAngle;
        }
        list = new ArrayList();
        r = t_ArcRadius;
        angle = nowAngle;
        // An extra point at the same X but Y = 0 fixes the start on the top edge; the loop's first
        // sample falls on nearly the same spot, (1238, 0) for r = 3, adwidth 2000, n_width 240.
        vv = new PLTPoint();
        vv.PD = (byte)2;
        // Centre ((adwidth + n_width)/2 + r*40, r*40), so the arc bends from the top edge down to
        // the right wall, ending near (1120, 121).
        vv.X = (long)((r * (-Math.cos(angle)) + r) *40 + (adwidth + n_width)/2 );
        vv.Y = 0 ;
        list.add(vv.X + "," +vv.Y);
        for (int i = 0; i < (m_SegmentNumble + 1); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            vv.X = (long)((r * (-Math.cos(angle)) + r) *40 + (adwidth + n_width)/2 );
            vv.Y = (long)((r * Math.sin(angle) + r) *40 ) ;
            angle = angle + newAngle;
            list.add(vv.X + "," +vv.Y);
        }
        sstr = "" ;
        estr = "";
        str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "PD"+list.get(i).toString() + "; ";
        }
        plt = plt + sstr + str + estr;

        //右下弧形刀头
        oval_dst = new RectF(downWidth - 100, downHeight-100, downWidth, downHeight);
        m_ArcStartAngle = 0;
        m_ArcEndAngle = 90;
        m_ErrorValue = 0;

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        // The notch's bottom corners use d_ArcRadius for scale, error and radius.
        dbScalePltDraw = d_temp / (2 * d_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        fromAngle = PI2 * m_ArcStartAngle / 360;
        deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = d_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ d_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+d_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
        for (int i = 0; i < m_SegmentNumble; i++) {
            pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+d_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                    (float)((oval_dst.bottom +oval_dst.top) /2+d_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
            nowAngle = nowAngle + newAngle;
        }
        list = new ArrayList();
        r = d_ArcRadius;
        angle = nowAngle;
        for (int i = 0; i < (m_SegmentNumble + 1); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            // Centre ((adwidth + n_width)/2 - r*40, n_hight + r*40); with d = 3 and n_hight 160
            // the samples run from about (1001, 399) to (1119, 278).
            vv.X = (long)((r * (-Math.cos(angle))  + r) *40 + (adwidth+ n_width)/2 - r * 80);
            vv.Y = (long)((r * Math.sin(angle) + r) *40 + n_hight );
            angle = angle + newAngle;
            list.add(i, vv.X + "," +vv.Y);
        }
        // Reversing starts the points on the right wall at about (1119, 278) and ends them on the
        // floor near (1001, 399), so the pen goes down the wall from the previous arc instead of
        // jumping across.
        Collections.reverse(list);
        sstr = "" ;
        estr = "";
        str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "PD"+list.get(i).toString() + "; ";
        }
        plt = plt + sstr + str + estr;

        //左下弧形刀头
        oval_dst = new RectF(topWidth, downHeight - 100, topWidth + 100, downHeight);
        m_ArcStartAngle = 90;
        m_ArcEndAngle = 180;
        m_ErrorValue = 0;

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        dbScalePltDraw = d_temp / (2 * d_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        fromAngle = PI2 * m_ArcStartAngle / 360;
        deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = d_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ d_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+d_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
        for (int i = 0; i < m_SegmentNumble; i++) {
            pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+d_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                    (float)((oval_dst.bottom +oval_dst.top) /2+d_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
            nowAngle = nowAngle + newAngle;
        }
        list = new ArrayList();
        r = d_ArcRadius;
        angle = nowAngle;
        // This loop runs 150 times, so its last sample lands at 180.6 + 149 * 0.6 = 270 degrees.
        for (int i = 0; i < (m_SegmentNumble ); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            // Centre ((adwidth - n_width)/2 + r*40, n_hight + r*40); samples run from about (880,
            // 281) on the left wall to near (1000, 400) on the floor.
            vv.X = (long)((r * Math.cos(angle) + r) *40 + (adwidth - n_width)/2);
            vv.Y = (long)((r * (-Math.sin(angle)) + r) *40 + n_hight );
            angle = angle + newAngle;
            list.add(i, vv.X + "," +vv.Y);
        }
        // After reversing, the cut continues along the floor to about x = 1000, then curves up
        // into the left wall at about (880, 281).
        Collections.reverse(list);
        sstr = "" ;
        estr = "";
        str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "PD"+list.get(i).toString() + "; ";
        }
        plt = plt + sstr + str;

        //右上弧形刀头
        oval_dst = new RectF(downWidth - 100, topHeight, downWidth, topHeight+100);
        m_ArcStartAngle = 270;
        m_ArcEndAngle = 360;
        m_ErrorValue = 0;

        dwStaticWidth = (int)Math.abs(oval_dst.right - oval_dst.left);//矩形框的宽度
        dwStaticHeight = (int)Math.abs(oval_dst.bottom - oval_dst.top);//矩形框的高度
        if (dwStaticWidth < dwStaticHeight) {
            d_temp = dwStaticWidth;
        } else d_temp = dwStaticHeight;
        dbScalePltDraw = d_temp / (2 * t_ArcRadius);

        //其次,定义弧长起始角度，每份弧长的角度
        fromAngle = PI2 * m_ArcStartAngle / 360;
        deltaAngle = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;//角度
        newAngle = PI2 * deltaAngle / 360;//弧度

        //画弧需要的参数
        nowAngle = fromAngle + newAngle;

        //弧长的误差说明
        m_ErrorValue = t_ArcRadius * (1 - Math.cos(newAngle / 2));

        //生成圆弧的路径
        pathArc = new Path();

        pathArc.moveTo((float)((oval_dst.right +oval_dst.left) /2+ t_ArcRadius * dbScalePltDraw * Math.cos(fromAngle)),
                (float)((oval_dst.bottom +oval_dst.top) /2+t_ArcRadius * dbScalePltDraw * Math.sin(fromAngle)));
        for (int i = 0; i < m_SegmentNumble; i++) {
            pathArc.lineTo((float)((oval_dst.right +oval_dst.left) /2+t_ArcRadius * dbScalePltDraw * Math.cos(nowAngle)),
                    (float)((oval_dst.bottom +oval_dst.top) /2+t_ArcRadius * dbScalePltDraw * Math.sin(nowAngle)));
            nowAngle = nowAngle + newAngle;
        }
        list = new ArrayList();
        r = t_ArcRadius;
        angle = nowAngle;
        for (int i = 0; i < (m_SegmentNumble + 1); i++) {
            vv = new PLTPoint();
            vv.PD = (byte)2;
            // Centre ((adwidth - n_width)/2 - r*40, r*40); samples from 360.6 degrees run from
            // about (879, 118) on the left wall out to (758, 0) on the top edge.
            vv.X = (long)(( (r * Math.cos(angle)) + r) *40 +  (adwidth  - n_width)/2 - r * 40 * 2 );
            vv.Y = (long)((r * (-Math.sin(angle)) + r) *40);
            angle = angle + newAngle;
            list.add(i, vv.X + "," +vv.Y);
        }
        sstr = "" ;
        // The tail draws the rest of the top edge to (0, 0), lifts the pen there and ends with the
        // fixed "@;" string.
        estr = "PD0,0; PU0,0; @;";
        str = "";
        for (int i = 0; i < list.size(); i++) {
            str = str + "PD"+list.get(i).toString() + "; ";
        }
        plt = plt + sstr + str + estr;

        // Puts the angle fields back to the top-left values; the returned string does not depend
        // on them.
        m_ArcStartAngle = 180;
        m_ArcEndAngle = 270;
        m_ErrorValue = 0;

        return plt;
    }

}
