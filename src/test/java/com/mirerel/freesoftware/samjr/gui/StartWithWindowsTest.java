/*
 * Runs SamJr.main with the JDBC password not saved, so start-up has to get it through the
 * preferences window. The test types the password and checks that main finishes and the main
 * window shows. It also checks that the password stays in memory but out of config.xml until
 * SAVE_PASSWORD is turned on. The Before and After methods leave config.xml unchanged across runs.
 */
package com.mirerel.freesoftware.samjr.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirerel.freesoftware.samjr.SamJr;
import com.mirerel.freesoftware.samjr.TestSupport;

import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jconfig.ConfigurationManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the program with windows, the JDBC password not saved in config.xml. Needs a display.
 */
public class StartWithWindowsTest {

    byte[] original;

    @Before
    public void unsavePassword() throws Exception {
        original = TestSupport.configFileWithoutSavedPassword();
    }

    @After
    public void restoreConfigFile() throws Exception {
        Files.write(Paths.get("config.xml"), original);
    }

    @Test
    public void passwordEnteredInThePreferencesThenTheMainWindowOpens() throws Exception {
        // Runs on its own thread, since main does not return while the preferences window is up
        // and the test must drive that window.
        Thread main = new Thread() {
            public void run() {
                try {
                    SamJr.main(new String[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        main.start();
        final PreferenceFrame preferences = (PreferenceFrame) waitForFrame(PreferenceFrame.class);
        // Still alive here shows that main is waiting on the preferences window.
        assertTrue(main.isAlive());

        save(preferences, "JDBC", "PWD", "secret");
        // Saving hides the window, which should let main return within the 10-second join.
        main.join(10000);
        assertFalse(main.isAlive());
        assertTrue(waitForFrame(MainFrame.class).isVisible());
        assertEquals("secret", ConfigurationManager.getConfiguration().getProperty("PWD", "", "JDBC"));
        String saved = new String(Files.readAllBytes(Paths.get("config.xml")), "UTF-8");
        // With SAVE_PASSWORD false, the file keeps an empty PWD even though the value in memory is
        // secret.
        assertTrue(saved, saved.contains("<property name=\"PWD\" value=\"\"/>"));

        // The same hidden frame saves again; its PWD field still holds secret, so this save puts
        // it in the file.
        save(preferences, "JDBC", "SAVE_PASSWORD", "true");
        saved = new String(Files.readAllBytes(Paths.get("config.xml")), "UTF-8");
        assertTrue(saved, saved.contains("<property name=\"PWD\" value=\"secret\"/>"));
    }

    /** Enters the value in the setting's field and presses save. */
    void save(final PreferenceFrame preferences, String category, String name, final String value)
            throws Exception {
        int i = 0;
        // Linear search for the setting's row; the pair must be in SETTINGS, or the index runs
        // past its end.
        while (!PreferenceFrame.SETTINGS[i][0].equals(category) || !PreferenceFrame.SETTINGS[i][1].equals(name)) {
            i++;
        }
        final int field = i;
        // invokeAndWait runs the edit and save on the event dispatch thread and returns only after
        // save has finished, so the file can be read right after.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (preferences.fields[field] instanceof JCheckBox) {
                    ((JCheckBox) preferences.fields[field]).setSelected(Boolean.valueOf(value).booleanValue());
                } else {
                    ((JTextField) preferences.fields[field]).setText(value);
                }
                preferences.save();
            }
        });
    }

    /**
     * Polls up to 100 times, 100 ms apart, for a visible frame of the given class; getFrames also
     * lists hidden frames, hence the isVisible check.
     */
    Frame waitForFrame(Class type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Frame[] frames = Frame.getFrames();
            for (int j = 0; j < frames.length; j++) {
                if (type.isInstance(frames[j]) && frames[j].isVisible()) {
                    return frames[j];
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
