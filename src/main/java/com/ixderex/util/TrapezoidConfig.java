package com.ixderex.util;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * 梯形裁切线配置
 */

public class TrapezoidConfig {
    double top;
    double down;

    Paint bpaint;
    double height;
    String plt;

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getDown() {
        return down;
    }

    public void setDown(double down) {
        this.down = down;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getPlt() {
        return plt;
    }

    public void setPlt(String plt) {
        this.plt = plt;
    }

    public TrapezoidConfig(double top, double down,double height) {
        this.top = top;
        this.down = down;
        this.height = height;

    }

    /**
     * Builds the trapezoid cut path as a PLT string, stores it in plt and returns it. The base
     * lies on Y=0 from 0 to down, and the top edge, top wide, is centred above it at height.
     */
    public String tzlist() {
        List<String> list = new ArrayList<>();
        PLTPoint wpltPoint1 = new PLTPoint();
        //起点
        wpltPoint1.PD = 2;
        wpltPoint1.X = 0;
        wpltPoint1.Y = 0;
        list.add(wpltPoint1.X + "," + wpltPoint1.Y);
        PLTPoint wpltPoint2 = new PLTPoint();
        wpltPoint2.PD = 2;
        // Each value is scaled by 40 before the long cast, so fractions of a millimetre stay. For
        // example, top=5, down=10, height=3.7 gives X=(long)(2.5*40)=100 and Y=(long)(3.7*40)=148.
        wpltPoint2.X = (long) ((0 + (down - top) / 2) * 40);
        wpltPoint2.Y = (long) ((0 + height) * 40);
        list.add(wpltPoint2.X + "," + wpltPoint2.Y);
        PLTPoint wpltPoint3 = new PLTPoint();
        wpltPoint3.PD = 2;
        wpltPoint3.X = (long) ((down - (down - top) / 2) * 40);
        wpltPoint3.Y = (long) ((0 + height) * 40);
        list.add(wpltPoint3.X + "," + wpltPoint3.Y);
        PLTPoint wpltPoint4 = new PLTPoint();
        wpltPoint4.PD = 2;
        wpltPoint4.X = (long) ((down) * 40);
        wpltPoint4.Y = 0;
        list.add(wpltPoint4.X + "," + wpltPoint4.Y);
        PLTPoint wpltPoint5 = new PLTPoint();
        wpltPoint5.PD = 2;
        // The last stroke runs along the base past the start, ending at X=-100.
        wpltPoint5.X = -100;
        wpltPoint5.Y = 0;
        list.add(wpltPoint5.X + "," + wpltPoint5.Y);

        String sstr = "IN IN ";

        String str = "";
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                // The first entry adds a lead-in down to Y=-50 before reaching the start. For
                // top=5, down=10, height=3 the result is "IN IN PU0,0; PD0,-50; PD0,0; PD100,120;
                // PD300,120; PD400,0; PD-100,0; ".
                str = "PU0,0; PD0,-" + 50 + "; PD" + list.get(0).toString() + "; ";
            } else {
                str += "PD" + list.get(i).toString() + "; ";
            }
        }
        return plt = sstr + str;
    }
}
