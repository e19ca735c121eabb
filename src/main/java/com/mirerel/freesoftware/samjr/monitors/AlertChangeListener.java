/*
 * Callback that AlertsMonitor calls each cycle with the five-minute event count.
 */
package com.mirerel.freesoftware.samjr.monitors;

public interface AlertChangeListener {
	public abstract void alertsChanged(final int newVal);
}
