/*
 * Seeds nine events into the event, iphdr and signature tables, then runs the monitor on a daemon
 * thread with no pause between cycles. The test class acts as every listener, recording the order
 * of the calls and the data of the latest ones. Three cycles run with different thresholds; the
 * threat index call, last in each cycle, sets the next pair and after the third stops the run and
 * releases the latch. A second test checks that an exception from a listener still closes the
 * monitor's database connection.
 */
package com.mirerel.freesoftware.samjr.monitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirerel.freesoftware.samjr.TestSupport;
import com.mirerel.freesoftware.samjr.alert.AlertByProtocolChangeListener;
import com.mirerel.freesoftware.samjr.alert.AlertLevel;
import com.mirerel.freesoftware.samjr.alert.AlertTotals;
import com.mirerel.freesoftware.samjr.alert.AlertTotalsPerProtocol;
import com.mirerel.freesoftware.samjr.alert.HourlyAlertDataChangedListener;
import com.mirerel.freesoftware.samjr.data.AlertTotalsDataSet;
import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jconfig.Configuration;
import org.junit.Test;

/**
 * Runs the monitor against MariaDB (the database, user and schema that .ci/run sets up) on rows
 * seeded here, and checks every notification of the cycle against them.
 */
public class AlertsMonitorTest implements AlertChangeListener, AlertLevelChangeListener,
        AlertTotalsListener, AlertByProtocolChangeListener, GenericChangeListener,
        HourlyAlertDataChangedListener, ThreatIndexMonitorChangeListener {

    /** CRITICAL and WARNING for each cycle, at the edges of the 6 events of the last 5 minutes. */
    static final int[][] THRESHOLDS = { { 6, 0 }, { 7, 6 }, { 7, 7 } };

    Configuration conf;
    /**
     * One entry per notification across all cycles; only the first seven, which make up one cycle,
     * are compared.
     */
    List<String> calls = new ArrayList<String>();
    List<Integer> levels = new ArrayList<Integer>();
    AlertTotals totals;
    AlertTotalsPerProtocol perProtocol;
    /**
     * TreeMap orders its keys as strings, so "35/1" sorts before "5/3"; the expected map is
     * written in that order.
     */
    Map<String, Integer> hourly = new TreeMap<String, Integer>();
    ThreatIndexMonitorDataSet[] rows;
    /**
     * Released after the third cycle's threat index call; the test waits up to 60 seconds on it.
     */
    CountDownLatch done = new CountDownLatch(1);

    @Test
    public void eachCycleReportsTheRowsInTheDatabase() throws Exception {
        conf = TestSupport.loadConfiguration();
        seed();
        setThresholds(0);
        // Zero makes the monitor start the next cycle right away, so all three cycles finish
        // quickly.
        conf.setProperty("general.updateInterval", "0", "general");
        AlertsMonitor monitor = new AlertsMonitor();
        monitor.addAlertChangeListener(this);
        monitor.addAlertLevelChangeListener(this);
        monitor.addAlertTotalsListener(this);
        monitor.addAlertByProtocolChangeListener(this);
        monitor.addGenericChangeListener(this);
        monitor.addHourlyAlertDataChangedListener(this);
        monitor.addThreatIndexMonitorChangeListener(this);
        Thread thread = new Thread(monitor);
        // Daemon, so the monitor thread, which keeps running after the test, does not hold the JVM
        // open.
        thread.setDaemon(true);
        thread.start();
        assertTrue(done.await(60, TimeUnit.SECONDS));

        // Six events are between 60 and 200 seconds old, inside the last 5 minutes, and that is
        // the count the first alertsChanged reports.
        assertEquals("[count 6, level, totals, protocol, change, hourly, threat index]",
                calls.subList(0, 7).toString());
        // With 6 events: CRITICAL 6 gives 1; CRITICAL 7 with WARNING 6 gives 2; both at 7 gives 3.
        // So a level is reached when the count equals its threshold.
        assertEquals("[1, 2, 3]", levels.toString());
        // Within the last 5 minutes, signatures 1 and 2 (cids 1 to 3) give high 3 and signature 3
        // gives medium 1. The priority-3 event is 8 minutes old, so low is 0, and signature 5 at
        // priority 4 twice gives unknown 2.
        assertEquals(3, totals.getHigh());
        assertEquals(1, totals.getMedium());
        assertEquals(0, totals.getLow());
        assertEquals(2, totals.getUnknown());
        // The six recent events have protocol 1 once, 6 twice and 17 once, and 47 and 50 are added
        // together into other.
        assertEquals(1, perProtocol.getIcmp());
        assertEquals(2, perProtocol.getTcp());
        assertEquals(1, perProtocol.getUdp());
        assertEquals(2, perProtocol.getOther());
        // Minutes back from the newest bucket's label and severity: count.
        assertEquals("{0/1=3, 0/2=1, 0/4=2, 35/1=1, 5/3=1}", hourly.toString());
        assertEquals(2, rows.length);
        assertEquals("192.0.2.200", rows[0].getSourceAsString());
        assertEquals(6.06, rows[0].getThreatIndex(), 0.001);
        assertEquals(3, rows[0].getDistinctIPs());
        assertEquals(2, rows[0].getDistinctSignatures());
        assertEquals(3, rows[0].getTotals());
        assertEquals("198.51.100.7", rows[1].getSourceAsString());
        assertEquals(1.02, rows[1].getThreatIndex(), 0.001);
    }

    /** A listener that throws, as a script without the method does, ends run() with the cycle. */
    @Test
    public void aCycleEndedByAListenerClosesItsConnection() throws Exception {
        conf = TestSupport.loadConfiguration();
        AlertsMonitor monitor = new AlertsMonitor();
        monitor.addAlertChangeListener(new AlertChangeListener() {
            public void alertsChanged(int newVal) {
                throw new IllegalStateException("listener failed");
            }
        });
        // run() is called on this thread, so the listener's exception comes straight out here; it
        // is caught so the connection check still runs.
        try {
            monitor.run();
        } catch (IllegalStateException expected) {
        }
        Connection con = connect();
        PreparedStatement open = con.prepareStatement(
                "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = ?");
        open.setString(1, conf.getProperty("USER", "snort", "JDBC"));
        int connections = 0;
        // Polls up to 50 times, 100 ms apart, until the count is 1. That is this test's own
        // connection from connect(), which uses the same user.
        for (int i = 0; i < 50 && connections != 1; i++) {
            Thread.sleep(100);
            ResultSet rs = open.executeQuery();
            rs.next();
            connections = rs.getInt(1);
        }
        con.close();
        assertEquals("only this test's own connection is open", 1, connections);
    }

    Connection connect() throws Exception {
        // Host and port are fixed here, while database, user and password come from config.xml,
        // the same settings the monitor is given.
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/"
                + conf.getProperty("DATABASE", "snort", "JDBC"),
                conf.getProperty("USER", "snort", "JDBC"), conf.getProperty("PWD", "", "JDBC"));
    }

    /**
     * Writes the pair for the given cycle into the configuration the monitor reads; index 0 is set
     * before start, and 1 and 2 are set from the threat index listener.
     */
    void setThresholds(int cycle) {
        conf.setProperty("CRITICAL", String.valueOf(THRESHOLDS[cycle][0]), "ALERT_THRESHOLD");
        conf.setProperty("WARNING", String.valueOf(THRESHOLDS[cycle][1]), "ALERT_THRESHOLD");
    }

    /** Events dated back from the database's NOW(): signatures 1 and 2 are priority 1. */
    void seed() throws Exception {
        // All three tables are cleared first, so only these nine events exist.
        Connection con = connect();
        Statement stmt = con.createStatement();
        stmt.executeUpdate("DELETE FROM event");
        stmt.executeUpdate("DELETE FROM iphdr");
        stmt.executeUpdate("DELETE FROM signature");
        // Signature 5 has priority 4, which the totals count as unknown.
        stmt.executeUpdate("INSERT INTO signature (sig_id, sig_priority) VALUES (1, 1), (2, 1), (3, 2), (4, 3), (5, 4)");
        // Ages: six events between 60 and 200 seconds, one at 8 minutes, one at 38 minutes and one
        // at 2 hours, so each lands in a different span of the checks.
        insert(con, 1, 1, 60, "192.0.2.200", "10.1.1.1", 6);
        insert(con, 2, 1, 90, "192.0.2.200", "10.1.1.2", 6);
        insert(con, 3, 2, 120, "192.0.2.200", "10.1.1.3", 17);
        insert(con, 4, 3, 150, "198.51.100.7", "10.1.1.1", 1);
        insert(con, 5, 5, 180, "198.51.100.7", "10.1.1.1", 47);
        insert(con, 6, 5, 200, "198.51.100.7", "10.1.1.1", 50);
        insert(con, 7, 4, 8 * 60, "198.51.100.7", "10.1.1.1", 6);
        insert(con, 8, 1, 38 * 60, "198.51.100.7", "10.1.1.2", 6);
        insert(con, 9, 1, 120 * 60, "203.0.113.9", "10.1.1.1", 6);
        con.close();
    }

    void insert(Connection con, int cid, int signature, int secondsAgo, String source,
            String target, int protocol) throws Exception {
        // Timestamps come from the database's own NOW(), so the ages hold whatever the test
        // machine's clock says.
        PreparedStatement event = con.prepareStatement("INSERT INTO event (sid, cid, signature, timestamp) "
                + "VALUES (1, ?, ?, NOW() - INTERVAL ? SECOND)");
        event.setInt(1, cid);
        event.setInt(2, signature);
        event.setInt(3, secondsAgo);
        event.executeUpdate();
        // INET_ATON stores the dotted addresses as numbers, the form that
        // ThreatIndexMonitorDataSet's source holds.
        PreparedStatement iphdr = con.prepareStatement("INSERT INTO iphdr (sid, cid, ip_src, ip_dst, ip_proto) "
                + "VALUES (1, ?, INET_ATON(?), INET_ATON(?), ?)");
        iphdr.setInt(1, cid);
        iphdr.setString(2, source);
        iphdr.setString(3, target);
        iphdr.setInt(4, protocol);
        iphdr.executeUpdate();
    }

    public void alertsChanged(int newVal) {
        calls.add("count " + newVal);
    }

    public void alertLevelChanged(AlertLevel level) {
        calls.add("level");
        levels.add(level.getAlertLevel());
    }

    public void alertTotalsChanged(AlertTotals totals) {
        calls.add("totals");
        this.totals = totals;
    }

    public void alertByProtocolChanged(AlertTotalsPerProtocol alertsPerProtocol) {
        calls.add("protocol");
        this.perProtocol = alertsPerProtocol;
    }

    public void change() {
        calls.add("change");
    }

    public void hourlyAlertDataChanged(ArrayList alertData) {
        calls.add("hourly");
        hourly.clear();
        // Keys are minutes before the newest entry's date plus the severity, so they do not depend
        // on when the test runs; the 38-minute event lands 35 minutes before the newest label,
        // giving 35/1.
        long newest = 0;
        for (int i = 0; i < alertData.size(); i++) {
            newest = Math.max(newest, ((AlertTotalsDataSet) alertData.get(i)).getDate().getTime());
        }
        for (int i = 0; i < alertData.size(); i++) {
            AlertTotalsDataSet ds = (AlertTotalsDataSet) alertData.get(i);
            hourly.put((newest - ds.getDate().getTime()) / 60000 + "/" + ds.getSeverity(), ds.getCount());
        }
    }

    public void threatIndexMonitorChanged(ThreatIndexMonitorDataSet[] ds) {
        calls.add("threat index");
        this.rows = ds;
        // levels.size() counts finished cycles: after cycle 1 it is 1, so cycle 2 gets
        // THRESHOLDS[1]; once it reaches 3, the run is stopped.
        if (levels.size() < THRESHOLDS.length) {
            setThresholds(levels.size());
        } else {
            // A one-hour interval makes the monitor wait before another cycle, so the recorded
            // calls and data stay those of the third cycle while the assertions run.
            conf.setProperty("general.updateInterval", "3600", "general");
            done.countDown();
        }
    }
}
