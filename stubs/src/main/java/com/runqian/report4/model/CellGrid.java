/* Stand-in for the host report engine: the grid of cells that report defines, calculated reports and row reports share. */
package com.runqian.report4.model;

import com.runqian.report4.usermodel.Area;
import com.runqian.report4.usermodel.INormalCell;
import com.runqian.report4.usermodel.IReport;
import com.runqian.report4.usermodel.IRowCell;
import com.runqian.report4.usermodel.MacroMetaData;
import com.runqian.report4.usermodel.ParamMetaData;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public abstract class CellGrid implements IReport {
    private final List<INormalCell[]> rows = new ArrayList<>();
    private final List<IRowCell> rowCells = new ArrayList<>();
    private final short colCount;
    private ParamMetaData paramMetaData;
    private MacroMetaData macroMetaData;

    protected CellGrid(int rowCount, int colCount) {
        this.colCount = (short) colCount;
        insertRow(1, rowCount);
    }

    public int getRowCount() {
        return rows.size();
    }

    public short getColCount() {
        return colCount;
    }

    public INormalCell getCell(int row, short col) {
        if (row < 1 || row > rows.size() || col < 1 || col > colCount) {
            return null;
        }
        return rows.get(row - 1)[col - 1];
    }

    public void setCell(int row, short col, INormalCell cell) {
        rows.get(row - 1)[col - 1] = cell;
    }

    public IRowCell getRowCell(int row) {
        return row < 1 || row > rows.size() ? null : rowCells.get(row - 1);
    }

    public void addRow() {
        insertRow(rows.size() + 1, 1);
    }

    public void insertRow(int row, int count) {
        for (int i = 0; i < count; i++) {
            INormalCell[] cells = new INormalCell[colCount];
            for (int c = 0; c < colCount; c++) {
                cells[c] = new NormalCell();
            }
            rows.add(row - 1 + i, cells);
            rowCells.add(row - 1 + i, new RowCell());
        }
        // A merged area at or below the new rows moves down with them; one that they fall inside grows.
        Map<Area, Area> moved = new IdentityHashMap<>();
        for (INormalCell[] cells : rows) {
            for (INormalCell cell : cells) {
                Area area = cell.getMergedArea();
                if (area != null && area.getEndRow() >= row) {
                    moved.computeIfAbsent(area, a -> new Area(a.getBeginRow() >= row ? a.getBeginRow() + count : a.getBeginRow(),
                            a.getBeginCol(), a.getEndRow() + count, a.getEndCol()));
                }
            }
        }
        moved.values().forEach(this::setMergedArea);
    }

    /** Merges the cells of the area: each of them answers it from getMergedArea(). */
    public void setMergedArea(Area area) {
        for (int r = area.getBeginRow(); r <= area.getEndRow(); r++) {
            for (short c = area.getBeginCol(); c <= area.getEndCol(); c++) {
                ((NormalCell) getCell(r, c)).setMergedArea(area);
            }
        }
    }

    public ParamMetaData getParamMetaData() {
        return paramMetaData;
    }

    public void setParamMetaData(ParamMetaData paramMetaData) {
        this.paramMetaData = paramMetaData;
    }

    public MacroMetaData getMacroMetaData() {
        return macroMetaData;
    }

    public void setMacroMetaData(MacroMetaData macroMetaData) {
        this.macroMetaData = macroMetaData;
    }

    public ParamMetaData getStaticParamMetaData() {
        return paramMetaData;
    }

    public MacroMetaData getStaticMacroMetaData() {
        return macroMetaData;
    }

    /** A row's height (25 until set) and visibility. */
    private static class RowCell implements IRowCell {
        private float height = 25;
        private boolean visible = true;

        public float getRowHeight() {
            return height;
        }

        public void setRowHeight(float height) {
            this.height = height;
        }

        public boolean isRowVisible() {
            return visible;
        }

        public void setRowVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
