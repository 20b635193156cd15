/*
 * Holds a point as long X and Y plus Byte PD and SP, which start null. X, Y and PD are public
 * fields, while SP has package visibility. toString prints all four values.
 */
package com.ixderex.util;

public class PLTPoint {

    public long X;
    public long Y;
    public Byte PD;
    Byte SP;
    public long getX() {
        return X;
    }

    public void setX( int x) {
        this.X = x;
    }

    public long getY() {
        return Y;
    }

    public void setY(long y) {
        this.Y = y;
    }

    public Byte getPD() {
        return PD;
    }

    public void setPD(Byte PD) {
        this.PD = PD;
    }

    public Byte getSP() {
        return SP;
    }

    public void setSP(Byte SP) {
        this.SP = SP;
    }

    @Override
    public String toString() {
        return "PLTPoint{" +
                "X=" + X +
                ", Y=" + Y +
                ", PD=" + PD +
                ", SP=" + SP +
                '}';
    }
}
