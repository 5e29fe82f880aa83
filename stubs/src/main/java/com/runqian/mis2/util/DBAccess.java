/* Stand-in for the host platform's database access: JDBC on the db.url, db.user and db.password settings. */
package com.runqian.mis2.util;

import com.runqianapp.common.log.GEZLoggerManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DBAccess {
    private Connection connection;

    /** Binds the params in order; the result stays open until close(). */
    public ResultSet executeQuery(String sql, List<Object> params) throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("db.url"), System.getProperty("db.user", ""),
                    System.getProperty("db.password", ""));
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement.executeQuery();
    }

    public void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            GEZLoggerManager.log("DBAccess", GEZLoggerManager.LOGLEVEL_ERROR, e.getMessage());
        }
    }
}
