/*
 * Stand-in for the missing edu.cornell.gdiac.audio.AudioEngine class. It hands the real work to
 * libGDX's Audio.
 */
package edu.cornell.gdiac.audio;

import com.badlogic.gdx.Audio;

/** A libGDX audio that can also make music queues. */
public interface AudioEngine extends Audio {
    /**
     * Returns a new, empty music queue.
     *
     * @param isMono      whether the sources are mono (the libGDX music works this out itself)
     * @param sampleRate  the sample rate of the sources (likewise unused by libGDX)
     */
    MusicQueue newMusicQueue(boolean isMono, int sampleRate);
}
