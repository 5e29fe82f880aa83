/* Stand-in for the host report engine's report define: the report as designed, before calculation. */
package com.runqian.report4.model;

public class ReportDefine extends CellGrid {
    public ReportDefine(int rowCount, int colCount) {
        super(rowCount, colCount);
    }
}
