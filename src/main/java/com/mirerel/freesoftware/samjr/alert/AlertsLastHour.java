/*
 * Counts intrusion events for the last hour in five-minute windows, grouped by signature priority.
 * One fixed MySQL query is run on a connection the caller supplies. Each result row becomes an
 * AlertTotalsDataSet holding a count, a priority and a window timestamp, and the rows are returned
 * as a list.
 */
package com.mirerel.freesoftware.samjr.alert;

import com.mirerel.freesoftware.samjr.data.AlertTotalsDataSet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class AlertsLastHour {
    /**
     * Twelve UNIONed blocks each cover one five-minute window back to 60 minutes, and t is the
     * window's later end. With NOW() at 12:00, the second block counts events after 11:50 and
     * before 11:55 and labels them 11:55. MySQL fixes NOW() for the whole statement, so all
     * windows share one reference time. A window with no events yields no rows, and there is no
     * ORDER BY, so callers must not assume a row count or order. Events with no matching signature
     * form a NULL-priority group whose COUNT is 0.
     */
    static final String sql = "SELECT COUNT(sig_priority) AS total, sig_priority, now() as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 5 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 5 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 10 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 5 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 10 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 15 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 10 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 15 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 20 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 15 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 20 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 25 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 20 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 25 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 30 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 25 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 30 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 35 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 30 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 35 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 40 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 35 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 40 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 45 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 40 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 45 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 50 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 45 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 50 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 55 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 50 MINUTE)) "
        + "GROUP BY sig_priority "
        + "UNION "
        + "SELECT COUNT(sig_priority) AS total, sig_priority, (DATE_SUB(NOW(), INTERVAL 55 MINUTE)) as t "
        + "FROM event LEFT JOIN signature ON event.signature = signature.sig_id "
        + "WHERE timestamp > (DATE_SUB(NOW(), INTERVAL 60 MINUTE)) and timestamp < (DATE_SUB(NOW(), INTERVAL 55 MINUTE)) "
        + "GROUP BY sig_priority";
        
	/**
	 * Returns a raw ArrayList of AlertTotalsDataSet, possibly empty. The connection stays open and
	 * belongs to the caller, and any SQLException is passed up to the caller.
	 */
	public static ArrayList getAlertsLastHourInFiveMinIncrements(Connection con) throws SQLException {
        ArrayList alerts = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        AlertTotalsDataSet ds = null;
        
        alerts = new ArrayList();
        // Created outside the try, so if creation fails there is no statement to close.
        stmt = con.createStatement(); 
        try {
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
                ds = new AlertTotalsDataSet();
                ds.setCount(rs.getInt("total"));
                // getInt reads a NULL priority as 0, so the unmatched-signature group becomes
                // severity 0 with count 0.
                ds.setSeverity(rs.getInt("sig_priority"));
                // The timestamp is the window's later end, not an event time.
                ds.setDate(rs.getTimestamp("t"));
                alerts.add(ds);
            }   
            rs.close();
        } finally {
            // Runs even when the query or reading fails; by JDBC rules, closing the statement also
            // closes any result set still open.
            stmt.close();
        }
        
        return(alerts);	
    }
}
