/*
 * Checks PLTFileHandle on small figures whose results can be traced by hand. Each test reads PLT
 * text into a handle, applies one or more transforms and compares the text written back. The
 * middle output has no end mark, so it shows the points after each step. Tests that reuse one
 * handle rely on ReadFiletoPoint replacing the points, and on the static extents that
 * GetPointMinMax leaves behind.
 */
package com.ixderex.cut;

import com.ixderex.util.PLTFileHandle;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The PLT rules the cut path rests on: the dialect read, each transform and the job written. */
public class PLTFileHandleTest {

    private static PLTFileHandle read(String text) {
        PLTFileHandle h = new PLTFileHandle();
        h.ReadFiletoPoint(text);
        return h;
    }

    /**
     * OutputMiddlePLTData leaves out the closing "PU0,0; @;", so the result can be fed back to
     * ReadFiletoPoint as it is.
     */
    private static String points(PLTFileHandle h) {
        return h.OutputMiddlePLTData();
    }

    @Test
    public void readsEachFormOfTheDialectAndWritesItBack() {
        // builder form with a stray U0,0 and the end mark; negative values
        PLTFileHandle h = read("IN IN PU0,0; PD100,0; PD100,-50; U0,0; @;");
        // U0,0 and @ match no point token and are skipped; the negative value is kept, so the last
        // point is PD100,-50.
        assertEquals("IN IN PU0,0; PD100,0; PD100,-50; ", points(h));
        // the scale test figure: spaces only, no ';', no end
        h.ReadFiletoPoint("IN IN PU2,6000 PD3180,6000 PD174,6015");
        assertEquals("IN IN PU2,6000; PD3180,6000; PD174,6015; ", points(h));
        // Reading the written text back gives the same points, so writing and reading agree.
        h.ReadFiletoPoint(points(h));
        assertEquals("IN IN PU2,6000; PD3180,6000; PD174,6015; ", points(h));
        // The same points, then the return to 0,0 and the end mark.
        assertEquals("IN IN PU2,6000; PD3180,6000; PD174,6015; PU0,0; @;", h.OutputNowPLTData());
    }

    @Test
    public void extentsAndOriginComeFromAllPoints() {
        PLTFileHandle h = read("IN IN PU-100,50; PD300,-50; PD0,250;");
        h.GetPointMinMax();
        // Min is (-100,-50) and max is (300,250), so the extents are 400 by 300.
        assertEquals("-100 -50 400 300", PLTFileHandle.iMinX + " " + PLTFileHandle.iMinY + " "
                + PLTFileHandle.MaxXLenght + " " + PLTFileHandle.MaxYLenght);
        h.OffsetOrigin(PLTFileHandle.iMinX, PLTFileHandle.iMinY);
        // OffsetOrigin moves every point by (+100,+50), so (-100,50) becomes (0,100).
        assertEquals("IN IN PU0,100; PD400,0; PD100,300; ", points(h));
    }

    @Test
    public void mirrorsStayInsideTheExtentsAndExchangeSwapsTheAxes() {
        PLTFileHandle h = read("IN IN PU0,100; PD400,0; PD100,300;");
        h.GetPointMinMax();
        // Flips X inside [0,400]: 0 becomes 400, 400 becomes 0 and 100 becomes 300.
        h.DataMirror(0, 1);
        assertEquals("IN IN PU400,100; PD0,0; PD300,300; ", points(h));
        h.DataMirror(1, 0);
        // Flips Y inside [0,300] on the already mirrored points: 100 becomes 200, 0 becomes 300
        // and 300 becomes 0.
        assertEquals("IN IN PU400,200; PD0,300; PD300,0; ", points(h));
        h.ExChangeXY();
        assertEquals("IN IN PU200,400; PD300,0; PD0,300; ", points(h));
        // The extents are static and the swap does not recompute them, so X still reads 400
        // although the swapped figure spans 300.
        assertEquals(400, PLTFileHandle.MaxXLenght);
    }

    @Test
    public void centringFitsTheAreaOfEachCutDirectionAndTheOffsetsMoveAway() {
        String rect = "IN IN PU0,0; PD1600,0; PD1600,800;";
        PLTFileHandle h = read(rect);
        h.OffsetCenter(800, 1600, 1, true);
        // The area is 6960 by 4000 units: dx = (6960 - 1600) / 2 = 2680 and dy = (4000 - 800) / 2
        // = 1600.
        assertEquals("IN IN PU2680,1600; PD4280,1600; PD4280,2400; ", points(h));
        h.ReadFiletoPoint(rect);
        h.OffsetCenter(800, 1600, 1, false);
        // The area is 4560 by 6400 units: dx = 1480 and dy = 2800.
        assertEquals("IN IN PU1480,2800; PD3080,2800; PD3080,3600; ", points(h));
        // wider than the 174 mm area: kept at the edge
        h.ReadFiletoPoint("IN IN PU0,0; PD8000,0;");
        h.OffsetCenter(0, 8000, 1, true);
        // 6960 - 8000 is negative, so dx is held at 0; dy = 4000 / 2 = 2000.
        assertEquals("IN IN PU0,2000; PD8000,2000; ", points(h));
        h.ReadFiletoPoint(rect);
        h.Offset3mm();
        h.OffsetDA(1600);
        // +120 on both axes, then +1600 on X, so (0,0) ends at (1720,120).
        assertEquals("IN IN PU1720,120; PD3320,120; PD3320,920; ", points(h));
    }

    @Test
    public void sortCutsTheNearestPathNextWithoutMovingPoints() {
        PLTFileHandle h = read("IN IN PD10,10; PU5000,5000; PD5100,5000; PU3000,0; PD2000,0; PU100,0; PD1000,0; PU0,0;");
        h.Sort();
        // The leading PD10,10 stays first. From (10,10) the nearest start is PU100,0. From its end
        // (1000,0), PU3000,0 (2000 away) beats PU5000,5000. The lone PU0,0 goes last.
        assertEquals("IN IN PD10,10; PU100,0; PD1000,0; PU3000,0; PD2000,0; PU5000,5000; PD5100,5000; PU0,0; ", points(h));
    }

    @Test
    public void rotateTurnsAboutTheOriginByDegrees() {
        PLTFileHandle h = read("IN IN PU0,0; PD400,0; PD400,200;");
        h.Rotate(90.0);
        // With a 90 degree turn, (x,y) becomes (-y,x), so (400,200) becomes (-200,400).
        assertEquals("IN IN PU0,0; PD0,400; PD-200,400; ", points(h));
        h.Rotate(45.0);
        // At 45 degrees, (-200,400) gives x = -600 * 0.7071 ≈ -424 and y = 200 * 0.7071 ≈ 141.
        assertEquals("IN IN PU0,0; PD-283,283; PD-424,141; ", points(h));
    }

    @Test
    public void angleAndClosingCutOnAtSharpCornersAndPastTheStart() {
        String square = "IN IN PU100,100; PD1100,100; PD1100,1100; PD100,1100; PD100,100; ";
        String open = "PU0,2000; PD1000,2000; PD2000,2100; ";
        PLTFileHandle h = read(square + open);
        assertEquals("IN IN PU100,100; PD1100,100; PD1120,100; PD1100,100; PD1100,1100; PD1100,1120; PD1100,1100; "
                + "PD100,1100; PD80,1100; PD100,1100; PD100,100; " + open + "PU0,0; @;", h.ProcAngleClosed(20, 0));
        // ProcAngleClosed leaves the stored points unchanged, so the same handle serves the
        // closing pass. The square ends at its start, so it is cut on 20 units toward (1100,100).
        assertEquals(square + "PD120,100; " + open + "PU0,0; @;", h.ProcAngleClosed(0, 20));
        // an overcut that would leave the sheet stops at 0
        h.ReadFiletoPoint("IN IN PU500,0; PD0,0; PD0,500;");
        // The overcut from (0,0) would reach (-10,0) and is clamped to (0,0).
        assertEquals("IN IN PU500,0; PD0,0; PD0,0; PD0,0; PD0,500; PU0,0; @;", h.ProcAngleClosed(10, 0));
    }
}
