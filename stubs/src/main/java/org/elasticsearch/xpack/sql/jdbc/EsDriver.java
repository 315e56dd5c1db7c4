// Stand-in for the Elasticsearch SQL JDBC driver (org.elasticsearch.xpack.sql.jdbc.EsDriver), which Maven Central
// does not serve; no Elasticsearch server runs here either. A java.sql.Driver for jdbc:es://[http://]host[:port]/...
// that hands the SQL to an in-memory H2 database named after host and port (H2 runs show tables, SHOW COLUMNS from,
// LCASE/UCASE/SUBSTRING/RIGHT itself). The index mappings are the H2 tables; credentials are not checked.
package org.elasticsearch.xpack.sql.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EsDriver implements Driver {
    private static final Pattern URL = Pattern.compile("jdbc:es://(?:https?://)?([^:/?]*)(?::(\\d+))?.*");

    static {
        try {
            DriverManager.registerDriver(new EsDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = URL.matcher(url == null ? "" : url);
        if (!m.matches()) {
            return null;
        }
        String host = m.group(1).isEmpty() ? "localhost" : m.group(1);
        String port = m.group(2) == null ? "9200" : m.group(2);
        // ES 的 ::STRING 转换在 H2 中用同名域表示
        Connection conn = new org.h2.Driver().connect("jdbc:h2:mem:es_" + (host + "_" + port).replaceAll("\\W", "_")
                + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE", new Properties());
        try (Statement statement = conn.createStatement()) {
            statement.execute("CREATE DOMAIN IF NOT EXISTS STRING AS VARCHAR");
        }
        return conn;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && URL.matcher(url).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 6;
    }

    @Override
    public int getMinorVersion() {
        return 8;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
