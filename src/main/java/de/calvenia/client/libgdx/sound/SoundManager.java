package de.calvenia.client.libgdx.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import de.calvenia.client.libgdx.settings.ClientSettings;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    public enum Sounds {
        MOVE_MINION("sounds/minionBewegen.wav"),
        SELECT_MINION("sounds/minionAnwaehlen.wav"),
        DESELECT_MINION("sounds/minionAbwaehlen.wav"),
        GAME_COUNTDOWN_4_TO_1("sounds/sound_countdown_over_0.wav"),
        GAME_COUNTDOWN_0("sounds/sound_countdown_at_0.wav"),
        ;

        private String file;

        Sounds(String file) {
            this.file = file;
        }

        /**
         *
         * @return location of the sound file, as used by Gdx.files.internal(SOUND.getSoundFileName())
         */
        public String getSoundFileName() {
            return file;
        }
    }

    private final Map<Sounds, Sound> sounds = new HashMap<>();
    private final Music music;
    private final ClientSettings settings;

    public SoundManager(ClientSettings settings) {
        this.settings = settings;
        music = Gdx.audio.newMusic(Gdx.files.internal("sounds/bu-offensive-birds.ogg"));
        music.setLooping(true);
        music.setVolume(settings.getVolume());
        // Music is loaded even when it is off, so setMusicEnabled can start it later.
        if (settings.isMusicOn()) {
            music.play();
        }

        // Every enum value gets a loaded Sound here, so the lookup in playSound finds an entry
        // until dispose.
        for (Sounds sound : Sounds.values()) {
            sounds.put(sound, Gdx.audio.newSound(Gdx.files.internal(sound.getSoundFileName())));
        }
    }

    /**
     * Enables/Disables music.
     *
     * @param enableMusic true to play the music, false to pause it
     */
    public void setMusicEnabled(boolean enableMusic) {
        // Settings are neither read nor updated here; the caller keeps them in sync.
        if (enableMusic) {
            music.play();
        } else {
            music.pause();
        }
    }

    /**
     * Only the music changes here. Sound effects read the volume from settings on every play.
     */
    public void setVolume(float volumeToSet) {
        music.setVolume(volumeToSet);
    }

    /**
     * Disposes music and sound resources - should be called reeeeally late.
     */
    public void dispose() {
        music.stop();
        // After this the manager must not be used again.
        music.dispose();
        for (Sound sound : sounds.values()) {
            sound.dispose();
        }
    }

    /**
     * Plays given sound with volume depending on global settings.
     *
     * @param sound sound to play
     */
    public void playSound(Sounds sound) {
        // The sound-off check lives only here; the private overload skips it.
        if(settings.isSoundOn()) {
            playSound(sound, settings.getVolume());
        }
    }

    /**
     * Plays given sound with given volume.
     *
     * @param sound  Sound to play
     * @param volume 0 = silent, 1 = 100%
     */
    private void playSound(Sounds sound, float volume) {
        sounds.get(sound).play(volume);
    }
}
