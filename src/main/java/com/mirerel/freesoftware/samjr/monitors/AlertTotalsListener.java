/*
 * Callback that AlertsMonitor calls each cycle with event totals per signature priority.
 */
package com.mirerel.freesoftware.samjr.monitors;

import com.mirerel.freesoftware.samjr.alert.AlertTotals;

public interface AlertTotalsListener {
	public abstract void alertTotalsChanged(final AlertTotals totals);

}
