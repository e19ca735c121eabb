/*
 * Carries one source's figures from the monitor's threat index query to its listeners, such as the
 * bar chart, which keys its bars by getSourceAsString. Plain getters and setters with no checks on
 * the values.
 */
package com.mirerel.freesoftware.samjr.data;

import com.mirerel.freesoftware.samjr.utils.IpConversions;

import java.util.Date;

/**
 * One row of the threat index monitor: a source address and what it did in the window.
 */
public class ThreatIndexMonitorDataSet {
    long source;
    float threatIndex;
    int distinctIPs;
    int distinctSignatures;
    long totals;
    Date lastAttempt;

    public long getSource() {
        return this.source;
    }

    public void setSource(long source) {
        this.source = source;
    }

    /**
     * The source in dotted-decimal form.
     */
    public String getSourceAsString() {
        return IpConversions.longToIp4(this.source);
    }

    public float getThreatIndex() {
        return this.threatIndex;
    }

    public void setThreatIndex(float threatIndex) {
        this.threatIndex = threatIndex;
    }

    public int getDistinctIPs() {
        return this.distinctIPs;
    }

    public void setDistinctIPs(int distinctIPs) {
        this.distinctIPs = distinctIPs;
    }

    public int getDistinctSignatures() {
        return this.distinctSignatures;
    }

    public void setDistinctSignatures(int distinctSignatures) {
        this.distinctSignatures = distinctSignatures;
    }

    public long getTotals() {
        return this.totals;
    }

    public void setTotals(long totals) {
        this.totals = totals;
    }

    public Date getLastAttempt() {
        return this.lastAttempt;
    }

    public void setLastAttempt(Date lastAttempt) {
        this.lastAttempt = lastAttempt;
    }
}
