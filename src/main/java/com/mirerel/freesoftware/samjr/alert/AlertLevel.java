package com.mirerel.freesoftware.samjr.alert;

/**
 * The alert level of one monitor cycle: 1 critical, 2 warning, 3 normal.
 */
public class AlertLevel {
    int alertLevel;

    public AlertLevel(int alertLevel) {
        this.alertLevel = alertLevel;
    }

    public int getAlertLevel() {
        return this.alertLevel;
    }
}
