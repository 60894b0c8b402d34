/*
 * Holds the player's name, music and sound switches, volume and full-screen flag as plain mutable
 * fields. The field initialisers are the values a new instance starts with, and each setter stores
 * its argument as given, without checks.
 */
package de.calvenia.client.libgdx.settings;

/**
 * The player's settings as SettingsPersistenceHelper writes them to JSON, with the defaults of a first start.
 */
public class ClientSettingsImpl implements ClientSettings {

    private String playerName = "Prophet";
    private boolean musicOn = true;
    private boolean soundOn = true;
    /**
     * Volume starts at 0.5; setVolume accepts any float unchanged.
     */
    private float volume = 0.5f;
    private boolean fullScreenMode = false;

    @Override
    public String getPlayerName() {
        return playerName;
    }

    @Override
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    @Override
    public boolean isMusicOn() {
        return musicOn;
    }

    @Override
    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    @Override
    public boolean isSoundOn() {
        return soundOn;
    }

    @Override
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    @Override
    public void setFullScreenMode(boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
    }
}
