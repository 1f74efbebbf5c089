package io.github.cydera;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.cornell.gdiac.audio.AudioEngine;
import edu.cornell.gdiac.audio.AudioSource;
import edu.cornell.gdiac.audio.MusicQueue;
import edu.cornell.gdiac.backend.GDXAudio;
import edu.cornell.gdiac.graphics.SpriteBatch;

import io.github.cydera.Garden.GardenScene;

import java.util.Objects;

/** Root class for Garden scene switch scene behavior */
public class GDXRoot extends Game {

    /** AssetManager to handle loading scene assets */
    private AssetDirectoryBW assets;
    /**
     * Holds the same object as Gdx.audio, cast so music queues can be created from it.
     */
    private AudioEngine audioEngine;

    /** Drawing context to display graphics (VIEW CLASS) */
    private SpriteBatch batch;
    private LoadingController loadingController;
    private MainMenuController mainMenu;
    private LevelController levelController;
    private PotionScene potionScene;
    private GardenScene gardenScene;
    private String mainMenuLevelSelection;

    /** Code for the garden scene ID */
    private final int GARDEN_SCENE = 0;
    /** Code for the potion scene ID */
    private final int POTION_SCENE = 1;
    /** A campaign can only be on one scene at a time. GARDEN_SCENE by default */
    private int currentScene;

    private InputController input;
    private MusicQueue music;

    /**
     * Prepare assets for the level, initialize assets for menu
     */
    @Override
    public void create() {
        batch = new SpriteBatch();
        input = new InputController();

        // Start loading with the asset manager
        Gdx.audio = new GDXAudio();
        // Gdx.audio must be replaced before the cast, otherwise the cast to AudioEngine can fail.
        audioEngine = (AudioEngine)Gdx.audio;
        assets = new AssetDirectoryBW("assetsStart.JSON", "assetsLevel.JSON");
        // Queues both directories at once; main loads first because AssetDirectoryBW advances
        // level only after main is done.
        assets.loadAssets();

        // music sources are inserted into this queue once the assets are loaded
        music = audioEngine.newMusicQueue(false, 44100);

        // Created last because it reads progress from the assets that were just queued.
        loadingController = new LoadingController(assets, batch);
    }

    /**
     * Runs on every loading frame once main is finished and no level is being waited on, which is
     * the frame that also ends the loading state.
     */
    private void onAssetsLoaded() {
        mainMenu = new MainMenuController(batch, assets, input, music);
        levelController = new LevelController(batch, assets, input, music);

        // Index 0 is the menu track and index 1 the level background track.
        music.insertSource(0, assets.getEntry("mainMusic", AudioSource.class));
        music.insertSource(1, assets.getEntry("springBGMusic", AudioSource.class));
        Gdx.app.log("GDXRoot", "music count: " + music.getNumberOfSources());

        // setup music volume here
        AudioController.playMusic(music, 0.5f);
        music.setLooping(true);
        music.setLoopBehavior(true);

        setScreen(mainMenu);
    }

    @Override
    public void render() {
        ((GDXAudio) audioEngine).update();
        input.readKeyboard();    // get raw input at the start of the frame loop
        ScreenUtils.clear(0, 0, 0, 1);

        // While loading, the frame only advances loading and draws the loading screen; no scene
        // renders.
        if (loadingController.isLoading()) {
            float dt = Gdx.graphics.getDeltaTime();
            loadingController.update(dt);
            // Main assets done and no level pending means the menu can be built.
            if (assets.isMainFinished() && !loadingController.isLoadingLevel()) {
                onAssetsLoaded();
            }
            else if (loadingController.isLoadingLevel() && assets.isLevelFinished()) {
                // Clearing the focus ends isLoading, so the next frame proceeds into the selected
                // level.
                loadingController.setLevelLoadingFocus(false);
            }

            loadingController.drawLoadingScreen();
        }
        else {
            if (screen == mainMenu) {
                if (!assets.isLevelFinished()) {
                    // Loads level assets a little at a time in the background while the menu is
                    // shown.
                    assets.update(loadingController.loadBudgetBG);
                }

                mainMenuLevelSelection = mainMenu.getLevelSelection();
                // A level was chosen before its assets finished, so return to the loading screen
                // until they do; the oneshot input is not consumed on this path.
                if (mainMenuLevelSelection != null && !assets.isLevelFinished()) {
                    loadingController.setLevelLoadingFocus(true);
                    return;
                }
            }
            if (levelController != null) {
                levelController.update(Gdx.graphics.getDeltaTime());
                if(levelController.getLevelStatus() == LevelController.LevelCode.ONGOING) {
                    // Scenes render only while the level is ongoing.
                    super.render();
                    //render overlay UI based on level
                    if (Objects.equals(mainMenuLevelSelection, "tutorial")) {
                        levelController.drawObjectiveBox();
                    }
                }

                // Dropping the scene references here makes the block below rebuild them from the
                // new controller in this frame, through the level-name mismatch.
                if(levelController.getResetLevel()) {
                    gardenScene = null;
                    potionScene = null;
                    levelController.dispose();
                    levelController = new LevelController(batch, assets, input, music);
                } else if(levelController.getLevelStatus() == LevelController.LevelCode.LEAVE_LEVEL) {
                    // Clearing the selection sends the next branch back to the main menu.
                    mainMenuLevelSelection = null;
                    mainMenu.resetLevelSelection();
                    levelController.dispose();
                    levelController = new LevelController(batch, assets, input, music);
                }
            }
            if (mainMenuLevelSelection != null) {
                if (!Objects.equals(levelController.getLevelName(), mainMenuLevelSelection)) {
                    levelController.setLevel(mainMenuLevelSelection);
                    gardenScene = levelController.getGardenScene();
                    potionScene = levelController.getPotionScene();
                    // The scene to show is chosen by the controller's scene ID, which may differ
                    // from currentScene until switchScene runs.
                    setScreen(levelController.getCurrentSceneID() == GARDEN_SCENE ? gardenScene : potionScene);
                }

                // A scene asks to switch by raising a flag; completing it clears the flag so the
                // switch happens once.
                if (gardenScene.getSwitchScene()) {
                    levelController.setCurrentSceneID(POTION_SCENE);
                    gardenScene.completeSwitchScene();
                } else if (potionScene.getSwitchScene()) {
                    levelController.setCurrentSceneID(GARDEN_SCENE);
                    potionScene.completeSwitchScene();
                }

                // currentScene tracks the screen actually shown; a mismatch with the controller's
                // ID triggers the screen swap.
                if (levelController.getCurrentSceneID() != currentScene) {
                    switchScene();
                }

                if (currentScene == POTION_SCENE && levelController.getLevelStatus() == LevelController.LevelCode.ONGOING) {
                    // Keeps the garden simulation running while the potion scene is on screen,
                    // since the garden would otherwise not be updated.
                    gardenScene.update(Gdx.graphics.getDeltaTime());
                }
            } else if (screen != mainMenu) {
                setScreen(mainMenu);
            }
        }

        // Must stay last so one-frame input flags are visible to every handler during this frame.
        input.consumeOneshot();
    }

    /**
     * Called when the Application is destroyed.
     *
     * Disposes all scenes and controllers, then unloads and disposes the assets
     * and the audio engine.
     */
    @Override
    public void dispose() {
        batch.dispose();
        if (loadingController != null) loadingController.dispose();
        if (potionScene != null) potionScene.dispose();
        if (gardenScene != null) gardenScene.dispose();
        if (mainMenu != null) mainMenu.dispose();
        if (levelController != null) levelController.dispose();

        // Unload before dispose so loaded assets are released first.
        assets.unloadAssets();
        assets.dispose();

        // Only disposed if the audio backend supports it.
        if (Gdx.audio instanceof Disposable) ((Disposable) Gdx.audio).dispose();
    }

    /**
     * Called when the Application is resized.
     *
     * The is important to inform all of our screens
     *
     * @param width  The new width in pixels
     * @param height The new height in pixels
     */
    @Override
    public void resize(int width, int height) {
        // Both scenes are resized because only the active screen gets resized by the base class.
        if (potionScene != null) potionScene.resize(width, height);
        if (gardenScene != null) gardenScene.resize(width, height);

        super.resize(width,height);
    }

    // core.setScreen for 2 scenes
    /**
     * Sets the current screen. {@link Screen#hide()} is called on any old screen, and {@link Screen#show()} is called on the new
     * screen, if any.
     */
    @Override
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.hide();
        }

        // Each new screen is shown and immediately sized to the current window.
        this.screen = screen;
        if (this.screen != null) {
            this.screen.show();
            this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

            // gardenScene-specific instructions
            if (gardenScene != null) gardenScene.setIsCurrentScene(this.screen == gardenScene);
        }
    }

    /**
     * Switches the scene based on currentScene
     *
     * Depending on the currentScene before this method is called, will switch
     * to the alternate scene, and will call {@code setScreen}
     *
     */
    private void switchScene() {
        // Toggles between the two scenes; any value other than 0 goes to the garden.
        if (currentScene == GARDEN_SCENE) {
            currentScene = POTION_SCENE;
            setScreen(potionScene);
        } else {
            currentScene = GARDEN_SCENE;
            setScreen(gardenScene);
        }
        // Repeats what setScreen already sets, and assumes gardenScene is not null.
        gardenScene.setIsCurrentScene(screen == gardenScene);
    }
}
