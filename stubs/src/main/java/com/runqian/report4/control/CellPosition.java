/* Stand-in for the host report engine's cell position: row and column from 1. */
package com.runqian.report4.control;

import com.runqian.report4.input.ExcelNotation;

public class CellPosition {
    private final int row;
    private final short col;

    public CellPosition(int row, short col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public short getCol() {
        return col;
    }

    public String toExcelNotation() {
        return ExcelNotation.toExcelNotation(row, col);
    }
}
