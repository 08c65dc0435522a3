/*
 * Holds a mutable pair of long x and y coordinates in public fields; for example, (3, 4) prints as
 * (3:4).
 */
package com.belrazo.meetsdk.share;

public class LongPoint {
    public long x = 0;
    public long y = 0;

    public LongPoint() {
        this.x = 0;
        this.y = 0;
    }

    public LongPoint(long x, long y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + this.x + ":" + this.y + ")";
    }
}
