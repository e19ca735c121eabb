/*
 * Plots alert counts per minute as four lines, one per severity band, and redraws them each time
 * hourly alert totals arrive. The constructor builds the collection, chart and colours once. Each
 * call to hourlyAlertDataChanged then empties the same collection, rebuilds the four series from
 * the new totals and adds them back in a fixed order. Colours are set by series index rather than
 * by name, so that order decides which band gets which colour.
 */
package com.mirerel.freesoftware.samjr.gui;

import com.mirerel.freesoftware.samjr.alert.HourlyAlertDataChangedListener;
import com.mirerel.freesoftware.samjr.data.AlertTotalsDataSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class TimeSeriesGraph extends ChartPanel implements HourlyAlertDataChangedListener {


    /**
     * Shared between the constructor, which creates it, and hourlyAlertDataChanged, which refills
     * it; the chart keeps drawing from this same object.
     */
    TimeSeriesCollection collection = null;
    public TimeSeriesGraph() {
        super(null,750,200,100,200,1000,1000,true,false,true,true,true,true);

 
        // The list starts empty, so the loop below adds nothing and the chart first shows four
        // empty series.
        ArrayList totals = new ArrayList();

   

        TimeSeries ts1 = new TimeSeries("High", Minute.class);
        TimeSeries ts2 = new TimeSeries("Medium", Minute.class);
        TimeSeries ts3 = new TimeSeries("Low", Minute.class);
        TimeSeries ts4 = new TimeSeries("Other", Minute.class);
      
        for (int i=0;i<totals.size();i++) {
            AlertTotalsDataSet set = (AlertTotalsDataSet)totals.get(i);
            if (set.getSeverity() == 1) {
                ts1.add(new Minute(set.getDate()), set.getCount());
            } else if (set.getSeverity() == 2) {
                ts2.add(new Minute(set.getDate()), set.getCount());

            } else if (set.getSeverity() == 3) {
                ts3.add(new Minute(set.getDate()), set.getCount());

            } else {
                ts4.add(new Minute(set.getDate()), set.getCount());
            }
        }
      

        collection = new TimeSeriesCollection(ts1);
        collection.addSeries(ts2);
        collection.addSeries(ts3);
        collection.addSeries(ts4);


        // No axis labels, legend, tooltips or URLs; the series names show only where the chart
        // displays them.
        JFreeChart chart = ChartFactory.createTimeSeriesChart("Alert Count (60 minutes)", null, null, collection, false, false, false);

        XYPlot plot = chart.getXYPlot();
        // The 2-pixel stroke applies to every series.
        plot.getRenderer().setStroke(new BasicStroke(2));
        // Index 0 is the first series added, High, so High is red; Medium, Low and Other follow as
        // yellow, green and blue by their position.
        plot.getRenderer().setSeriesPaint(0,Color.RED);
        plot.getRenderer().setSeriesPaint(1,Color.YELLOW);
        plot.getRenderer().setSeriesPaint(2,Color.GREEN);
        plot.getRenderer().setSeriesPaint(3,Color.BLUE);

        this.setChart(chart);

    }



    public void hourlyAlertDataChanged(ArrayList alertTotalsDataSet) {
        // Removing the series keeps the collection object the chart already holds, so the plot's
        // renderer settings and colours stay in place.
        collection.removeAllSeries();
    
        

        TimeSeries ts1 = new TimeSeries("High", Minute.class);
        TimeSeries ts2 = new TimeSeries("Medium", Minute.class);
        TimeSeries ts3 = new TimeSeries("Low", Minute.class);
        TimeSeries ts4 = new TimeSeries("Other", Minute.class);

        

        for (int i=0;i<alertTotalsDataSet.size();i++) {
            AlertTotalsDataSet set = (AlertTotalsDataSet)alertTotalsDataSet.get(i);
            // Severities 1, 2 and 3 go to High, Medium and Low; every other value goes to Other,
            // where the counts of one minute add up.
            if (set.getSeverity() == 1) {
                // new Minute(date) truncates the timestamp to its minute, so alerts at 10:15:05
                // and 10:15:50 fall into the same period.
                ts1.add(new Minute(set.getDate()), set.getCount());
            } else if (set.getSeverity() == 2) {
                ts2.add(new Minute(set.getDate()), set.getCount());

            } else if (set.getSeverity() == 3) {
                ts3.add(new Minute(set.getDate()), set.getCount());

            } else {
                Minute minute = new Minute(set.getDate());
                Number other = ts4.getValue(minute);
                // For example, if totals of 3 and 4 for two unlisted severities fall in the same
                // minute, the first stores 3 and the second reads it back and stores 7.
                ts4.addOrUpdate(minute, set.getCount() + (other == null ? 0 : other.intValue()));
            }
        }
      

        // Must keep the order High, Medium, Low, Other to match the paint indexes set in the
        // constructor.
        collection.addSeries(ts1);
        collection.addSeries(ts2);
        collection.addSeries(ts3);
        collection.addSeries(ts4);
        this.repaint();

    }




}
