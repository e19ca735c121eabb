/*
 * Sends XMPP chat messages about sources whose threat index reaches the configured HIGH threshold,
 * when the JABBER SEND_NOTIFICATIONS setting is on. The connection is made at construction if
 * notifications are on, or otherwise on the first update that needs it. Each update sends every
 * recipient one message per newly high source, with counts and a whois lookup. The set of high
 * sources from the previous update is kept, so a source is announced once while it stays at or
 * above the threshold and again only after it drops below and returns.
 */
package com.mirerel.freesoftware.samjr.indicator.other;

import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;
import com.mirerel.freesoftware.samjr.monitors.ThreatIndexMonitorChangeListener;
import com.mirerel.freesoftware.samjr.utils.WhoisClient;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SSLXMPPConnection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class Jabber implements ThreatIndexMonitorChangeListener {

    XMPPConnection con = null;
    /**
     * Keys are the source strings that were at or above the threshold in the last update that
     * completed; the values are unused.
     */
    HashMap timSources = new HashMap();

    /**
     * A login failure here escapes the constructor as XMPPException.
     */
    public Jabber() throws XMPPException {
        Configuration conf = ConfigurationManager.getConfiguration();
        boolean sendNotifications = conf.getBooleanProperty("SEND_NOTIFICATIONS",false,"JABBER");
        if (sendNotifications) {
            login();
        }
    }

    public void threatIndexMonitorChanged(ThreatIndexMonitorDataSet[] dataset) {

        Configuration conf = ConfigurationManager.getConfiguration();
        // The setting is read again on each update, so switching it in the configuration takes
        // effect without a restart.
        boolean sendNotifications = conf.getBooleanProperty("SEND_NOTIFICATIONS",false,"JABBER");

        if (!sendNotifications) {
            return;
        }



        try {
            // con is null when notifications were off when this listener was created.
            if (con == null || !con.isConnected()) {
                login();
            }
           
            String[] recipients = conf.getArray("RECIPIENTS",new String[]{},"JABBER");
            // Defaults to 5 when the THREAT_INDEX_MONITOR section has no HIGH value.
            int high = ConfigurationManager.getConfiguration().getIntProperty("HIGH",5, "THREAT_INDEX_MONITOR");
            HashMap newSources = new HashMap();
            for (int j=0;j<recipients.length;j++) {

                // Recipients are taken in order, and all of them are checked against the same old
                // timSources, so each recipient gets the same set of messages.
                Chat chat = con.createChat(recipients[j]);
                
                for (int i=0;i<dataset.length;i++) {
                    if (dataset[i].getThreatIndex() >= high) {
                        newSources.put(dataset[i].getSourceAsString(), "");
                        // only notify about sources not already reported in the previous update
                        if (!timSources.containsKey(dataset[i].getSourceAsString())) {
                            // A fresh whois client is set up for each reported source and
                            // recipient, so one source with three recipients is looked up three
                            // times.
                            WhoisClient whois = new WhoisClient();
                            whois.setServerHost(conf.getProperty("SERVER", "whois.arin.net", "WHOIS"));
                            whois.setServerPort(conf.getIntProperty("PORT", 43, "WHOIS"));
                            // Lines are separated with carriage returns, and three of them set the
                            // counts apart from the whois text.
                            String message = "Threat Index: " +  dataset[i].getThreatIndex() + "\r";
                            message += "IP Address: " +  dataset[i].getSourceAsString() + "\r";
                            message += "Distinct Signatures: " + dataset[i].getDistinctSignatures() + "\r";
                            message += "Distinct IPs: " + dataset[i].getDistinctIPs() + "\r\r\r";
                            message += whois.lookupResponsibleHost(dataset[i].getSourceAsString());
                            chat.sendMessage(message);
                        }
                    }
                }
               
            }
            // Replaced only after every recipient has been handled; if an exception stops the loop
            // first, the old set stays and the same sources are reported again on the next update.
            timSources = newSources;


        } catch (XMPPException ex) {
            // Failures are only printed, and the listener keeps running for later updates.
            System.out.println(ex.getMessage());
        } catch (ConnectException ex) {
            System.out.println(ex.getMessage());
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }

    }

    private void login() throws XMPPException {
         Configuration conf = ConfigurationManager.getConfiguration();

        String host = conf.getProperty("SERVER", "localhost","JABBER");
        int port = conf.getIntProperty("PORT", 5222,"JABBER");
        // Announces the account as available with a status text once logged in.
        Presence presence = new Presence(Presence.Type.AVAILABLE);
        presence.setStatus("Watching for the bad guys!");

        if (conf.getBooleanProperty("USE_SSL",false, "JABBER")) {
           con = new SSLXMPPConnection(host, port);
        }else {
            con = new XMPPConnection(host, port);
        }
        // Logs in with the configured credentials and the resource name "SAM Jr".
        con.login(conf.getProperty("USERNAME","samjr","JABBER"), conf.getProperty("PASSWORD","samjr","JABBER"), "SAM Jr");

        // Accepts every incoming subscription request so recipients can add this account without
        // manual approval.
        con.getRoster().setSubscriptionMode(Roster.SUBSCRIPTION_ACCEPT_ALL);
        con.sendPacket(presence);




    }


}
