/*
 * Runs one sale on the MySQL back end and checks the tables directly over JDBC. The four market
 * tables are dropped before the server starts, so the plug-in begins with no rows from earlier
 * runs.
 */
package cz.oblato.servermarket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The MySQL back end against the MariaDB on localhost:3306 (database test); fails when it is missing. */
class MySqlTest extends MarketTestBase {

    @Test
    void listsSellsAndLogsOnMySql() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/test", "root", "");
             Statement st = db.createStatement()) {
            st.execute("DROP TABLE IF EXISTS Server_Market, Server_Market_Expired, Server_Market_Dropbox, Server_Market_Log");
            start("database.Type=mysql", "database.Host=localhost", "database.Port=3306", "database.Database=test",
                    "database.Username=root", "database.Pass=''");
            run("join Alice", "join Bob", "money Bob 500", "give Alice DIAMOND 3", "Alice: /market sell 120");
            assertEquals("120.0", single(st, "SELECT price FROM Server_Market"));

            String out = run("Bob: /market", "click Bob 0", "click Bob 0", "money Bob");
            // Bob started with 500 and paid the 120 asking price, so 500 - 120 = 380 is left.
            assertTrue(out.contains("Bob has 380.0"), out);
            assertEquals("0", single(st, "SELECT COUNT(*) FROM Server_Market"));
            // The log row's price and tax columns are compared as one joined string.
            assertEquals("120 0.05", single(st, "SELECT CONCAT(price, ' ', tax) FROM Server_Market_Log"));
        }
    }

    /**
     * Reads column one of the first row, and fails the test, naming the query, when there is no
     * row.
     */
    private static String single(Statement st, String query) throws SQLException {
        try (ResultSet rs = st.executeQuery(query)) {
            assertTrue(rs.next(), query);
            return rs.getString(1);
        }
    }
}
