/*
 * Builds the main window on a monitor and fires each kind of update by hand. It then reads the
 * charts' datasets and the label to check that the window's listeners stored the data.
 */
package com.mirerel.freesoftware.samjr.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirerel.freesoftware.samjr.TestSupport;
import com.mirerel.freesoftware.samjr.data.AlertTotalsDataSet;
import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;
import com.mirerel.freesoftware.samjr.monitors.AlertsMonitor;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

/**
 * The main window registered with a monitor shows what the monitor fires. Needs a display.
 */
public class MainFrameTest {

    /**
     * Taken once, so every date in the hour list is measured from the same instant and the
     * 5-minute entries share one period.
     */
    final long now = System.currentTimeMillis();

    @Test
    public void chartsAndLabelShowTheMonitorsUpdate() throws Exception {
        TestSupport.loadConfiguration();
        AlertsMonitor monitor = new AlertsMonitor();
        MainFrame frame = new MainFrame(monitor);

        monitor.fireThreatIndexMonitorChanged(new ThreatIndexMonitorDataSet[] {
            TestSupport.threatIndexRow("192.0.2.200", 6.5f) });
        // Severity 1 appears at two times, severity 2 never, and severities 7 and 0 share the time
        // 5 minutes back.
        ArrayList hour = new ArrayList();
        hour.add(dataSet(1, 4, 0));
        hour.add(dataSet(1, 2, 5));
        hour.add(dataSet(7, 1, 5));
        hour.add(dataSet(0, 2, 5));
        monitor.firehourlyAlertDataChangedListener(hour);
        monitor.fireChange();

        assertEquals(6.5, frame.threatIndexMonitorGraph.dataset.getValue("", "192.0.2.200").doubleValue(), 0.001);
        // Series 0 gets both severity 1 entries, and series 1 stays empty.
        assertEquals(2, frame.timeSeriesGraph.collection.getSeries(0).getItemCount());
        assertEquals(0, frame.timeSeriesGraph.collection.getSeries(1).getItemCount());
        // Severities 7 and 0 are expected together as a single item in series 3, whose value is
        // their sum, 1 plus 2.
        assertEquals(1, frame.timeSeriesGraph.collection.getSeries(3).getItemCount());
        assertEquals(3, frame.timeSeriesGraph.collection.getSeries(3).getValue(0).intValue());
        assertTrue(frame.updateLabel.getText().matches("Last Updated: .+"));
        frame.dispose();
    }

    AlertTotalsDataSet dataSet(int severity, int count, int minutesAgo) {
        AlertTotalsDataSet ds = new AlertTotalsDataSet();
        ds.setSeverity(severity);
        ds.setCount(count);
        // Multiplying by 60000L makes the product a long before it is subtracted from now.
        ds.setDate(new Date(now - minutesAgo * 60000L));
        return ds;
    }
}
