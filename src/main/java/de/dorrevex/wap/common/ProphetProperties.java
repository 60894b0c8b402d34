/*
 * Loads prophet.properties from the context class loader once, when the object is built, and
 * parses its version entry into a ProgramVersion on each getVersion call.
 */
package de.dorrevex.wap.common;

import de.dorrevex.wap.common.communication.ProgramVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProphetProperties {

    private final Properties properties = new Properties();

    private enum Key {
        Version("version");

        private final String key;

        private Key(final String key) {
            this.key = key;
        }
    }

    public ProphetProperties() throws IOException {
        // The try-with-resources closes the stream after loading, and the constructor throws
        // IOException if reading fails.
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("prophet.properties")) {
            properties.load(in);
        }
    }

    public ProgramVersion getVersion() {
        return ProgramVersion.fromString(properties.getProperty(Key.Version.key));
    }

}
