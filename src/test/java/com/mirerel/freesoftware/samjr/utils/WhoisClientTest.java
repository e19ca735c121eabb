/*
 * Checks that WhoisClient, aimed at a local server, returns the most specific network's record for
 * an address and fills its parsed field map.
 */
package com.mirerel.freesoftware.samjr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Needs the whois stand-in (stubs/whois_server.py) on localhost:4343, as .ci/run starts it.
 */
public class WhoisClientTest {

    @Test
    public void responsibleHostIsTheMostSpecificNetworkHoldingTheAddress() throws Exception {
        WhoisClient whois = new WhoisClient();
        whois.setServerHost("localhost");
        whois.setServerPort(4343);
        String record = whois.lookupResponsibleHost("192.0.2.200");
        // Passing the record as the message prints the whole reply when the match fails.
        assertTrue(record, record.contains("NetName: TEST-NET-1-UPPER\r\n"));
        // The parsed fields come from the same lookup as the record.
        assertEquals("Upper Quarter Hosting", whois.getWhoisResults().get("OrgName"));
    }
}
