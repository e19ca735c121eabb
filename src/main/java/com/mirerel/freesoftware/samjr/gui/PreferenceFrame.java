/*
 * Builds one form from the SETTINGS table and fills each field from the shared jconfig
 * Configuration, with the table's default as the fallback. Save writes every field back. After
 * saving, the frame is only hidden, not disposed, so its fields keep their values and save can run
 * again on the same instance.
 */
package com.mirerel.freesoftware.samjr.gui;

import com.mirerel.freesoftware.samjr.SamJr;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;

/**
 * Edits the settings the program reads, one labelled field per setting. Saving puts them into the
 * configuration in memory, writes config.xml through SamJr.saveConfiguration and hides the window.
 */
public class PreferenceFrame extends JFrame {

    /**
     * Category, name and default of each setting. A default of "false" makes a check box.
     */
    static final String[][] SETTINGS = {
        {"JDBC", "DRIVER", "com.mysql.jdbc.Driver"},
        {"JDBC", "HOST", "localhost"},
        {"JDBC", "PORT", "3306"},
        {"JDBC", "DATABASE", "snort"},
        {"JDBC", "USER", "root"},
        {"JDBC", "PWD", ""},
        {"JDBC", "SAVE_PASSWORD", "false"},
        {"ALERT_THRESHOLD", "CRITICAL", "50"},
        {"ALERT_THRESHOLD", "WARNING", "25"},
        {"THREAT_INDEX_MONITOR", "MINUTES", "60"},
        {"THREAT_INDEX_MONITOR", "RESULTS", "10"},
        {"THREAT_INDEX_MONITOR", "HIGH", "5"},
        {"JABBER", "SEND_NOTIFICATIONS", "false"},
        {"JABBER", "SERVER", "localhost"},
        {"JABBER", "PORT", "5222"},
        {"JABBER", "USE_SSL", "false"},
        {"JABBER", "USERNAME", "samjr"},
        {"JABBER", "PASSWORD", "samjr"},
        {"JABBER", "SAVE_PASSWORD", "false"},
        {"JABBER", "RECIPIENTS", ""},
        {"WHOIS", "SERVER", "whois.arin.net"},
        {"WHOIS", "PORT", "43"},
        {"SMTP", "MAIL_SERVER", "localhost"},
        {"SMTP", "MAIL_FROM", "samjr@localhost"},
        {"SMTP", "MAIL_TO", "security@localhost"},
        {"general", "general.updateInterval", "15"}
    };

    /**
     * Parallel to SETTINGS: fields[i] edits SETTINGS[i], and save relies on that index match to
     * know each field's category and name.
     */
    JComponent[] fields = new JComponent[SETTINGS.length];

    public PreferenceFrame() {
        super("SAM Jr Preferences");
        Configuration conf = ConfigurationManager.getConfiguration();
        // Zero rows with two columns lets the grid grow by one row for each label and field pair.
        JPanel panel = new JPanel(new GridLayout(0, 2));
        for (int i = 0; i < SETTINGS.length; i++) {
            // Arguments are name, default, category; a setting missing from config.xml shows its
            // default, e.g. THREAT_INDEX_MONITOR HIGH shows 5.
            String value = conf.getProperty(SETTINGS[i][1], SETTINGS[i][2], SETTINGS[i][0]);
            // Checked before the false default, so JDBC PWD and JABBER PASSWORD both get a masked
            // field.
            if (SETTINGS[i][1].equals("PWD") || SETTINGS[i][1].equals("PASSWORD")) {
                fields[i] = new JPasswordField(value);
            } else if (SETTINGS[i][2].equals("false")) {
                // Boolean.valueOf is true only for "true", ignoring case, so any other stored text
                // shows unchecked and is saved back as false.
                fields[i] = new JCheckBox("", Boolean.valueOf(value).booleanValue());
            } else {
                fields[i] = new JTextField(value, 20);
            }
            // The label joins category and name because names such as PORT and SAVE_PASSWORD
            // repeat across categories.
            panel.add(new JLabel(SETTINGS[i][0] + " " + SETTINGS[i][1]));
            panel.add(fields[i]);
        }
        JButton saveButton = new JButton("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        this.getContentPane().add(panel, BorderLayout.CENTER);
        this.getContentPane().add(saveButton, BorderLayout.SOUTH);
        // Closing hides the window, which SamJr.main waits for.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.pack();
        this.setVisible(true);
    }

    public void save() {
        Configuration conf = ConfigurationManager.getConfiguration();
        for (int i = 0; i < SETTINGS.length; i++) {
            String value;
            // Check boxes store the text "true" or "false".
            if (fields[i] instanceof JCheckBox) {
                value = String.valueOf(((JCheckBox) fields[i]).isSelected());
            } else {
                // Password fields land here too, since JPasswordField extends JTextField, so this
                // cast covers every field that is not a check box.
                value = ((JTextField) fields[i]).getText();
            }
            // Every setting is written on each save, so defaults that were never stored are in the
            // configuration after the first save.
            conf.setProperty(SETTINGS[i][1], value, SETTINGS[i][0]);
        }
        // The configuration is saved before the window hides, so anyone who sees the window hidden
        // already finds the new settings in place.
        SamJr.saveConfiguration(conf);
        this.setVisible(false);
    }
}
