/*
 * Starts the program with -nogui while config.xml marks the JDBC password as not saved, and
 * captures standard output. It expects a monitor cycle to report within about ten seconds, with no
 * AWT frame ever created.
 */
package com.mirerel.freesoftware.samjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SamJrHeadlessTest {

    @Test
    public void noguiOpensNoWindowAndRunsTheMonitor() throws Exception {
        byte[] original = TestSupport.configFileWithoutSavedPassword();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SamJr.main(new String[] { "-nogui" });
            // main must return before this loop runs, so the report is printed from another
            // thread; polling stops at the first report or after 100 waits of 100 ms.
            for (int i = 0; i < 100 && !printed.toString().contains("Last update took"); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restored in finally, so a failing start still leaves stdout and config.xml as they
            // were.
            System.setOut(out);
            Files.write(Paths.get("config.xml"), original);
        }
        assertTrue(printed.toString(), printed.toString().contains("Last update took"));
        assertEquals(0, Frame.getFrames().length);
    }
}
