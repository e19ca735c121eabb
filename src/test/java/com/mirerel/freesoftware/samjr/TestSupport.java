package com.mirerel.freesoftware.samjr;

import com.mirerel.freesoftware.samjr.data.ThreatIndexMonitorDataSet;
import com.mirerel.freesoftware.samjr.utils.IpConversions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jconfig.Configuration;
import org.jconfig.ConfigurationManager;
import org.jconfig.handler.XMLFileHandler;

/**
 * Loads config.xml from the working directory the way SamJr.main does, for tests that start
 * below main.
 */
public class TestSupport {
    public static Configuration loadConfiguration() throws Exception {
        XMLFileHandler handler = new XMLFileHandler();
        handler.setFile(new File("config.xml"));
        ConfigurationManager.getInstance().load(handler, "default");
        return ConfigurationManager.getConfiguration();
    }

    /**
     * Rewrites config.xml with the JDBC password not saved, and returns what it held before.
     */
    public static byte[] configFileWithoutSavedPassword() throws Exception {
        Path path = Paths.get("config.xml");
        byte[] original = Files.readAllBytes(path);
        String text = new String(original, "UTF-8").replaceFirst(
                "(name=\"PWD\" value=\"[^\"]*\"/>\\s*<property name=\"SAVE_PASSWORD\" value=\")true", "$1false");
        Files.write(path, text.getBytes("UTF-8"));
        return original;
    }

    /**
     * A threat index row for a source, with 3 distinct targets and 2 distinct signatures.
     */
    public static ThreatIndexMonitorDataSet threatIndexRow(String source, float threatIndex) {
        ThreatIndexMonitorDataSet ds = new ThreatIndexMonitorDataSet();
        ds.setSource(IpConversions.ip4ToInteger(source));
        ds.setThreatIndex(threatIndex);
        ds.setDistinctIPs(3);
        ds.setDistinctSignatures(2);
        return ds;
    }
}
