/*
 * Stand-in for the missing edu.cornell.gdiac.audio.AudioSource class. It hands the real work to
 * libGDX's Music, which a MusicQueue opens from this file.
 */
package edu.cornell.gdiac.audio;

import com.badlogic.gdx.files.FileHandle;

/** An audio file that a music queue can play. */
public class AudioSource {
    /** The audio file */
    final FileHandle file;

    public AudioSource(FileHandle file) {
        this.file = file;
    }
}
