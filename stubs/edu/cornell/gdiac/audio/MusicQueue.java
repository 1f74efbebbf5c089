/*
 * Stand-in for the missing edu.cornell.gdiac.audio.MusicQueue class. It hands the real work to
 * a libGDX Music of the running audio, one per source.
 */
package edu.cornell.gdiac.audio;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;

/**
 * A list of audio sources played one after another. Only the current source is open, as a
 * libGDX Music; the audio engine calls {@link #update} every frame to move on when it ends.
 */
public class MusicQueue {
    /** The audio that opens each source */
    private final Audio audio;
    /** The sources in play order */
    private final Array<AudioSource> sources = new Array<>();
    /** The music of the current source, or null before the first one is opened */
    private Music music;
    /** Index of the current source */
    private int current;
    /** Whether the queue was told to play */
    private boolean playing;
    /** Set when the current music reports that it has finished */
    private boolean completed;
    /** Whether the queue starts over after its last source */
    private boolean looping;
    /** Whether the current source repeats */
    private boolean loopBehavior;
    private float volume = 1;

    public MusicQueue(Audio audio) {
        this.audio = audio;
    }

    /** Inserts a source at the given index of the queue. */
    public void insertSource(int index, AudioSource source) {
        sources.insert(index, source);
        if (music != null && index <= current) {
            current++;
        }
    }

    public int getNumberOfSources() {
        return sources.size;
    }

    /** Switches to the given source, playing on if the queue was playing. */
    public void jumpToSource(int index) {
        open(index);
        if (playing) {
            music.play();
        }
    }

    public void play() {
        playing = true;
        if (music == null && sources.size > 0) {
            open(current);
        }
        if (music != null) {
            music.play();
        }
    }

    public void pause() {
        playing = false;
        if (music != null) {
            music.pause();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (music != null) {
            music.setVolume(volume);
        }
    }

    /** Sets whether the queue starts over after its last source. */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /** Sets whether the current source repeats. */
    public void setLoopBehavior(boolean loop) {
        loopBehavior = loop;
        if (music != null) {
            music.setLooping(loop);
        }
    }

    /**
     * Moves on to the next source once the current one has finished while playing.
     *
     * Called every frame by the audio engine.
     */
    public void update() {
        if (!playing || !completed) {
            return;
        }
        completed = false;
        if (current + 1 < sources.size) {
            open(current + 1);
            music.play();
        } else if (looping) {
            open(0);
            music.play();
        } else {
            playing = false;
        }
    }

    /** Closes the current music and opens the source at the given index. */
    private void open(int index) {
        if (music != null) {
            music.dispose();
        }
        current = index;
        completed = false;
        music = audio.newMusic(sources.get(index).file);
        music.setVolume(volume);
        music.setLooping(loopBehavior);
        music.setOnCompletionListener(m -> {
            if (m == music) {
                completed = true;
            }
        });
    }
}
