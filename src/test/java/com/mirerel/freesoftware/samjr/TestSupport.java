package com.mirerel.freesoftware.samjr;

import java.io.File;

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
}
