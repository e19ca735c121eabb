/*
 * Callback that AlertsMonitor calls each cycle with the alert level it derived.
 */
package com.mirerel.freesoftware.samjr.monitors;

import com.mirerel.freesoftware.samjr.alert.AlertLevel;

public interface AlertLevelChangeListener {
	
	public abstract void alertLevelChanged(final AlertLevel level);

}
