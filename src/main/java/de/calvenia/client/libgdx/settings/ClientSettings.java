/*
 * Client preferences as getter/setter pairs: player name, music and sound switches, volume and
 * full-screen mode.
 */
package de.calvenia.client.libgdx.settings;

public interface ClientSettings {

    String getPlayerName();
    void setPlayerName(String playerName);

    boolean isMusicOn();
    void setMusicOn(boolean musicOn);

    boolean isSoundOn();
    void setSoundOn(boolean soundOn);

    float getVolume();
    void setVolume(float volume);

    boolean isFullScreenMode();
    void setFullScreenMode(boolean fullScreenMode);
}
