/*
 * Reads and writes client settings as JSON, using Jackson, in a file in a folder under the user's
 * home directory. The constructor creates that folder and fixes the file path. loadSettings
 * returns defaults when the file is missing; on a read error it also overwrites the file with
 * those defaults. saveSettings logs write failures instead of throwing.
 */
package de.calvenia.client.libgdx.settings;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettingsPersistenceHelper implements AutoCloseable {

    private static final Logger LOG = LogManager.getLogger(SettingsPersistenceHelper.class);
    private static final String APP_DATA_DIRECTORY_NAME = "CalveNia";
    private static final String CONFIG_FILENAME = "prophet-config.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final File configFile;

    public SettingsPersistenceHelper() {

        // The mkdirs result is ignored; if the folder can't be made, loading falls back to
        // defaults and saving only logs.
        getGameDataDirectory().mkdirs();
        configFile = new File(getGameDataDirectory(), CONFIG_FILENAME);
    }

    public ClientSettings loadSettings() {
        ClientSettings result;
        if(configFile.exists()) {
            try {
                // Reads into the concrete ClientSettingsImpl, because the interface itself can't
                // be instantiated.
                result = mapper.readValue(configFile, ClientSettingsImpl.class);
            } catch (IOException e) {
                LOG.warn("Unable to load settings, falling back to defaults", e);
                result = new ClientSettingsImpl();
                saveSettings(result);
            }
        } else {
            result = new ClientSettingsImpl();
        }
        return result;
    }

    public void saveSettings(ClientSettings toSave) {
        try {
            mapper.writeValue(configFile, toSave);
        } catch (IOException e) {
            LOG.error("Unable to save config file!", e);
        }
    }

    @Override
    public void close() throws Exception {
        // nothing to release
    }

    public File getGameDataDirectory() {
        return new File(System.getProperty("user.home"), APP_DATA_DIRECTORY_NAME);
    }
}
