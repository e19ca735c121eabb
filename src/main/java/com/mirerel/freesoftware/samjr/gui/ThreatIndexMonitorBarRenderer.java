package com.mirerel.freesoftware.samjr.gui;

import java.awt.Color;
import java.awt.Paint;

import org.jconfig.ConfigurationManager;
import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Draws a bar red when its threat index is at or above THREAT_INDEX_MONITOR.HIGH, the threshold
 * Jabber notifies at, and orange below it.
 */
public class ThreatIndexMonitorBarRenderer extends BarRenderer {

    public Paint getItemPaint(int row, int column) {
        Number value = getPlot().getDataset().getValue(row, column);
        int high = ConfigurationManager.getConfiguration().getIntProperty("HIGH", 5, "THREAT_INDEX_MONITOR");
        if (value != null && value.floatValue() >= high) {
            return Color.RED;
        }
        return Color.ORANGE;
    }
}
