/*
 * Shows each source's threat index as one horizontal bar, redrawn whenever the threat index
 * monitor reports a new set of values. The panel is built without a chart, and the bar chart is
 * then created over the shared dataset field and attached. After that, threatIndexMonitorChanged
 * only rewrites the dataset's contents, and the chart redraws from the dataset's change events.
 */
package com.mirerel.freesoftware.samjr.gui;

import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;
import com.mirerel.freesoftware.samjr.monitors.ThreatIndexMonitorChangeListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

public class ThreatIndexMonitorGraph extends ChartPanel implements ThreatIndexMonitorChangeListener {


    /**
     * Only set and used inside the constructor; it is kept so the panel and plot refer to the same
     * chart.
     */
    JFreeChart chart = null;
    /**
     * Created at field initialisation so it exists before the constructor passes it to the chart
     * factory.
     */
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    

    public ThreatIndexMonitorGraph() {
        // ChartPanel arguments in order: no chart yet, preferred size 750x250, minimum draw size
        // 100x200, maximum draw size 1000x1000, buffered drawing on, properties menu off, save,
        // print, zoom and tooltips on.
        super(null,750,250,100,200,1000,1000,true,false,true,true,true,true);
        // create the chart...
        chart = ChartFactory.createBarChart(
                "Threat Index Monitor",         // chart title
                null,               // domain axis label
                null,                  // range axis label
                dataset,                  // data
                PlotOrientation.HORIZONTAL, // orientation
                false,                     // include legend
                true,                     // tooltips?
                false                     // URLs?
            );

        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        // Replaces the factory's default bar renderer.
        plot.setRenderer(new ThreatIndexMonitorBarRenderer());

        // The panel cannot draw the chart until it is attached here.
        this.setChart(chart);

    }

    public void threatIndexMonitorChanged(ThreatIndexMonitorDataSet[] ds) {
        // Clearing first drops sources that are absent from the new update, so the bars always
        // match the latest array only.
        dataset.clear();
        for (int i=0;i<ds.length;i++) {
            // All bars share the single row key "" and use the source string as the column key, so
            // two entries with the same source leave one bar holding the later value.
            dataset.setValue(new Float(ds[i].getThreatIndex()),"",ds[i].getSourceAsString());
        }
        
    }





}
