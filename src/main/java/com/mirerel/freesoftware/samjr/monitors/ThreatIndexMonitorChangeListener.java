/*
 * Callback receiving each cycle's top threat-index sources, highest index first.
 */
package com.mirerel.freesoftware.samjr.monitors;

import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;

public interface ThreatIndexMonitorChangeListener {

	public void threatIndexMonitorChanged( final ThreatIndexMonitorDataSet[] ds );
	
}
