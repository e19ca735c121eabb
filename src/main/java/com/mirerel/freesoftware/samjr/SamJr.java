/*
 * Starts the alert monitor and provides a helper to save its settings. main reads the flags, loads
 * config.xml into the shared jconfig ConfigurationManager under the name "default", and may show a
 * PreferenceFrame, waiting until it is hidden. It then builds one AlertsMonitor, attaches a
 * MainFrame to it in GUI mode, and runs the monitor on its own thread. saveConfiguration writes a
 * Configuration back to the same file, blanking passwords whose SAVE_PASSWORD flag is off, then
 * puts the in-memory values back.
 */
package com.mirerel.freesoftware.samjr;

import com.mirerel.freesoftware.samjr.gui.MainFrame;
import com.mirerel.freesoftware.samjr.gui.PreferenceFrame;
import com.mirerel.freesoftware.samjr.monitors.AlertsMonitor;

import java.io.File;

import javax.swing.JOptionPane;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.ConfigurationManagerException;
import org.jconfig.handler.XMLFileHandler;

public class SamJr {
    public static void main(String[] args) throws Exception {
        boolean gui = true;

        // The flag may appear anywhere among the arguments; other arguments are ignored.
        for (int i = 0; i < args.length; i++) {
            if ("-nogui".equals(args[i])) {
                gui = false;
            }
        }

        File confFile = new File("config.xml");
        // A missing file only prints a message; loading still goes ahead with the same handler.
        if(!confFile.exists()) {
            System.out.println("I can't find the configuration file");
        }
        XMLFileHandler handler = new XMLFileHandler();
        handler.setFile(confFile);
        ConfigurationManager confMgr = ConfigurationManager.getInstance();
        confMgr.load(handler, "default");

        // Preferences are shown only in GUI mode and only when the JDBC SAVE_PASSWORD flag is
        // false or absent.
        if(!ConfigurationManager.getConfiguration().getBooleanProperty("SAVE_PASSWORD", false, "JDBC") && gui ) {
            PreferenceFrame pFrame = new PreferenceFrame();
            // Polls every 100 ms, so the monitor and main frame are not created until the
            // preference window is hidden.
            while(pFrame.isVisible()) {
                Thread.sleep(100);
            }
        }
        AlertsMonitor monitor = new AlertsMonitor();
        if(gui) {
            new MainFrame(monitor);
        }
        // main returns after starting this thread; the monitor keeps running on it.
        Thread t = new Thread(monitor);
        t.start();
    }

    public static void saveConfiguration(Configuration conf) {
        // Originals are kept so that blanking them for the file does not wipe them from the
        // running configuration.
        String originalPassword = conf.getProperty("PWD", "", "JDBC");
        String originalJabberPassword = conf.getProperty("PASSWORD", "", "JABBER");
        
        if(!conf.getBooleanProperty("SAVE_PASSWORD", false, "JDBC")) {
            conf.setProperty("PWD", "", "JDBC");
        }
        if(!conf.getBooleanProperty("SAVE_PASSWORD", false, "JABBER")) {
            conf.setProperty("PASSWORD", "", "JABBER");
        }
        XMLFileHandler handler = new XMLFileHandler();
        handler.setFile(new File("config.xml"));
        try {
            ConfigurationManager.getInstance().save(handler, conf);
        } catch (ConfigurationManagerException ex) {
            // A failed save only shows a dialog; the restore below still runs.
            JOptionPane.showMessageDialog(null,ex.getMessage());
        }
        conf.setProperty("PWD", originalPassword, "JDBC");
        conf.setProperty("PASSWORD", originalJabberPassword, "JABBER");
    }
}
