/* Stand-in for the host report engine's row report, a calculated report built row by row. */
package com.runqian.report4.model.engine2;

import com.runqian.report4.model.CellGrid;

public class RowReport extends CellGrid {
    public RowReport(int rowCount, int colCount) {
        super(rowCount, colCount);
    }
}
