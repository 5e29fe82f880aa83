/* Stand-in for the host platform's data source manager. */
package com.runqianapp.ngr.data;

import com.runqian.report4.ide.base.DataSource;

public interface IDBManager {
    /** The data source of that name, or null when none is set. */
    DataSource getDataSource(String name);

    /** Closes every connection its data sources opened. */
    void release();
}
