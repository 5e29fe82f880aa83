/* Stand-in for the host platform: data source managers on the datasource.NAME.url, .user and .password settings. */
package com.runqianapp.ngr.data;

import com.runqian.report4.ide.base.DataSource;
import com.runqianapp.common.log.GEZLoggerManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataManagerUtils {
    public static IDBManager newDBManager() {
        List<Connection> opened = new ArrayList<>();
        return new IDBManager() {
            public DataSource getDataSource(String name) {
                String url = System.getProperty("datasource." + name + ".url");
                if (url == null) {
                    return null;
                }
                return new DataSource(url, System.getProperty("datasource." + name + ".user", ""),
                        System.getProperty("datasource." + name + ".password", ""), opened);
            }

            public void release() {
                for (Connection connection : opened) {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                        GEZLoggerManager.log("IDBManager", GEZLoggerManager.LOGLEVEL_ERROR, e.getMessage());
                    }
                }
                opened.clear();
            }
        };
    }
}
