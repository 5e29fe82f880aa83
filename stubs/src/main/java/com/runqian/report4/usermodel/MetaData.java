/* Stand-in for the host report engine: the names a report declares as parameters or macros. */
package com.runqian.report4.usermodel;

import java.util.List;

public abstract class MetaData {
    private final List<String> names;

    protected MetaData(List<String> names) {
        this.names = names;
    }

    public List<String> getNames() {
        return names;
    }
}
