/* Stand-in for the host report engine's calculated cell: a copy of the cell it was calculated from, which it names. */
package com.runqian.report4.model.engine;

import com.runqian.report4.model.NormalCell;

public class ExtNormalCell extends NormalCell {
    private final String sourceId;

    public ExtNormalCell(NormalCell source, String sourceId) {
        copyFrom(source);
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }
}
