/*
 * Tests `SettingsPersistenceHelper` with `user.home` pointed at a JUnit temporary folder for each
 * test and restored afterwards. One test saves changed values and loads them with a new helper.
 * The other writes a truncated JSON file and expects the defaults, which the helper then saves.
 */
package de.calvenia.client.libgdx.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsPersistenceHelperTest {

    @TempDir
    Path home;

    private String realHome;

    @BeforeEach
    void pointHomeAtTemporaryFolder() {
        realHome = System.getProperty("user.home");
        // Whatever the helper reads or writes under `user.home` lands in the temporary folder, not
        // in the real home.
        System.setProperty("user.home", home.toString());
    }

    @AfterEach
    void restoreHome() {
        System.setProperty("user.home", realHome);
    }

    @Test
    void savedSettingsAreLoadedAgain() {
        SettingsPersistenceHelper helper = new SettingsPersistenceHelper();
        ClientSettings settings = helper.loadSettings();
        settings.setPlayerName("alice");
        settings.setMusicOn(false);
        settings.setVolume(0.8f);
        settings.setFullScreenMode(true);
        helper.saveSettings(settings);

        ClientSettings loaded = new SettingsPersistenceHelper().loadSettings();
        assertEquals("alice", loaded.getPlayerName());
        assertFalse(loaded.isMusicOn());
        // Sound was never changed, so it must still be on after the round trip.
        assertTrue(loaded.isSoundOn());
        // An exact comparison works here because the same float value is saved and loaded.
        assertEquals(0.8f, loaded.getVolume());
        assertTrue(loaded.isFullScreenMode());
    }

    @Test
    void aBrokenFileFallsBackToTheDefaults() throws Exception {
        SettingsPersistenceHelper helper = new SettingsPersistenceHelper();
        File configFile = new File(helper.getGameDataDirectory(), "prophet-config.json");
        // The JSON breaks off after the first key, so it cannot be parsed.
        Files.writeString(configFile.toPath(), "{\"playerName\": ");

        ClientSettings loaded = helper.loadSettings();
        ClientSettings defaults = new ClientSettingsImpl();
        assertEquals(defaults.getPlayerName(), loaded.getPlayerName());
        assertEquals(defaults.getVolume(), loaded.getVolume());
        // A second, new helper must also get the default name, which shows that the defaults were
        // written back over the broken file.
        assertEquals(defaults.getPlayerName(), new SettingsPersistenceHelper().loadSettings().getPlayerName(), "the defaults are saved");
    }
}
