/* Stand-in for the host report engine: a report's row heights and column widths. */
package com.runqian.report4.util;

import com.runqian.report4.usermodel.IReport;

public class ReportParser {
    /** The stand-in's report files give no column widths, so every column has the default width. */
    private static final float COL_WIDTH = 80;

    private final IReport report;

    public ReportParser(IReport report) {
        this.report = report;
    }

    public float getRowHeight(int row) {
        return report.getRowCell(row).getRowHeight();
    }

    public float getColWidth(short col) {
        return COL_WIDTH;
    }
}
