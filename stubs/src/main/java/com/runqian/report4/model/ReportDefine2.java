/* Stand-in for the host report engine: a blank report define of the given size. */
package com.runqian.report4.model;

public class ReportDefine2 extends ReportDefine {
    public ReportDefine2(int rowCount, int colCount) {
        super(rowCount, colCount);
    }
}
