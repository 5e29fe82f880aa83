/* Stand-in for the host report engine's named data source: a JDBC URL, user and encrypted password. */
package com.runqian.report4.ide.base;

import com.raq.common.PwdUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

public class DataSource {
    private final String url, user;
    private String password;
    private final List<Connection> opened;

    /** opened collects the connections it opens, for their manager to release. */
    public DataSource(String url, String user, String password, List<Connection> opened) {
        this.url = url;
        this.user = user;
        this.password = password;
        this.opened = opened;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Opens the data source with its password decrypted: set it to what PwdUtils.encrypt gave. */
    public Connection getConnection() throws SQLException {
        Connection connection = DriverManager.getConnection(url, user, PwdUtils.decrypt(password));
        opened.add(connection);
        return connection;
    }
}
