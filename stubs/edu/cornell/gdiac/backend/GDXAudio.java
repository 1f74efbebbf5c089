/*
 * Stand-in for the missing edu.cornell.gdiac.backend.GDXAudio class. It hands the real work to
 * the libGDX audio that the backend made.
 */
package edu.cornell.gdiac.backend;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import edu.cornell.gdiac.audio.AudioEngine;
import edu.cornell.gdiac.audio.MusicQueue;
import edu.cornell.gdiac.audio.SoundEffect;

/**
 * An audio engine over the backend's audio (the current Gdx.audio when it is made).
 *
 * It does not dispose that audio: the backend does.
 */
public class GDXAudio implements AudioEngine {
    /** The backend's audio, which does all the work */
    private final Audio audio;
    /** Every music queue made by this engine */
    private final Array<MusicQueue> queues = new Array<>();

    public GDXAudio() {
        audio = Gdx.audio;
    }

    /** Moves each music queue on to its next source when one ends. Call it every frame. */
    public void update() {
        for (int i = 0; i < queues.size; i++) {
            queues.get(i).update();
        }
    }

    @Override
    public MusicQueue newMusicQueue(boolean isMono, int sampleRate) {
        MusicQueue queue = new MusicQueue(audio);
        queues.add(queue);
        return queue;
    }

    @Override
    public SoundEffect newSound(FileHandle fileHandle) {
        return new SoundEffect(audio.newSound(fileHandle));
    }

    @Override
    public Music newMusic(FileHandle file) {
        return audio.newMusic(file);
    }

    @Override
    public AudioDevice newAudioDevice(int samplingRate, boolean isMono) {
        return audio.newAudioDevice(samplingRate, isMono);
    }

    @Override
    public AudioRecorder newAudioRecorder(int samplingRate, boolean isMono) {
        return audio.newAudioRecorder(samplingRate, isMono);
    }

    @Override
    public boolean switchOutputDevice(String deviceIdentifier) {
        return audio.switchOutputDevice(deviceIdentifier);
    }

    @Override
    public String[] getAvailableOutputDevices() {
        return audio.getAvailableOutputDevices();
    }
}
