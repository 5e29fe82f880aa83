/* Stand-in for the host report engine: the macros a report declares. */
package com.runqian.report4.usermodel;

import java.util.List;

public class MacroMetaData extends MetaData {
    public MacroMetaData(List<String> names) {
        super(names);
    }
}
