/*
 * Checks that the shipped mail script, run by AlertsMonitor, sends exactly one mail, and checks
 * that mail's recipient, subject and body. An in-memory GreenMail SMTP server is started before
 * the configuration is loaded and the events are fired. After the events the test waits for
 * incoming mail.
 */
package com.mirerel.freesoftware.samjr.monitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.mirerel.freesoftware.samjr.TestSupport;
import com.mirerel.freesoftware.samjr.alert.AlertTotals;
import com.mirerel.freesoftware.samjr.alert.AlertTotalsPerProtocol;
import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;

import java.util.ArrayList;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

/**
 * The monitor loads scripts/mail_on_critical.bsh; the mail goes to GreenMail.
 */
public class ScriptListenerTest {

    @Test
    public void shippedScriptMailsOnceWhenTheLevelRisesToCritical() throws Exception {
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        // Points JavaMail at GreenMail's test SMTP port so the script's mail lands in this server.
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        try {
            TestSupport.loadConfiguration();
            AlertsMonitor monitor = new AlertsMonitor();
            // The count 60 reappears in the expected mail body below.
            monitor.fireAlertChanged(60);
            monitor.fireAlertLevelChanged(2);
            // Level 1 is fired twice so that the single-mail assertion also shows that repeating a
            // level sends nothing more.
            monitor.fireAlertLevelChanged(1);
            monitor.fireAlertLevelChanged(1);
            // The notifications the script leaves to invoke(name, args).
            monitor.fireAlertTotalsChanged(new AlertTotals());
            monitor.fireAlertByProtocolChanged(new AlertTotalsPerProtocol());
            monitor.fireChange();
            monitor.firehourlyAlertDataChangedListener(new ArrayList());
            monitor.fireThreatIndexMonitorChanged(new ThreatIndexMonitorDataSet[0]);

            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            // Leaves time for any second, unwanted mail to arrive before the exact count of one is
            // asserted.
            Thread.sleep(500);
            MimeMessage[] mails = greenMail.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("security@localhost", mails[0].getAllRecipients()[0].toString());
            assertEquals("SAM Jr: alert level critical", mails[0].getSubject());
            assertEquals("Alerts in the last 5 minutes: 60", GreenMailUtil.getBody(mails[0]).trim());
        } finally {
            // Stopping in finally releases the SMTP port even when an assertion fails.
            greenMail.stop();
        }
    }
}
