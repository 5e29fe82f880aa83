/* Stand-in for the host report engine's row: its height and visibility. */
package com.runqian.report4.usermodel;

public interface IRowCell {
    float getRowHeight();

    void setRowHeight(float height);

    boolean isRowVisible();

    void setRowVisible(boolean visible);
}
