/*
 * Stand-in for Oracle, for the tests and the example only: this is not Oracle. A JDBC driver for
 * URLs "jdbc:oraclestandin:<name>" that opens the in-memory H2 database <name> in H2's Oracle mode
 * and adds the two things the frame meets there and H2 lacks: the table SYS.DUAL with its one row
 * 'X', and whole numbers from getObject handed out as BigDecimal, as Oracle's NUMBER gives them.
 */
package oraclestandin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStandInDriver implements Driver {
    private static final String PREFIX = "jdbc:oraclestandin:";

    static {
        try {
            DriverManager.registerDriver(new OracleStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Connection conn = DriverManager.getConnection(
                "jdbc:h2:mem:" + url.substring(PREFIX.length()) + ";MODE=Oracle;DB_CLOSE_DELAY=-1", info);
        try (Statement st = conn.createStatement()) {
            st.execute("create schema if not exists SYS");
            st.execute("create table if not exists SYS.DUAL(DUMMY varchar(1) primary key)");
            st.execute("merge into SYS.DUAL key(DUMMY) values('X')");
        }
        return (Connection) wrap(Connection.class, conn);
    }

    /*
     * Hands out the statements and result sets that the target creates wrapped in turn, and
     * whole numbers from getObject(column) as BigDecimal.
     */
    private static Object wrap(Class<?> type, Object target) {
        return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    Object result;
                    try {
                        result = method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    String name = method.getName();
                    if (result == null) {
                        return null;
                    } else if (name.equals("getObject") && args.length == 1 && (result instanceof Long
                            || result instanceof Integer || result instanceof Short || result instanceof Byte)) {
                        return BigDecimal.valueOf(((Number) result).longValue());
                    } else if (name.equals("createStatement") || name.equals("prepareStatement")
                            || name.equals("prepareCall") || name.equals("executeQuery")
                            || name.equals("getResultSet")) {
                        return wrap(method.getReturnType(), result);
                    }
                    return result;
                });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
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
