/*
 * Checks the plotter strings that the shape configs build by parsing their PU/PD moves into
 * coordinates and testing them against geometry. It checks a circle's radius and bounding box, the
 * exact rectangle and trapezoid strings, how far points stray from a rounded-rectangle outline,
 * and the width and depth of a notch. Sizes go in as millimetres and are measured in units of 40
 * per millimetre, so a 50 mm side is 2000 units.
 */
package com.ixderex.shape;

import com.ixderex.util.ArcConfig;
import com.ixderex.util.NotchConfig;
import com.ixderex.util.RectConfig;
import com.ixderex.util.RectangleConfig;
import com.ixderex.util.TrapezoidConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 10: the outlines the shape generators build, in PLT units (40 per mm). */
@RunWith(RobolectricTestRunner.class)
public class ShapeOutlineTest {

    /**
     * Matches one move such as "PD0,80": group 1 is U or D, and groups 2 and 3 are the signed x
     * and y. Any text between moves, such as the leading "IN IN", is skipped.
     */
    private static final Pattern MOVE = Pattern.compile("P([UD])(-?\\d+),(-?\\d+)");

    /** {x, y, 1 = pen down} of every move. */
    private static List<long[]> points(String plt) {
        List<long[]> p = new ArrayList<>();
        Matcher m = MOVE.matcher(plt);
        while (m.find()) {
            // The pen state is kept as a number so that whole points compare with
            // assertArrayEquals, and a closing point only matches its opening one if both are
            // pen-down.
            p.add(new long[]{Long.parseLong(m.group(2)), Long.parseLong(m.group(3)), m.group(1).equals("D") ? 1 : 0});
        }
        return p;
    }

    @Test
    public void arcConfigTracesAClosedCircleOfTheRadius() {
        for (double r : new double[]{40, 2.5}) {
            String plt = new ArcConfig(r).arclist();
            assertTrue(plt, plt.startsWith("IN IN PU"));
            List<long[]> p = points(plt);
            // c is the radius in units, 1600 for 40 mm and 100 for 2.5 mm. Every cut point must
            // lie within 1 unit of distance c from (c, c), so the circle touches both axes.
            double c = r * 40;
            assertEquals(0, p.get(0)[2]);
            assertTrue(p.size() > 30);
            // Index 0 is the pen-up start, so the first cut point is index 1, and the outline is
            // closed when the last move repeats it.
            assertArrayEquals(p.get(1), p.get(p.size() - 1));
            long minX = Long.MAX_VALUE, maxX = Long.MIN_VALUE, minY = Long.MAX_VALUE, maxY = Long.MIN_VALUE;
            for (long[] q : p.subList(1, p.size())) {
                assertEquals(1, q[2]);
                assertEquals(c, Math.hypot(q[0] - c, q[1] - c), 1);
                minX = Math.min(minX, q[0]);
                maxX = Math.max(maxX, q[0]);
                minY = Math.min(minY, q[1]);
                maxY = Math.max(maxY, q[1]);
            }
            // The bounding box must be exactly 0..2c on both axes, for example 0..200 when r is
            // 2.5 mm.
            assertArrayEquals(new long[]{0, Math.round(2 * c), 0, Math.round(2 * c)}, new long[]{minX, maxX, minY, maxY});
        }
    }

    @Test
    public void rectAndTrapezoidOutlinesFollowTheSizes() {
        // 50 x 30 mm gives x from 0 to 2000 and y from 80 to 1280, a height of 1200 units; the
        // last cut runs 80 units past x = 0.
        assertEquals("IN IN PU0,0; PD0,0; PD0,80; PD0,1280; PD2000,1280; PD2000,80; PD-80,80; ",
                new RectConfig(50, 30).rectlist());
        // The base of 60 mm is 2400 units and the top of 40 mm is 1600, placed at (2400 - 1600) /
        // 2 = 400, with a height of 50 mm = 2000. In the next case 10.5 mm is 420, 5 mm is 200
        // placed at 110, and 3.7 mm is 148.
        assertEquals("IN IN PU0,0; PD0,-50; PD0,0; PD400,2000; PD2000,2000; PD2400,0; PD-100,0; ",
                new TrapezoidConfig(40, 60, 50).tzlist());
        // fractional sizes: the top stays centred on the base and the height is not cut short
        assertEquals("IN IN PU0,0; PD0,-50; PD0,0; PD110,148; PD310,148; PD420,0; PD-100,0; ",
                new TrapezoidConfig(5, 10.5, 3.7).tzlist());
    }

    @Test
    public void roundedRectangleLiesOnItsRoundedOutline() {
        // typed R 10 mm reaches RectangleConfig halved, as RoundedRectangleActivity passes it
        String plt = new RectangleConfig(10 / 2.0, 30, 60, 100).blist();
        // The string must end with a pen-up back to 0,0 followed by "@;".
        assertTrue(plt, plt.startsWith("IN IN PU") && plt.endsWith("U0,0; @;"));
        List<long[]> p = points(plt);
        // 2400 x 4000 units is 60 x 100 mm, and r = 400 units is the typed 10 mm radius.
        double w = 2400, h = 4000, r = 400;
        long maxX = 0, maxY = 0;
        // Starts at the third move, the first corner point, and leaves out the final move.
        for (long[] q : p.subList(2, p.size() - 1)) {
            // Clamping the point into the rectangle inset by r finds the nearest corner centre. If
            // both coordinates had to move, the point is in a corner zone and is measured against
            // the arc; otherwise it is measured against the nearest straight side. For example,
            // (117, 117) clamps to (400, 400) with hypot 400.2 and off 0.2, while (0, 2000) keeps
            // its y and is 0 from the left side.
            double cx = Math.max(r, Math.min(w - r, q[0])), cy = Math.max(r, Math.min(h - r, q[1]));
            double off = (cx != q[0] && cy != q[1]) ? Math.abs(Math.hypot(q[0] - cx, q[1] - cy) - r)
                    : Math.min(Math.min(Math.abs(q[0]), Math.abs(q[0] - w)), Math.min(Math.abs(q[1]), Math.abs(q[1] - h)));
            assertTrue(q[0] + "," + q[1], off <= 2);
            maxX = Math.max(maxX, q[0]);
            maxY = Math.max(maxY, q[1]);
        }
        // The extremes must reach the full width and height within 2 units, so a clipped side
        // fails.
        assertEquals(w, maxX, 2);
        assertEquals(h, maxY, 2);
        // closed: the first corner point is cut again at the end
        assertArrayEquals(p.get(2), p.get(p.size() - 2));
    }

    @Test
    public void notchConfigCutsTheNotchIntoTheOutline() {
        // R 5, BOT_R 3, TOP_R 1, W2 60, H2 120, W1 10, H1 6 as BangsActivity passes them for a tablet
        List<long[]> p = points(new NotchConfig(5, 3, 1, 60, 120, 10, 6).nlist());
        // Only points strictly between x 400 and 2000 with y above 0 count toward the notch, and
        // only those at y 40 (1 mm) or more set its side limits.
        long maxX = 0, maxY = 0, depth = 0, left = Long.MAX_VALUE, right = 0;
        for (long[] q : p) {
            maxX = Math.max(maxX, q[0]);
            maxY = Math.max(maxY, q[1]);
            if (q[0] > 400 && q[0] < 2000 && q[1] > 0) {
                depth = Math.max(depth, q[1]);
                if (q[1] >= 40) {
                    left = Math.min(left, q[0]);
                    right = Math.max(right, q[0]);
                }
            }
        }
        // 60 x 120 mm is 2400 x 4800 units. The H1 depth of 6 mm is 240, and W1 of 10 mm (400
        // units) centred on 1200 spans 1000 to 1400.
        assertEquals(2400, maxX, 2);
        assertEquals(4800, maxY, 2);
        assertEquals(240, depth, 2);
        // below its 1 mm top fillets the notch is W1 wide, centred on W2
        assertEquals(1000, left, 2);
        assertEquals(1400, right, 2);
        // The second-last move is a pen-down at the origin, which closes the outline before the
        // final move.
        assertArrayEquals(new long[]{0, 0, 1}, p.get(p.size() - 2));
    }
}
