package org.caltavel.groupmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Scanner;

/**
 * For the tests of both parts: the stand-in server of stubs/, started once with its README
 * command, and in-memory HSQLDB databases made from the shipped schema.
 */
public class StandIns {

    private static String url;
    private static int databases;

    /** The stand-in's base URL, ending with a slash. */
    public static synchronized String url() throws IOException {
        if (url == null) {
            final Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "../stubs/GroupManagerStub.java", "0", "../stubs/directory.txt").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line == null || !line.startsWith("listening on ")) throw new IOException("The stand-in did not start: " + line);
            url = line.substring("listening on ".length());
        }
        return url;
    }

    /** The JDBC URL of a new database in Oracle syntax holding the tables of um_schema.sql. */
    public static synchronized String database() throws Exception {
        String jdbcUrl = "jdbc:hsqldb:mem:um" + (++databases) + ";sql.syntax_ora=true";
        String schema = new Scanner(StandIns.class.getResourceAsStream("/um_schema.sql"), "UTF-8").useDelimiter("\\A").next();
        try (Connection c = DriverManager.getConnection(jdbcUrl); Statement st = c.createStatement()) {
            for (String sql : schema.replaceAll("--[^\n]*", "").split(";")) {
                if (!sql.trim().isEmpty()) st.execute(sql);
            }
        }
        return jdbcUrl;
    }

    /** The connection, adding each statement that it prepares to opened. */
    public static Connection recording(Connection c, List<Statement> opened) {
        return (Connection) Proxy.newProxyInstance(StandIns.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            Object result = method.invoke(c, args);
            if (result instanceof Statement) opened.add((Statement) result);
            return result;
        });
    }

    /** The first row of the query, its columns joined by "|", or null when there is none. */
    public static String row(Connection c, String sql) throws Exception {
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            if (!rs.next()) return null;
            StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) row.append('|').append(rs.getObject(i));
            return row.toString();
        }
    }
}
