package org.caltavel.web.base.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionManager {

    /**
     * A new connection for the connect string, a JDBC URL. The caller closes it.
     */
    public static Connection getConnection(String connectString) throws SQLException {
        return DriverManager.getConnection(connectString);
    }
}
