package com.ixderex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed circle of the given radius (mm) as PLT text, 40 units per mm.
 */
public class ArcConfig {
    double radius;
    String plt;
    int m_SegmentNumble = 120;

    public ArcConfig(double radius) {
        this.radius = radius;
    }

    /**
     * The circle centred at (r, r), from (2r, r) round to the same point: "IN IN PUx0,y0;
     * PDx0,y0; PD...; PDx0,y0; ".
     */
    public String arclist() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i <= m_SegmentNumble; i++) {
            double angle = 2 * Math.PI * i / m_SegmentNumble;
            PLTPoint vv = new PLTPoint();
            vv.PD = (byte) 2;
            vv.X = Math.round((radius * Math.cos(angle) + radius) * 40);
            vv.Y = Math.round((radius * Math.sin(angle) + radius) * 40);
            list.add(vv.X + "," + vv.Y);
        }
        String str = "IN IN PU" + list.get(0) + "; ";
        for (int i = 0; i < list.size(); i++) {
            str += "PD" + list.get(i) + "; ";
        }
        return plt = str;
    }
}
