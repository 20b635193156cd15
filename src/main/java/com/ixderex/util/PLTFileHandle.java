package com.ixderex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads PLT text (IN, PUx,y, PDx,y, @; 40 units per mm) into points, transforms them and writes
 * the cut job: "IN IN PUx,y; PDx,y; ... PU0,0; @;".
 */
public class PLTFileHandle {

    public static long iMinX, iMinY;
    public static long MaxXLenght, MaxYLenght;

    private static final byte PU = 1;
    private static final byte PD = 2;

    private List<PLTPoint> pointList = new ArrayList<>();

    /**
     * Parses text into the working points, replacing them. Separators are ';' and spaces; unknown
     * tokens (IN, @, U0,0, ...) are skipped.
     */
    public void ReadFiletoPoint(String text) {
        pointList = new ArrayList<>();
        if (text == null) {
            return;
        }
        for (String t : text.split("[;\\s]+")) {
            if (!t.matches("P[UD]-?\\d+,-?\\d+(,-?\\d+,-?\\d+)*")) {
                continue;
            }
            String[] v = t.substring(2).split(",");
            for (int i = 0; i + 1 < v.length; i += 2) {
                pointList.add(point(Long.parseLong(v[i]), Long.parseLong(v[i + 1]), t.charAt(1) == 'U' ? PU : PD));
            }
        }
    }

    public void GetPointMinMax() {
        long minX = 0, minY = 0, maxX = 0, maxY = 0;
        for (int i = 0; i < pointList.size(); i++) {
            PLTPoint p = pointList.get(i);
            if (i == 0 || p.X < minX) minX = p.X;
            if (i == 0 || p.Y < minY) minY = p.Y;
            if (i == 0 || p.X > maxX) maxX = p.X;
            if (i == 0 || p.Y > maxY) maxY = p.Y;
        }
        iMinX = minX;
        iMinY = minY;
        MaxXLenght = maxX - minX;
        MaxYLenght = maxY - minY;
    }

    public void OffsetOrigin(long minX, long minY) {
        move(-minX, -minY);
    }

    /**
     * Mirrors inside [0, extent]: xAxis != 0 mirrors about the X axis (flips Y), yAxis != 0 about
     * the Y axis (flips X). Called after OffsetOrigin.
     */
    public void DataMirror(int xAxis, int yAxis) {
        for (PLTPoint p : pointList) {
            if (xAxis != 0) p.Y = MaxYLenght - p.Y;
            if (yAxis != 0) p.X = MaxXLenght - p.X;
        }
    }

    public void ExChangeXY() {
        for (PLTPoint p : pointList) {
            long x = p.X;
            p.X = p.Y;
            p.Y = x;
        }
    }

    public String OutputMiddlePLTData() {
        return text(pointList, false);
    }

    /**
     * Centres the figure (X extent b, Y extent a) in the cutting area: 174 x 100 mm when f, else
     * 114 x 160 mm. A figure larger than the area stays at 0. k is always 1 and unused.
     */
    public void OffsetCenter(long a, long b, int k, boolean f) {
        long areaX = (f ? 174 : 114) * 40;
        long areaY = (f ? 100 : 160) * 40;
        move(Math.max(0, (areaX - b) / 2), Math.max(0, (areaY - a) / 2));
    }

    // 3 mm (120 units) away from the origin on both axes.
    public void Offset3mm() {
        move(120, 120);
    }

    // Moves the figure along X by len (for "-DA" models).
    public void OffsetDA(long len) {
        move(len, 0);
    }

    /**
     * Reorders the paths (each starts at a pen-up point) nearest-first, without moving points.
     * Leading pen-down points stay first; pen-up-only paths stay last.
     */
    public void Sort() {
        List<List<PLTPoint>> paths = paths(pointList);
        List<PLTPoint> out = new ArrayList<>();
        List<PLTPoint> tail = new ArrayList<>();
        List<List<PLTPoint>> cuts = new ArrayList<>();
        for (List<PLTPoint> p : paths) {
            if (p.get(0).PD == PD) {
                out.addAll(p);
            } else if (p.size() == 1) {
                tail.addAll(p);
            } else {
                cuts.add(p);
            }
        }
        long x = out.isEmpty() ? 0 : out.get(out.size() - 1).X;
        long y = out.isEmpty() ? 0 : out.get(out.size() - 1).Y;
        while (!cuts.isEmpty()) {
            int best = 0;
            double bestD = Double.MAX_VALUE;
            for (int i = 0; i < cuts.size(); i++) {
                PLTPoint s = cuts.get(i).get(0);
                double d = Math.hypot(s.X - x, s.Y - y);
                if (d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
            List<PLTPoint> p = cuts.remove(best);
            out.addAll(p);
            x = p.get(p.size() - 1).X;
            y = p.get(p.size() - 1).Y;
        }
        out.addAll(tail);
        pointList = out;
    }

    // Rotates all points by degrees about the origin.
    public void Rotate(double degrees) {
        double r = Math.toRadians(degrees), c = Math.cos(r), s = Math.sin(r);
        for (PLTPoint p : pointList) {
            long x = p.X;
            p.X = Math.round(x * c - p.Y * s);
            p.Y = Math.round(x * s + p.Y * c);
        }
    }

    /**
     * The final job with corner and closing processing: at corners turning more than 45 degrees
     * the knife cuts on for angle units and comes back; a closed path is cut on past its start
     * for closed units along its first segment. Coordinates stay at 0 or above.
     */
    public String ProcAngleClosed(int angle, int closed) {
        List<PLTPoint> out = new ArrayList<>();
        for (List<PLTPoint> p : paths(pointList)) {
            int n = p.size();
            for (int i = 0; i < n; i++) {
                PLTPoint c = p.get(i);
                out.add(c);
                if (angle <= 0 || i == 0 || i == n - 1 || c.PD != PD || p.get(i + 1).PD != PD) {
                    continue;
                }
                PLTPoint a = p.get(i - 1), b = p.get(i + 1);
                double ix = c.X - a.X, iy = c.Y - a.Y, ox = b.X - c.X, oy = b.Y - c.Y;
                double li = Math.hypot(ix, iy), lo = Math.hypot(ox, oy);
                if (li > 0 && lo > 0 && (ix * ox + iy * oy) / (li * lo) < Math.cos(Math.PI / 4)) {
                    out.add(clamped(c.X + ix / li * angle, c.Y + iy / li * angle));
                    out.add(point(c.X, c.Y, PD));
                }
            }
            PLTPoint s = p.get(0), e = p.get(n - 1);
            if (closed > 0 && n > 2 && e.PD == PD && s.X == e.X && s.Y == e.Y) {
                for (PLTPoint q : p) {
                    double l = Math.hypot(q.X - s.X, q.Y - s.Y);
                    if (l > 0) {
                        double k = Math.min(closed, l) / l;
                        out.add(clamped(s.X + (q.X - s.X) * k, s.Y + (q.Y - s.Y) * k));
                        break;
                    }
                }
            }
        }
        return text(out, true);
    }

    public String OutputNowPLTData() {
        return text(pointList, true);
    }

    private void move(long dx, long dy) {
        for (PLTPoint p : pointList) {
            p.X += dx;
            p.Y += dy;
        }
    }

    // Splits points into paths, a new one at every pen-up point.
    private static List<List<PLTPoint>> paths(List<PLTPoint> list) {
        List<List<PLTPoint>> paths = new ArrayList<>();
        for (PLTPoint p : list) {
            if (p.PD == PU || paths.isEmpty()) {
                paths.add(new ArrayList<PLTPoint>());
            }
            paths.get(paths.size() - 1).add(p);
        }
        return paths;
    }

    // A new pen-down point, kept at 0 or above.
    private static PLTPoint clamped(double x, double y) {
        return point(Math.max(0, Math.round(x)), Math.max(0, Math.round(y)), PD);
    }

    private static PLTPoint point(long x, long y, byte pd) {
        PLTPoint p = new PLTPoint();
        p.X = x;
        p.Y = y;
        p.PD = pd;
        return p;
    }

    private static String text(List<PLTPoint> list, boolean end) {
        StringBuilder sb = new StringBuilder("IN IN ");
        for (PLTPoint p : list) {
            sb.append(p.PD == PU ? "PU" : "PD").append(p.X).append(',').append(p.Y).append("; ");
        }
        if (end) {
            sb.append("PU0,0; @;");
        }
        return sb.toString();
    }
}
