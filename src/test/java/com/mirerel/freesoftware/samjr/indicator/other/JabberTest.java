/*
 * Logs a second account in as the recipient and fires threat index updates straight at a monitor,
 * then reads what arrives in that account's inbox. Each test changes the Jabber settings in the
 * shared configuration, and the monitor's listener picks them up.
 */
package com.mirerel.freesoftware.samjr.indicator.other;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirerel.freesoftware.samjr.TestSupport;
import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;
import com.mirerel.freesoftware.samjr.monitors.AlertsMonitor;

import org.jconfig.Configuration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Needs prosody (stubs/prosody.cfg.lua) with the accounts samjr and analyst, and the whois
 * stand-in on localhost:4343, as .ci/run sets them up. The monitor creates and registers Jabber.
 */
public class JabberTest {

    Configuration conf;
    XMPPConnection analyst;
    PacketCollector inbox;

    @Before
    public void logInTheRecipient() throws Exception {
        conf = TestSupport.loadConfiguration();
        // The recipient is set, and the collector created, before any update fires, so no message
        // sent during a test is missed.
        conf.setProperty("RECIPIENTS", "analyst@localhost", "JABBER");
        analyst = new XMPPConnection("localhost", 5222);
        // The third argument is the resource name for this login.
        analyst.login("analyst", "analyst", "test");
        inbox = analyst.createPacketCollector(new PacketTypeFilter(Message.class));
    }

    @After
    public void logOut() {
        analyst.close();
    }

    @Test
    public void sourceAtHighIsReportedOnceWhileItStaysThere() throws Exception {
        conf.setProperty("SEND_NOTIFICATIONS", "true", "JABBER");
        AlertsMonitor monitor = new AlertsMonitor();
        ThreatIndexMonitorDataSet high = TestSupport.threatIndexRow("192.0.2.200", 5f);
        ThreatIndexMonitorDataSet low = TestSupport.threatIndexRow("198.51.100.7", 4.9f);

        monitor.fireThreatIndexMonitorChanged(new ThreatIndexMonitorDataSet[] { high, low });
        // Only the row at 5 is reported; the row at 4.9 is below the configured HIGH.
        String body = ((Message) inbox.nextResult(10000)).getBody();
        assertTrue(body, body.contains("Threat Index: 5.0\nIP Address: 192.0.2.200\n"
                + "Distinct Signatures: 2\nDistinct IPs: 3\n"));
        // The body also carries fields from the whois lookup of the reported address.
        assertTrue(body, body.contains("NetName: TEST-NET-1-UPPER"));
        assertTrue(body, body.contains("OrgName: Upper Quarter Hosting"));
        // No second message arrives within 1.5 s, so the 4.9 row produced none.
        assertNull(inbox.nextResult(1500));

        monitor.fireThreatIndexMonitorChanged(new ThreatIndexMonitorDataSet[] { high, low });
        assertNull(inbox.nextResult(1500));

        // An update without the source clears it, so its return counts as new and is reported
        // again.
        monitor.fireThreatIndexMonitorChanged(new ThreatIndexMonitorDataSet[] { low });
        monitor.fireThreatIndexMonitorChanged(new ThreatIndexMonitorDataSet[] { high });
        body = ((Message) inbox.nextResult(10000)).getBody();
        assertTrue(body, body.contains("IP Address: 192.0.2.200\n"));
    }

    @Test
    public void notificationsSwitchedOnAfterStartLogInOverSsl() throws Exception {
        // The monitor is built before notifications, SSL and port 5223 are set, so these settings
        // must be read when the update fires, not when the monitor is constructed.
        AlertsMonitor monitor = new AlertsMonitor();
        conf.setProperty("SEND_NOTIFICATIONS", "true", "JABBER");
        conf.setProperty("USE_SSL", "true", "JABBER");
        conf.setProperty("PORT", "5223", "JABBER");

        monitor.fireThreatIndexMonitorChanged(new ThreatIndexMonitorDataSet[] { TestSupport.threatIndexRow("203.0.113.9", 8f) });
        String body = ((Message) inbox.nextResult(10000)).getBody();
        assertTrue(body, body.contains("IP Address: 203.0.113.9\n"));
        assertTrue(body, body.contains("NetName: TEST-NET-3"));
    }
}
