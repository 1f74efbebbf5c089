/*
 * Stand-in for the missing edu.cornell.gdiac.assets.AssetDirectory class. It hands the real work
 * to libGDX's AssetManager.
 */
package edu.cornell.gdiac.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import edu.cornell.gdiac.audio.AudioSource;
import edu.cornell.gdiac.audio.SoundEffect;

/**
 * An asset manager that knows its assets by key, read from an internal JSON file:
 * <pre>
 * {"textures": {"key": "images/x.png"}, "sounds": {"key": "sounds/x.wav"}, "music": {"key": "music/x.wav"}}
 * </pre>
 * Any section may be missing. Textures load as {@link Texture}, sounds as {@link SoundEffect} and
 * music as {@link AudioSource}.
 */
public class AssetDirectory extends AssetManager {
    /** For each asset type, its keys and file names */
    private final ObjectMap<Class<?>, ObjectMap<String, String>> entries = new ObjectMap<>();

    /**
     * Reads the directory file. No asset is queued until {@link #loadAssets}.
     *
     * @param file  the internal path of the JSON directory
     */
    public AssetDirectory(String file) {
        setLoader(SoundEffect.class, new SoundEffectLoader(getFileHandleResolver()));
        setLoader(AudioSource.class, new AudioSourceLoader(getFileHandleResolver()));

        JsonValue json = new JsonReader().parse(Gdx.files.internal(file));
        readSection(json, "textures", Texture.class);
        readSection(json, "sounds", SoundEffect.class);
        readSection(json, "music", AudioSource.class);
    }

    private void readSection(JsonValue json, String name, Class<?> type) {
        ObjectMap<String, String> section = new ObjectMap<>();
        JsonValue list = json.get(name);
        if (list != null) {
            for (JsonValue entry : list) {
                section.put(entry.name, entry.asString());
            }
        }
        entries.put(type, section);
    }

    /** Queues every asset of this directory for loading. */
    public void loadAssets() {
        for (ObjectMap.Entry<Class<?>, ObjectMap<String, String>> section : entries) {
            for (String fileName : section.value.values()) {
                load(fileName, section.key);
            }
        }
    }

    /** Unloads every loaded asset of this directory. */
    public void unloadAssets() {
        for (ObjectMap<String, String> section : entries.values()) {
            for (String fileName : section.values()) {
                if (isLoaded(fileName)) {
                    unload(fileName);
                }
            }
        }
    }

    /**
     * Returns the loaded asset of the given key, or null if the key is not in this directory.
     *
     * @param key   the asset key
     * @param type  the asset type
     */
    public <T> T getEntry(String key, Class<T> type) {
        String fileName = entries.get(type).get(key);
        return fileName == null ? null : get(fileName, type);
    }

    /**
     * Returns true if the key is in this directory and its asset is loaded.
     *
     * @param key   the asset key
     * @param type  the asset type
     */
    public <T> boolean hasEntry(String key, Class<T> type) {
        String fileName = entries.get(type).get(key);
        return fileName != null && isLoaded(fileName, type);
    }

    /** Loads a sound file as a sound effect of the running audio. */
    private static class SoundEffectLoader extends SynchronousAssetLoader<SoundEffect, AssetLoaderParameters<SoundEffect>> {
        SoundEffectLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public SoundEffect load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<SoundEffect> parameter) {
            Sound sound = Gdx.audio.newSound(file);
            return sound instanceof SoundEffect ? (SoundEffect) sound : new SoundEffect(sound);
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<SoundEffect> parameter) {
            return null;
        }
    }

    /** Loads a music file as an audio source. */
    private static class AudioSourceLoader extends SynchronousAssetLoader<AudioSource, AssetLoaderParameters<AudioSource>> {
        AudioSourceLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public AudioSource load(AssetManager manager, String fileName, FileHandle file, AssetLoaderParameters<AudioSource> parameter) {
            return new AudioSource(file);
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, AssetLoaderParameters<AudioSource> parameter) {
            return null;
        }
    }
}
