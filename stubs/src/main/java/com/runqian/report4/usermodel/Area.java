/* Stand-in for the host report engine's merged area: its first and last row and column, from 1. */
package com.runqian.report4.usermodel;

public class Area {
    private final int beginRow, endRow;
    private final short beginCol, endCol;

    public Area(int beginRow, short beginCol, int endRow, short endCol) {
        this.beginRow = beginRow;
        this.beginCol = beginCol;
        this.endRow = endRow;
        this.endCol = endCol;
    }

    public int getBeginRow() {
        return beginRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public short getBeginCol() {
        return beginCol;
    }

    public short getEndCol() {
        return endCol;
    }
}
