/* Stand-in for the host report engine's report: a grid of cells with row cells and parameter metadata. */
package com.runqian.report4.usermodel;

public interface IReport {
    int getRowCount();

    short getColCount();

    /** The cell at a 1-based row and column; null outside the grid. */
    INormalCell getCell(int row, short col);

    void setCell(int row, short col, INormalCell cell);

    IRowCell getRowCell(int row);

    void addRow();

    /** Inserts count blank rows so that the first new one has index row. */
    void insertRow(int row, int count);

    ParamMetaData getParamMetaData();

    MacroMetaData getMacroMetaData();

    ParamMetaData getStaticParamMetaData();

    MacroMetaData getStaticMacroMetaData();
}
