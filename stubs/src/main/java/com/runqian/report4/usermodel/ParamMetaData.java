/* Stand-in for the host report engine: the parameters a report declares. */
package com.runqian.report4.usermodel;

import java.util.List;

public class ParamMetaData extends MetaData {
    public ParamMetaData(List<String> names) {
        super(names);
    }
}
