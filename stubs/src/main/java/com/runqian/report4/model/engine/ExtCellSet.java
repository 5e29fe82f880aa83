/* Stand-in for the host report engine's calculated report. */
package com.runqian.report4.model.engine;

import com.runqian.report4.model.CellGrid;

public class ExtCellSet extends CellGrid {
    public ExtCellSet(int rowCount, int colCount) {
        super(rowCount, colCount);
    }
}
