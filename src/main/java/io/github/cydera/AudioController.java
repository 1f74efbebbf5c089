package io.github.cydera;

import com.badlogic.gdx.audio.Sound;

import edu.cornell.gdiac.audio.MusicQueue;

/** This class coordinates all of the scene music and sound-related operations */
public class AudioController {

    /**
     * Volumes are shared process-wide; the effective level is the product of master, category and
     * per-call multiplier.
     */
    private static float masterVolume = 1.0f;
    private static float musicVolume = 1.0f;
    private static float sfxVolume = 1.0f;

    public static long playSound(Sound s, float defMult) {
        // For example master 0.8, sfx 0.5 and defMult 0.5 give a play volume of 0.2.
        return s.play(masterVolume * sfxVolume * defMult);
    }

    public static void playMusic(MusicQueue m, float defMult) {
        m.setVolume(masterVolume * musicVolume * defMult);
        m.play();
    }

    public static float getMasterVolume() { return masterVolume; }
    /**
     * The queue gets master times music with no per-track multiplier, so a multiplier passed to
     * playMusic is dropped after this call.
     */
    public static void setMasterVolume(MusicQueue mq, float v) {
        masterVolume = v;
        mq.setVolume(masterVolume * musicVolume);
    }

    public static float getMusicVolume() { return musicVolume; }
    public static void setMusicVolume(MusicQueue mq, float v) {
        musicVolume = v;
        mq.setVolume(masterVolume * musicVolume);
    }

    public static float getSfxVolume() { return sfxVolume; }
    /**
     * Like music, master is multiplied in when a sound plays, not stored here.
     */
    public static void setSfxVolume(float v) { sfxVolume = v; }
}
