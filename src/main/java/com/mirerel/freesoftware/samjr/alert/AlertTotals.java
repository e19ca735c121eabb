/*
 * Holds four alert counts, high, medium, low and unknown, each starting at zero and filled in one
 * level at a time through setTotal.
 */
package com.mirerel.freesoftware.samjr.alert;

public class AlertTotals {
    int high;
    int medium;
    int low;
    int unknown;

    public AlertTotals() {
        this.high = 0;
        this.medium = 0;
        this.low = 0;
        this.unknown = 0;
    }

    public int getHigh() {
        return this.high;
    }

    public int getLow() {
        return this.low;
    }

    public int getMedium() {
        return this.medium;
    }

    public int getUnknown() {
        return this.unknown;
    }

    /**
     * Level 1 sets high, 2 medium and 3 low; any other level, such as 0, 4 or a negative one, sets
     * unknown. Each call replaces the stored value rather than adding to it.
     */
    public void setTotal(int alertLevel, int alertTotal) {
        if(alertLevel == 1) {
            this.high = alertTotal;
        }
        else if(alertLevel == 2) {
            this.medium = alertTotal;
        }
        else if(alertLevel == 3) {
            this.low = alertTotal;
        } 
        else {
            this.unknown = alertTotal;
        }
    }
}
