/*
 * Feeds two rows to a real graph and asks its renderer for bar colours, first with the loaded HIGH
 * and then after raising it.
 */
package com.mirerel.freesoftware.samjr.gui;

import static org.junit.Assert.assertEquals;

import com.mirerel.freesoftware.samjr.TestSupport;
import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;

import java.awt.Color;

import org.jconfig.Configuration;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.junit.Test;

public class ThreatIndexMonitorBarRendererTest {

    @Test
    public void barsAtOrAboveHighAreRed() throws Exception {
        Configuration conf = TestSupport.loadConfiguration();
        ThreatIndexMonitorGraph graph = new ThreatIndexMonitorGraph();
        graph.threatIndexMonitorChanged(new ThreatIndexMonitorDataSet[] {
            TestSupport.threatIndexRow("192.0.2.200", 5f), TestSupport.threatIndexRow("198.51.100.7", 4.9f) });
        CategoryItemRenderer renderer = ((CategoryPlot) graph.getChart().getPlot()).getRenderer();

        // Columns follow the order of the rows: 0 is the row at 5 and 1 is the row at 4.9. The
        // loaded HIGH has to lie above 4.9 and at most 5.
        assertEquals(Color.RED, renderer.getItemPaint(0, 0));
        assertEquals(Color.ORANGE, renderer.getItemPaint(0, 1));
        conf.setProperty("HIGH", "6", "THREAT_INDEX_MONITOR");
        // No rebuild is needed, because the renderer reads HIGH on every call; 5 is now below 6.
        assertEquals(Color.ORANGE, renderer.getItemPaint(0, 0));
    }
}
