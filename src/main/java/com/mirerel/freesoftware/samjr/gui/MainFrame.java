package com.mirerel.freesoftware.samjr.gui;

import com.mirerel.freesoftware.samjr.indicator.audio.AudioIndicator;
import com.mirerel.freesoftware.samjr.monitors.AlertsMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The main window: the two charts and the last update label, each registered with the monitor,
 * and a menu that opens the preferences. Closing it ends the program.
 */
public class MainFrame extends JFrame {

    ThreatIndexMonitorGraph threatIndexMonitorGraph = new ThreatIndexMonitorGraph();
    TimeSeriesGraph timeSeriesGraph = new TimeSeriesGraph();
    UpdateLabel updateLabel = new UpdateLabel();

    public MainFrame(AlertsMonitor monitor) {
        super("SAM Jr");
        monitor.addThreatIndexMonitorChangeListener(threatIndexMonitorGraph);
        monitor.addHourlyAlertDataChangedListener(timeSeriesGraph);
        monitor.addGenericChangeListener(updateLabel);
        monitor.addAlertLevelChangeListener(new AudioIndicator());

        JMenuItem preferences = new JMenuItem("Preferences...");
        preferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The monitor and Jabber read the configuration every cycle, so saved changes
                // apply from the next one.
                new PreferenceFrame();
            }
        });
        JMenu menu = new JMenu("File");
        menu.add(preferences);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);
        this.setJMenuBar(menuBar);

        this.getContentPane().add(threatIndexMonitorGraph, BorderLayout.NORTH);
        this.getContentPane().add(timeSeriesGraph, BorderLayout.CENTER);
        this.getContentPane().add(updateLabel, BorderLayout.SOUTH);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.pack();
        this.setVisible(true);
    }
}
