package com.mirerel.freesoftware.samjr.alert;

import java.util.ArrayList;

/**
 * Callback that receives an ArrayList of hourly alert data.
 */
public interface HourlyAlertDataChangedListener {
    public void hourlyAlertDataChanged(ArrayList alertData);
}
