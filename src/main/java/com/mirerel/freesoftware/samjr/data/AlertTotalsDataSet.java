package com.mirerel.freesoftware.samjr.data;

import java.util.Date;

/**
 * The number of alerts of one severity in one five-minute bucket, labelled by the bucket's date.
 */
public class AlertTotalsDataSet {
    int count;
    int severity;
    Date date;

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSeverity() {
        return this.severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
