package io.github.cydera;

import edu.cornell.gdiac.assets.AssetDirectory;

/**
 * A wrapper for two asset directories to allow progress loading of various
 * levels
 */
public class AssetDirectoryBW {
    /** Main assets directory */
    private final AssetDirectory main;
    /** Level assets */
    private AssetDirectory level;

    /**
     * Both directories are created here, but no assets are queued until loadAssets or one of its
     * halves is called.
     */
    public AssetDirectoryBW(String mainDirectory, String levelDirectory) {
        main = new AssetDirectory(mainDirectory);
        level = new AssetDirectory(levelDirectory);
    }

    public float getMainProgress() { return main.getProgress(); }
    public float getLevelProgress() { return level.getProgress(); }

    public boolean isMainFinished() { return main.isFinished(); }
    public boolean isLevelFinished() { return level.isFinished(); }

    public boolean update() {
        // Main assets load first; the level directory is not advanced at all until main progress
        // reaches 1.
        if (main.getProgress() < 1.0f) {
            main.update();
            // Returns whether the level directory is done, not main, so callers learn when
            // everything has loaded.
            return level.getProgress() >= 1.0f;
        }
        return level.update();
    }

    /**
     * Spends the whole millisecond budget on one directory per call, main first, then level.
     */
    public boolean update(int millis) {
        if (main.getProgress() < 1.0f) {
            main.update(millis);
        } else {
            level.update(millis);
        }
        return level.getProgress() >= 1.0f;
    }

    public void loadMainAssets() { main.loadAssets(); }
    public void loadLevelAssets() { level.loadAssets(); }
    public void loadAssets() { loadMainAssets(); loadLevelAssets(); }

    public void unloadLevelAssets() {
        level.unloadAssets();
    }

    public void unloadMainAssets() {
        main.unloadAssets();
    }
    public void unloadAssets() {
        unloadMainAssets();
        unloadLevelAssets();
    }

    /**
     * Returns the asset associated with the specified key
     *
     * @param  key   The asset key
     * @param  type  The asset type
     * @return The asset associated with the specified key
     */
    public <T> T getEntry(String key, Class<T> type) {
        // Main takes priority, so a key present in both directories resolves to the main asset.
        if (main.hasEntry(key, type)) {
            return main.getEntry(key, type);
        } else {
            return level.getEntry(key, type);
        }
    }

    /**
     * Returns true if the given asset is an entry in the directory
     *
     * @param  key   The asset key
     * @param  type  The asset type
     *
     * @return true if the given asset is an entry in the directory
     */
    public <T> boolean hasEntry(String key, Class<T> type) {
        return main.hasEntry(key, type) || level.hasEntry(key, type);
    }

    /**
     * Returns the asset at path fileName
     *
     * This method should be used to access non-loadable resources, while
     * {@link #getEntry} is used for loaded assets.
     */
    public <T> T get(String fileName, Class<T> type) {
        // The main lookup passes false and the level lookup true as the last argument, so the two
        // directories are queried differently for the same file.
        T asset = main.get(fileName, type, false);
        if (asset == null) {
            return level.get(fileName, type, true);
        }
        return asset;
    }

    /**
     * Disposes main before level; call unloadAssets first if the loaded assets must be released
     * explicitly.
     */
    public void dispose() {
        main.dispose();
        level.dispose();
    }

}
