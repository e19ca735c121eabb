package com.mirerel.freesoftware.samjr.alert;

/**
 * Callback that receives an AlertTotalsPerProtocol with alert totals by protocol.
 */
public interface AlertByProtocolChangeListener {
    public void alertByProtocolChanged(AlertTotalsPerProtocol alertsPerProtocol);
}
