// Stand-in for the host platform: raw SQL on the one database behind every route, an in-memory H2.
// The app's schema and the host's schema run when the first connection opens.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

public class DB {
    private static final String[] SCHEMAS = {"mds_schema.sql", "bos_schema.sql"};
    private static Connection connection;
    private static final Map<String, Map<String, String>> FOREIGN_KEYS = new HashMap<>();

    private static synchronized Connection connection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:mds;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
            for (String schema : SCHEMAS) {
                try (Statement st = connection.createStatement()) {
                    st.execute("runscript from 'classpath:/" + schema + "'");
                }
            }
        }
        return connection;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        PreparedStatement ps = connection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i] instanceof Character ? params[i].toString() : params[i]);
        }
        return ps;
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    /** The rows of a query, each field named by its column label. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        // The algoKey and route are not used here: every statement runs on the one shared H2
        // connection, while the host sends each one to the database its route names.
        try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            Field[] fields = new Field[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new Field(md.getColumnLabel(i + 1), DataType.of(Class.forName(md.getColumnClassName(i + 1))), true);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = fields[i].getDataType().convert(rs.getObject(i + 1));
                }
                rows.add(row);
            }
            return new DataSet(new RowMeta(fields), rows);
        } catch (SQLException | ClassNotFoundException e) {
            throw new IllegalStateException(e.getMessage() + " in " + sql, e);
        }
    }

    /** Runs a statement; the count of rows it changed. */
    public static int update(DBRoute route, String sql, Object[] params) {
        try (PreparedStatement ps = prepare(sql, params)) {
            ps.execute();
            return ps.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in " + sql, e);
        }
    }

    /** The tables that a table's foreign keys point to, by the referencing column. */
    public static synchronized Map<String, String> foreignKeys(String table) {
        Map<String, String> keys = FOREIGN_KEYS.get(table);
        if (keys != null) {
            return keys;
        }
        keys = new HashMap<>();
        try (ResultSet rs = connection().getMetaData().getImportedKeys(null, null, table)) {
            while (rs.next()) {
                keys.put(rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        FOREIGN_KEYS.put(table, keys);
        return keys;
    }
}
