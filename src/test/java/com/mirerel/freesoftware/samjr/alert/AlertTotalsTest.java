/*
 * Checks how both totals classes map a numeric key onto their named counters.
 */
package com.mirerel.freesoftware.samjr.alert;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AlertTotalsTest {

    @Test
    public void prioritiesOneToThreeAreHighMediumLowAndTheRestUnknown() {
        AlertTotals totals = new AlertTotals();
        totals.setTotal(1, 7);
        totals.setTotal(2, 5);
        totals.setTotal(3, 3);
        // Priority 0 is outside 1 to 3, so it lands in unknown.
        totals.setTotal(0, 2);
        assertEquals(7, totals.getHigh());
        assertEquals(5, totals.getMedium());
        assertEquals(3, totals.getLow());
        assertEquals(2, totals.getUnknown());
    }

    @Test
    public void icmpTcpAndUdpByNumberAndEveryOtherProtocolAddedToOther() {
        AlertTotalsPerProtocol totals = new AlertTotalsPerProtocol();
        totals.setTotal(1, 4);
        totals.setTotal(6, 9);
        totals.setTotal(17, 3);
        // Protocols 47 and 0 both go to other, which adds, so 2 plus 1 gives the asserted 3;
        // protocols 1, 6 and 17 are stored as given.
        totals.setTotal(47, 2);
        totals.setTotal(0, 1);
        assertEquals(4, totals.getIcmp());
        assertEquals(9, totals.getTcp());
        assertEquals(3, totals.getUdp());
        assertEquals(3, totals.getOther());
    }
}
