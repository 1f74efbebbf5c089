/*
 * Runs one game level from load to end. setLevel reads the level's JSON and builds the player,
 * customer controller, garden and potion scenes and the overlay buttons. update is then called
 * each frame to advance the clock, the weather cycle and the tutorial, handle pausing and the
 * settings screen, detect a win or loss, save progress once, and draw. The levelStatus field is
 * the shared state that update, draw and onButtonPressed all read and change, and it picks which
 * button pool is live and which overlay covers the scene. Buttons report clicks back by name, and
 * the settings screen is a scene2d stage that takes over input while shown.
 */
package io.github.cydera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import edu.cornell.gdiac.audio.MusicQueue;
import edu.cornell.gdiac.audio.SoundEffect;
import edu.cornell.gdiac.graphics.SpriteBatch;

import io.github.cydera.Customer.CustomerController;
import io.github.cydera.Garden.GardenScene;
import io.github.cydera.Garden.GardenScene.WeatherModifier;
import io.github.cydera.Player.PlayerState;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class LevelController implements ButtonListener {
  /** Player */
  private Player player;

  /** Scene ID of what is currently being rendered (either garden or potionmaking) */
  private int currentSceneID;

  /** Garden Scene */
  private GardenScene gardenScene;

  /** PotionScene Scene */
  private PotionScene potionScene;

  /** Customer Controller */
  private CustomerController customerController;

  /** InputController object */
  private InputController input;

  /** SpriteBatch for rendering textures */
  private SpriteBatch batch;

  /** Asset directory for rendering textures */
  private AssetDirectoryBW assets;

  /** The current level name for the level */
  private String levelName;

  /** The current day for the level */
  private int day;

  /** The type of weather modifier for the level */
  private WeatherModifier weather;

  /** The duration of weather applied for this level */
  private float weatherDuration;

  /** The time between weathers being applied for this level */
  private float weatherCooldownDuration;

  /** Enums representing each level code */
  public enum LevelCode {
      /** returned when level has not been passed */
      LOST_CUSTOMERS,
      /** returned when level has been completed */
      LEVEL_COMPLETED,
      /** returned when user presses back to main or on level selector */
      LEAVE_LEVEL,
      /** returned when level is still in progress */
      ONGOING,
      /** returned when user is in tutorial mode */
      TUTORIAL_MODE,
      /** returned when user is in pause mode */
      PAUSED
  }

  /** Constant length for the weather fade-out and fade-in */
  private float weatherFadeDuration = 10.0f;

  /** Number of times weather has been applied */
  private int weatherApplicationNumber = 0;

  /** Tracker for weather time */
  private float weatherTimeTracker = 0;

  /** Constant variable for different properties and weather modifiers */
  private JsonValue constants;

  /** Current status of the level */
  private LevelCode levelStatus = LevelCode.ONGOING;

  /** Total number of levels available */
  private int LVL_SELECTOR_LEVEL_MAX = 30;

  /** Flag to reset level */
  private boolean resetLevel = false;

  /** Whether progress has already been saved for this level session */
  private boolean progressSaved = false;

  /**
   * Resolved by getProgressFile against external storage, so saved progress sits outside the
   * bundled assets and survives between runs.
   */
  static final String PROGRESS_FILE_NAME = "progress.json";

  /**
   * Parsed once in the constructor from the bundled template and written out unchanged only when
   * no save file exists yet.
   */
  private final JsonValue PROGRESS_ASSET;

  /** End level buttons */
  private Array<Button> endButtons;

  /** Pause level buttons */
  private Array<Button> pauseButtons;

  /** Tutorial level buttons */
  private Array<Button> tutorialButtons;

  /** Current pool of selected buttons */
  private Array<Button> currButtonPool;

  /** Current mouse position */
  private Vector2 mousePos;

  /** Current viewport */
  private Viewport viewport;

  /**
   * Body text at size 20, used for dialogue, completion stats, pause button labels and the
   * objective box.
   */
  private BitmapFont bodyFont;
  /**
   * Header text at size 32, used only for the dialogue box headers.
   */
  private BitmapFont headerFont;
  /**
   * A single white pixel that drawFocusOverlay stretches over the screen and tints gray to dim
   * everything but the focus area.
   */
  private Texture focusOverlay;

  /**
   * Index into tutorialActivationTimes. Within a level it only grows, through PROCEED, and equals
   * the array length once the tutorial is over.
   */
  private int currTutorialStage = 0;

  /** Activation times for each tutorial stage. -1 represents an advanceTutorialStage so the time should update once it's advanced */
  private float[] tutorialActivationTimes = {1.0f,11.0f,11.0f,13.0f,13.0f,13.0f,13.0f,-1,
                                              0,0,-1,-1,-1,
                                              0,0,0,0,
                                              -1,0,-1,0,-1,0,-1,
                                              0,0,0,0,
                                              2};
  /** The activation times as a new level starts, before any stage has shifted them */
  private final float[] tutorialStartTimes = tutorialActivationTimes.clone();

  /**
   * Text shown by drawObjectiveBox; null hides the box. drawCurrentTutorialStage sets it for some
   * stages only, so a stage that does not assign it keeps the previous stage's value.
   */
  private String objective = null;

  /**
   * Counts only time spent while the status is ONGOING, so the tutorial activation times it is
   * compared against are measured in play time, not wall time.
   */
  private float elapsedTime = 0;

  /**
   * Shared level music queue; source 0 is jumped to when leaving a level and source 1 when a level
   * starts.
   */
  private MusicQueue music;
  private SoundEffect loseJingle;
  private SoundEffect winJingle;
  private SoundEffect normalButton;
  private SoundEffect knobClick;

  /**
   * Settings screen stage, created on the first setLevel and reused by later levels; its 1280x720
   * FitViewport matches the world size the overlays use.
   */
  private Stage stage;
  private Skin skin;
  /**
   * Input processor that was active before settings opened, restored by BACK or by the pause key.
   */
  private InputProcessor prevProcessor;
  private ImageButton homeSButton;
  /**
   * Binding action whose new key is being captured, or null when no capture is in progress.
   */
  private String listeningFor = null;
  /**
   * Maps each binding action name to its button so the button label can be rewritten after a
   * capture, a cancel or a reset.
   */
  private LinkedHashMap<String, TextButton> bindingButtons = new LinkedHashMap<>();
  private BitmapFont uiFont;
  private Texture settingsBG;
  /**
   * isShowSettings keeps the settings overlay drawn each frame; isJustShowSettings is a one-frame
   * flag that makes update rebuild the settings UI.
   */
  private boolean isShowSettings = false;
  private boolean isJustShowSettings = false;
  private float oldDisplayWidth;
  private float oldDisplayHeight;

  /**
   * One flag per level, in level order: true means an "instruction" texture is loaded for that
   * level. Its 30 entries bound LVL_SELECTOR_LEVEL_MAX, since the constructor reads index
   * LVL_SELECTOR_LEVEL_MAX - 1.
   */
  private Boolean[] validInstructions = {true,true,true,false, true,true,true,false, 
                                        false,true,false, true, false, true, false, false, 
                                        true, false, false, true, false, true, false, false, 
                                        false, true, false, false, false, false};

  /**
   * Index i holds level i + 1's instruction texture, or null when that level has none, so
   * positions always line up with level numbers.
   */
  private Array<Texture> levelInstructions = new Array<>();

  /**
   * Pause screen title and panel, drawn scaled down and centered by draw.
   */
  private Texture pausedTitle;
  private Texture pausedBg;

  /**
   * Constructor for LevelController
   *
   * @param batch SpriteBatch instance
   * @param assets AssetDirectoryBW instance
   * @param input InputController instance
   * @param music Level music
   */
  public LevelController(SpriteBatch batch, AssetDirectoryBW assets, InputController input, MusicQueue music) {
      // The batch is also handed to every scene and the customer controller that setLevel builds,
      // so all of them draw through the same batch.
      this.batch = batch;
      this.assets = assets;
      this.input = input;
      this.music = music;

      loseJingle = assets.getEntry("loseJingle", SoundEffect.class);
      winJingle = assets.getEntry("winJingle", SoundEffect.class);
      normalButton = assets.getEntry("normalButton", SoundEffect.class);
      knobClick = assets.getEntry("knobClick", SoundEffect.class);

      JsonReader reader = new JsonReader();
      // Parsed once and passed to every Player and GardenScene that setLevel creates.
      constants = reader.parse(Gdx.files.internal("constants.JSON"));

      mousePos = new Vector2();
      endButtons = new Array<>();
      pauseButtons = new Array<>();
      tutorialButtons = new Array<>();

      JsonReader jsonReader = new JsonReader();
      PROGRESS_ASSET = jsonReader.parse(Gdx.files.internal("savedGames/progressTemplate.JSON"));

      // Load the font
      FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/EpundaSans-Regular.ttf"));
      // Each generator is disposed right after generateFont, because the generated BitmapFont
      // keeps its own glyph textures and no longer needs the generator.
      FreeTypeFontParameter parameter = new FreeTypeFontParameter();
      parameter.size = 20;
      parameter.color = Color.BLACK;
      parameter.borderWidth = 0.3f;
      parameter.magFilter = TextureFilter.Linear;
      parameter.minFilter = TextureFilter.Linear;
      bodyFont = generator.generateFont(parameter);
      generator.dispose();

      generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Caveat-Bold.ttf"));
      parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
      parameter.size = 32;
      parameter.color = Color.BLACK;
      parameter.borderWidth = 0.5f;
      parameter.magFilter = TextureFilter.Linear;
      parameter.minFilter = TextureFilter.Linear;
      headerFont = generator.generateFont(parameter);
      generator.dispose();

      // Create a 1x1 white texture as the focus overlay
      Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
      pixmap.setColor(Color.WHITE);
      pixmap.fill();
      // The pixmap can be disposed once the Texture is created, since the texture holds its own
      // copy of the pixels.
      focusOverlay = new Texture(pixmap);
      pixmap.dispose();

      pausedTitle = assets.getEntry("pausedTitle", Texture.class);
      pausedBg = assets.getEntry("pausedBg", Texture.class);

      // Levels are numbered from 1, so level i reads flag i-1. Levels without instructions get a
      // null entry instead of being skipped, keeping index levelNum-1 valid in setLevel.
      for (int i = 1; i <= LVL_SELECTOR_LEVEL_MAX; i++) {
        if (validInstructions[i-1]) {
          Texture instruction = assets.getEntry("instruction" + i, Texture.class);
          levelInstructions.add(instruction); 
        } else {
          levelInstructions.add(null);
        }
      }

      settingsBG = assets.getEntry("settingsBG", Texture.class);
      // Font for the settings skin: white at size 28 with a 3 pixel black border; it replaces the
      // skin's default font in setLevel.
      FreeTypeFontGenerator generator2 = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto-Regular.ttf"));
      FreeTypeFontParameter uiParam = new FreeTypeFontParameter();

      uiParam.size = 28;
      uiParam.color = Color.WHITE;
      uiParam.borderColor = Color.BLACK;
      uiParam.borderWidth = 3f;
      uiParam.minFilter = Texture.TextureFilter.Linear;
      uiParam.magFilter = Texture.TextureFilter.Linear;

      uiFont = generator2.generateFont(uiParam);
      generator2.dispose();
  }

  /**
  * returns handle to progress.json
  */
  private FileHandle getProgressFile() {
      // Gdx.files.external resolves against the platform's external storage root, which on desktop
      // is the user's home directory.
      return Gdx.files.external(PROGRESS_FILE_NAME);
  }

  /**
  * checks that progress file exists or not and if not it creates a new file
  * and copies levels from progressTemplate.JSON into it
  */
  private void ensureProgressExists() {
      // An existing file is returned from untouched, so saved progress is never replaced by the
      // template; the false argument overwrites rather than appends when the file is first
      // written.
      FileHandle external = getProgressFile();
      if (external.exists())
          return;

      external.writeString(PROGRESS_ASSET.toString(), false);
  }


  /**
   * Initializes buttons for level screens.
   */
  public void createButtons(){
    // A second setLevel builds the buttons anew, so the old ones are dropped first.
    endButtons.clear();
    // setLevel calls this on every level load, so without clearing, each pool would gain a second
    // set of buttons.
    pauseButtons.clear();
    tutorialButtons.clear();
    // Create Buttons

    // end buttons
    Texture retryTexture = assets.getEntry("retryButton", Texture.class);
    Texture exitTexture = assets.getEntry("exitButton", Texture.class);

    Sprite retryEndSprite = new Sprite(retryTexture, retryTexture.getWidth(), retryTexture.getHeight());
    Sprite exitEndSprite = new Sprite(exitTexture, exitTexture.getWidth(), exitTexture.getHeight());
    // Centers are in the 1280x720 world of the garden viewport. setLevel assigns viewport before
    // calling this method, and each Button keeps that viewport.
    retryEndSprite.setCenter(530f,210f);
    exitEndSprite.setCenter(740f,210f);

    // Each Button reports clicks to this controller with its name, so the name strings here must
    // match the cases in onButtonPressed.
    Button retryEndButton = new Button(retryEndSprite, "RETRY_END", viewport, input, this);
    Button exitEndButton = new Button(exitEndSprite, "EXIT_END", viewport, input, this);

    endButtons.add(retryEndButton);
    endButtons.add(exitEndButton);

    // pause menu buttons

    int placeholderButtonWidth = 250;
    int placeholderButtonHeight = 70;

    // This 250x70 texture only supplies the height of 70 for the three pause sprites, which all
    // show a region of mainButton. That is why it can be disposed right after the sprites are
    // made.
    Pixmap pixmap = new Pixmap(placeholderButtonWidth, placeholderButtonHeight, Pixmap.Format.RGBA8888);
    pixmap.setColor(1, 1, 1, 1);
    pixmap.fillRectangle(0, 0, placeholderButtonWidth, placeholderButtonHeight);
    pixmap.setColor(0, 0, 0, 1);
    pixmap.drawRectangle(0, 0, placeholderButtonWidth, placeholderButtonHeight);
    Texture buttonTexture = new Texture(pixmap);
    pixmap.dispose();

    Texture mainButtonTex = assets.getEntry("mainButton", Texture.class);
    Sprite returnSprite = new Sprite(mainButtonTex, mainButtonTex.getWidth(), buttonTexture.getHeight());
    Sprite settingsSprite = new Sprite(mainButtonTex, mainButtonTex.getWidth(), buttonTexture.getHeight());
    Sprite exitSprite = new Sprite(mainButtonTex, mainButtonTex.getWidth(), buttonTexture.getHeight());
    buttonTexture.dispose();
    // The three pause buttons stack 90 units apart around the screen center at x = 640, with
    // resume on top.
    returnSprite.setCenter(640f,450f);
    settingsSprite.setCenter(640f,360f);
    exitSprite.setCenter(640f,270f);

    Button returnButton = new Button(returnSprite, "RESUME", viewport, input, this);
    Button settingsButton = new Button(settingsSprite, "SETTINGS", viewport, input, this);
    Button exitButton = new Button(exitSprite, "EXIT", viewport, input, this);

    pauseButtons.add(returnButton);
    pauseButtons.add(settingsButton);
    pauseButtons.add(exitButton);

    // tutorial buttons
    Texture proceedTexture = assets.getEntry("tutorialProceedButton", Texture.class);
    Sprite proceedSprite = new Sprite(proceedTexture, proceedTexture.getWidth(), proceedTexture.getHeight());
    // Shrinks the proceed button to two thirds of its texture size; no position is set here
    // because drawCurrentTutorialStage places it beside each stage's dialogue box every frame.
    proceedSprite.setSize(proceedSprite.getWidth() / 1.5f, proceedSprite.getHeight() / 1.5f);
    Button proceedButton = new Button(proceedSprite, "PROCEED", viewport, input, this);
    tutorialButtons.add(proceedButton);
  }

  /**
   * Performs action depending on name of clicked button
   *
   * @param name name of button clicked
   */
  @Override
  public void onButtonPressed(String name){
    // Names come from createButtons and from the settings UI ("BACK", "RESET_KEYBINDS"). A name
    // with no case does nothing.
    switch(name){
      case "RETRY_END":
        AudioController.playSound(normalButton, 0.5f);
        // resetLevel disposes both scenes and raises the flag read through getResetLevel. The walk
        // loop is stopped so it does not keep playing over the end screen.
        this.resetLevel();

        // Stop currently playing sounds
        player.alchieWalk.stop();
        break;
      case "EXIT_END":
        AudioController.playSound(normalButton, 0.5f);
        this.levelStatus = LevelCode.LEAVE_LEVEL;
        // Leaving a level rewinds the music queue to its first source and loops it; setLevel jumps
        // to source 1 when the next level starts.
        music.jumpToSource(0);
        music.setLoopBehavior(true);
        AudioController.playMusic(music, 0.5f);
        break;
      case "RESUME":
        AudioController.playSound(normalButton, 0.5f);
        this.levelStatus = LevelCode.ONGOING;
        AudioController.playMusic(music, 0.4f);

        // The walk loop is restarted only if the player was moving when the game was paused,
        // matching the pause branch in update that pauses it.
        if (player.getCurrPlayerState() == PlayerState.WALKING || player.getCurrPlayerState() == PlayerState.SPRINTING) {
          AudioController.playSound(player.alchieWalk, 0.8f);
        }
        break;
      case "SETTINGS":
        AudioController.playSound(normalButton, 0.5f);
        isShowSettings = true;
        // isJustShowSettings makes the next update rebuild the settings UI, so the sliders and key
        // labels show the current volumes and bindings.
        isJustShowSettings = true;

        // Keeps the game's processor so BACK or the pause key can give input back to it. While
        // settings are shown, only the stage receives input events.
        prevProcessor = Gdx.input.getInputProcessor();
        Gdx.input.setInputProcessor(stage);

        input.updateMousePos();
        // Feeds the current pointer position to the stage at once, so hover states are right
        // before the mouse next moves.
        stage.mouseMoved(input.getX(), input.getY());
        break;
      case "BACK":
        AudioController.playSound(normalButton, 0.5f);
        isShowSettings = false;

        Gdx.input.setInputProcessor(prevProcessor);
        input.updateMousePos();

        break;
      case "RESET_KEYBINDS":
        AudioController.playSound(normalButton, 0.5f);
        input.resetKeybinds();

        // After the reset, every binding button is relabeled from the restored bindings map, keyed
        // by the same action names.
        for (Map.Entry<String, TextButton> keyButton : bindingButtons.entrySet()) {
          keyButton.getValue().setText(Input.Keys.toString(input.bindings.get(keyButton.getKey())));
        }
        break;
      case "EXIT":
        AudioController.playSound(normalButton, 0.5f);
        this.levelStatus = LevelCode.LEAVE_LEVEL;
        music.jumpToSource(0);
        music.setLoopBehavior(true);
        AudioController.playMusic(music, 0.5f);
        
        // Stop currently playing sounds
        player.alchieWalk.stop();
        break;
      case "PROCEED":
        AudioController.playSound(normalButton, 0.5f);
  
        // go to next tutorial stage
        if (currTutorialStage + 1 < tutorialActivationTimes.length && 
          tutorialActivationTimes[currTutorialStage] == tutorialActivationTimes[currTutorialStage + 1]) {
          this.levelStatus = LevelCode.TUTORIAL_MODE;
        } else {
          this.levelStatus = LevelCode.ONGOING;
        }
        // The status is chosen from the old stage's times before the increment. Both scenes are
        // then told the new stage so their own tutorial behavior follows it.
        currTutorialStage++;
        gardenScene.setCurrTutorialStage(currTutorialStage);
        potionScene.setCurrTutorialStage(currTutorialStage);

        // Place dirt bed at point
        if (currTutorialStage == 5) {
          // The dirt bed is placed just as stage 5 opens, the stage whose dialogue introduces a
          // dirt garden bed.
          gardenScene.placeGardenBed(1, 9, 5, "dirt");
        }

        // The stage index reaches the array length only after PROCEED on the last stage, and that
        // is when both scenes leave tutorial mode.
        if (currTutorialStage == tutorialActivationTimes.length) {
          gardenScene.setIsTutorial(false);
          potionScene.setIsTutorial(false);
        }
        break;
    }
  }

  /**
  * get the current scene code
  */
  public int getCurrentSceneID() {
      return this.currentSceneID;
  }

  /**
  * get the level status
  */
  public LevelCode getLevelStatus() {
      return this.levelStatus;
  }

  /**
  * get the level name
  */
  public String getLevelName() {
      return levelName;
  }

  /**
  * get the garden scene
  */
  public GardenScene getGardenScene() {
      return gardenScene;
  }

  /**
  * get the potion scene
  */
  public PotionScene getPotionScene() {
      return potionScene;
  }

  /**
  * get the level reset flag
  */
  public boolean getResetLevel() {
      return resetLevel;
  }

  /**
   * Updates the relevant fields for levels level management
   */
  public void setCurrentSceneID(int sceneID) {
      this.currentSceneID = sceneID;
      // Forwards the ID to the customer controller, so this needs a prior setLevel; scene 0 is the
      // garden and 1 the potion scene.
      this.customerController.setCurrentScene(currentSceneID);
  }

  /**
   * Sets the level and creates and initializes all the necessary components for it
   * @param levelName - name of the level
   */
  public void setLevel(String levelName) {
    // A new session may save progress once again, and starts its clocks and tutorial anew.
    progressSaved = false;
    // These counters carry over from the previous level otherwise. The activation times are
    // restored from the untouched copy because updateTutorialActivationTimes rewrites the live
    // array in place.
    resetLevel = false;
    elapsedTime = 0;
    weatherTimeTracker = 0;
    weatherApplicationNumber = 0;
    currTutorialStage = 0;
    tutorialActivationTimes = tutorialStartTimes.clone();
    this.levelName = levelName;
    this.levelStatus = LevelCode.ONGOING;

    // The level file is read from the internal assets; the same path is handed to
    // CustomerController, which reads it as well.
    String path = "levels/" + levelName + ".JSON";
    JsonReader reader = new JsonReader();
    JsonValue root = reader.parse(Gdx.files.internal(path));

    // day is one-based and picks this level's entry in the progress file: day 3 reads entry 2 and
    // unlocks entry 3.
    day = root.getInt("day");

    JsonValue gardenJSON = root.get("garden");
    JsonValue itemsJSON = root.get("items");

    // Both weather times are read with getInt, so they are whole numbers, in the same units as the
    // dt added to weatherTimeTracker.
    this.weatherDuration = root.get("weather").getInt("duration");
    this.weatherCooldownDuration = root.get("weather").getInt("cooldownDuration");
    String weatherType = root.get("weather").getString("type");
    WeatherModifier modifier;
    // An unrecognized or absent type string maps to NONE.
    switch(weatherType) {
        case "rain":
            modifier = WeatherModifier.RAIN;
            break;
        case "windRight":
            modifier = WeatherModifier.WIND_RIGHT;
            break;
        case "windLeft":
            modifier = WeatherModifier.WIND_LEFT;
            break;
        case "drought":
            modifier = WeatherModifier.DROUGHT;
            break;
        case "freeze":
            modifier = WeatherModifier.FREEZE;
            break;
        default:
            modifier = WeatherModifier.NONE;
            break;
    }
    weather = modifier;
    // The scene ID is reset to the garden before CustomerController is built, because the ID is
    // passed to its constructor.
    currentSceneID = 0;

    // Order matters: GardenScene takes both the player and the customer controller, and
    // PotionScene is built later from the same pair.
    player = new Player(assets, itemsJSON, constants);
    customerController = new CustomerController(batch, path, assets, currentSceneID, input);
    gardenScene = new GardenScene(batch, input, assets, player, customerController, gardenJSON, constants);

    gardenScene.setWeatherDuration(weatherDuration);
    gardenScene.setWeatherCooldownDuration(weatherCooldownDuration);
    gardenScene.setLevelWeather(weather);
    // Duration, cooldown and weather type are set before setWeatherPositions is called.
    gardenScene.setWeatherPositions();

    int levelNum = -1;
    if (!levelName.equals("tutorial")) {
      // Every name other than "tutorial" must have only digits after its first five characters, or
      // parseInt throws; the tutorial keeps levelNum = -1.
      levelNum = Integer.parseInt(levelName.substring(5));
      gardenScene.setLevelNum(levelNum);
    }

    // A level with an instruction texture gets it and is not marked started here. Any other level,
    // the tutorial included, starts at once, which also lets the weather timer in update run.
    if (levelNum > 0 && levelNum-1 < levelInstructions.size && levelInstructions.get(levelNum-1) != null) {
      gardenScene.setLevelInstructionTex(levelInstructions.get(levelNum-1));
    } else {
      gardenScene.setStarted(true);
    }

    potionScene = new PotionScene(batch, input, assets, player, customerController);
    // The garden viewport is shared: update unprojects the mouse through it, and createButtons,
    // called just below, gives it to every button.
    viewport = gardenScene.getViewport();

    if (Objects.equals(levelName, "tutorial")) {
      gardenScene.setIsTutorial(true);
      potionScene.setIsTutorial(true);
    }

    createButtons();

    // The stage and skin are built only once and kept across levels; later levels reuse them.
    if (stage == null) {
      stage = new Stage(new FitViewport(1280, 720));

      skin = new Skin(Gdx.files.internal("ui/uiskin.json"));
      // The skin's label and text button styles are switched to uiFont, so every widget built by
      // buildUI uses it.
      skin.add("default-font", uiFont, BitmapFont.class);
      skin.get(LabelStyle.class).font = uiFont;
      skin.get(TextButtonStyle.class).font = uiFont;

      buildUI();
    }

    AudioController.playMusic(music, 0.4f);
    music.jumpToSource(1);
    music.setLoopBehavior(true);
  }

  public void resetLevel() {
      // The scenes are disposed but stay referenced; the flag, read through getResetLevel, is
      // cleared by the next setLevel.
      gardenScene.dispose();
      potionScene.dispose();
      this.resetLevel = true;
  }

  /**
   * Runs one frame. Before the first setLevel, the null checks, scene ID 0 and ONGOING status make
   * every step that needs a scene do nothing. The order is: mouse, clock, tutorial, weather,
   * pause, win or lose, save, buttons, sounds, resize, then drawing.
   */
  public void update(float dt) {
    if (viewport != null) {
      mousePos.x = input.getX();
      mousePos.y = input.getY();
  
      // Converts the screen position to world coordinates so draw's hover test can compare it with
      // the button sprites.
      viewport.unproject(mousePos);
    }
    
    // The clock is frozen while paused, in tutorial mode or on an end screen, and before any level
    // is set.
    elapsedTime += levelName == null || levelStatus != LevelCode.ONGOING ? 0 : dt;


    if (Objects.equals(levelName, "tutorial")) {
      // A stage time of -1 means the stage waits for a scene to report an action instead of a
      // time. Once either scene raises its advance flag, the times are rewritten, and from the
      // next frame the elapsed-time test below opens the stage.
      if (currTutorialStage < tutorialActivationTimes.length && 
      tutorialActivationTimes[currTutorialStage] == -1.0f) {
        if (gardenScene.getAdvanceTutorialStage() || potionScene.getAdvanceTutorialStage()) {
          updateTutorialActivationTimes();
          gardenScene.setAdvanceTutorialStage(false);
          potionScene.setAdvanceTutorialStage(false);
        }
  
      } else {
        // Opens the stage once play time reaches its activation time. For example, stage 0 at 1.0
        // shows after one second of play.
        if (currTutorialStage < tutorialActivationTimes.length && elapsedTime >= tutorialActivationTimes[currTutorialStage]) {
          this.levelStatus = LevelCode.TUTORIAL_MODE;
        }
      }
    }

    // Weather runs only during play and after the garden has started, so a level showing its
    // instruction texture does not advance the weather yet.
    if (gardenScene != null && levelStatus == LevelCode.ONGOING && gardenScene.getStarted()) {
      weatherTimeTracker += dt;

      // Update weather status
      if (gardenScene.getWeatherStatus() == WeatherModifier.NONE) {

        // Weather has finished for a while and should apply again
        if (weatherTimeTracker >= weatherCooldownDuration) {
          // Subtracting, not zeroing, keeps the overshoot of the last frame, so the cycle does not
          // drift. Example with cooldown 60, duration 30, fade 10: fade-in runs from 50 to 60,
          // weather holds for 30, then fade-out runs over the first 10 of the next cooldown.
          weatherTimeTracker -= weatherCooldownDuration;
          weatherApplicationNumber++;

          gardenScene.setWeatherStatus(weather);
          gardenScene.setWeatherFade(0.0f);
        }

        // Fade in
        else if (weatherTimeTracker >= weatherCooldownDuration - weatherFadeDuration) {
          float alpha;

          // Handle misleading fade-in value due overlap with fade-out with gradual changing of clouds
          if (weatherApplicationNumber >= 1) {
            // When the cooldown is under twice the fade length, the fade-in window begins before
            // fade-out ends, and this branch wins because it is tested first. Taking the larger
            // value keeps the change smooth. Example: cooldown 15, so fade-in starts at 5. At 7,
            // fade-in gives 0.2 and fade-out gives 0.3, so 0.3 is used.
            alpha = Math.max((weatherTimeTracker - (weatherCooldownDuration - weatherFadeDuration)) / weatherFadeDuration,
                       (weatherFadeDuration - weatherTimeTracker) / weatherFadeDuration);
          }
          
          else {
            // Before the first application there is no fade-out to overlap, so the value rises
            // straight from 0 to 1 over the last fade seconds of the cooldown.
            alpha = (weatherTimeTracker - (weatherCooldownDuration - weatherFadeDuration)) / weatherFadeDuration;
          }
          
          gardenScene.setWeatherFade(alpha);
        } 

        // Fade out
        else if (weatherTimeTracker <= weatherFadeDuration && weatherApplicationNumber >= 1) {
          // Counts down from 1 to 0 over the first fade seconds after the weather ends. It is
          // skipped before the first application, when nothing has faded in yet.
          float alpha = (weatherFadeDuration - weatherTimeTracker) / weatherFadeDuration;
          gardenScene.setWeatherFade(alpha);
        }
      }

        // Weather has finished for the time being
        else if (gardenScene.getWeatherStatus() == this.weather && weatherTimeTracker >= weatherDuration) {
          // The fade is set to 1 as the weather ends, the value the fade-out branch then lowers
          // from.
          weatherTimeTracker -= weatherDuration;
          gardenScene.setWeatherStatus(WeatherModifier.NONE);
          gardenScene.setWeatherFade(1.0f);
        }
    }


    // Pausing is not allowed during tutorial dialogue, on an end screen or before a level is set.
    if (levelName != null && levelStatus != LevelCode.TUTORIAL_MODE && input.isPauseJustPressed() && levelStatus != LevelCode.LOST_CUSTOMERS && levelStatus != LevelCode.LEVEL_COMPLETED) {
      // If the player presses Pause while on the settings menu, quit settings menu and go to game
      if (isShowSettings) {
        // With settings open, the pause key only closes them and gives input back to the game; the
        // game stays paused.
        isShowSettings = false;

        Gdx.input.setInputProcessor(prevProcessor);
        input.updateMousePos();

      } else {
        // The walk loop is paused rather than stopped, so resuming can continue it.
        if (levelStatus != LevelCode.PAUSED) {
          levelStatus = LevelCode.PAUSED;
          music.pause();
          player.alchieWalk.pause();
        } else {
          levelStatus = LevelCode.ONGOING;
          AudioController.playMusic(music, 0.4f);

          if (player.getCurrPlayerState() == PlayerState.WALKING || player.getCurrPlayerState() == PlayerState.SPRINTING) {
            AudioController.playSound(player.alchieWalk, 1.0f);
          }
        }
      }
    }

    // check for lose due to inactive customers
    if (customerController != null) {
      // A loss is checked before completion, and each status guard makes the jingle and music
      // pause happen only on the frame the status changes.
      if (customerController.hasReachedMaxStrikes() && levelStatus != LevelCode.LOST_CUSTOMERS) {
          this.levelStatus = LevelCode.LOST_CUSTOMERS;

          music.pause();
          AudioController.playSound(loseJingle, 1.0f);
      } 
      else if (customerController.isDayComplete() && this.levelStatus != LevelCode.LEVEL_COMPLETED) {
          this.levelStatus = LevelCode.LEVEL_COMPLETED;

          music.pause();
          AudioController.playSound(winJingle, 1.0f);
      }
    }

    // Saves once, when the level ends. Stars are computed only for a completed level; a lost
    // level saves 0, which updateProgress does not write into the level's data.
    if ((levelStatus == LevelCode.LEVEL_COMPLETED || levelStatus == LevelCode.LOST_CUSTOMERS) && !progressSaved) {
        // A loss saves 0 stars; the rating is computed only for a completed level, from the
        // customer controller's totals.
        float totalStars = 0;
        if (levelStatus == LevelCode.LEVEL_COMPLETED && customerController != null) {
            float totalTime = customerController.getTotalTime();
            int totalCustomers = customerController.getTotalCustomers();
            Array<String> feedbackArray = customerController.getFeedbackArray();
            totalStars = calculateRating(totalTime, feedbackArray, totalCustomers);
        }

        // Have JSON based on day
        updateProgress(levelStatus, totalStars);
        progressSaved = true;
    }

    // Picks the pool of buttons for the overlay being shown. The pool stays as it was while
    // ONGOING, but is not updated there.
    if (levelStatus != LevelCode.ONGOING) {
      // switch between different game modes
      switch(levelStatus) {
        case TUTORIAL_MODE:
          currButtonPool = tutorialButtons;
          // Paused again each frame while tutorial dialogue is up, so walking audio stays silent
          // until PROCEED.
          player.alchieWalk.pause();
          break;
        case LOST_CUSTOMERS: // falls through
        case LEVEL_COMPLETED:
          currButtonPool = endButtons;
          player.alchieWalk.stop();
          break;
        case PAUSED:
          currButtonPool = pauseButtons;

          break;
      }

      // Only the pool for the current overlay is updated, so buttons of other overlays never react
      // to clicks.
      if (currButtonPool != null) {
        for (Button b : currButtonPool) {
          b.update();
        }
      }

    }

    // In the garden, stop all potion sound effects
    if (currentSceneID == 0) {
      if (potionScene != null) {
        for (SoundEffect soundEffect : potionScene.getSoundEffectArray()) {
            soundEffect.stop();
        }
      }
    }

    // In the brewery, stop all player sound effects
    else if (currentSceneID == 1) {
      for (SoundEffect soundEffect : player.getSoundEffectArray()) {
        soundEffect.stop();
      }
    }

    if (gardenScene != null && gardenScene.isJustResized()) {
      gardenScene.consumeResize();
      // Passing true recenters the stage camera, so the settings UI follows the window size the
      // garden scene reports.
      stage.getViewport().update(gardenScene.getNewWidth(), gardenScene.getNewHeight(), true);
    }

    if (isJustShowSettings) {
      // Clearing the stage also drops the key-capture listener on its root, and bindingButtons is
      // cleared first, so buildUI starts from an empty state instead of stacking a second copy.
      isJustShowSettings = false;

      if (stage != null) {
        stage.clear();

        bindingButtons.clear();
        buildUI();
      }
    }

    // Draws the status overlay, and the settings overlay below is drawn after it so it sits on
    // top.
    draw();

    if (isShowSettings) {
      batch.begin();
      // settingsBG covers the whole world; the stage then draws the widgets over it.
      batch.draw(settingsBG, 0, 0, viewport.getWorldWidth(), viewport.getWorldHeight());
      batch.end();
      stage.act(dt);
      stage.draw();
    }
  }

  public void updateTutorialActivationTimes() {
    // The waiting stage's time becomes the current play time. Each following relative time gets
    // that value added, up to the next -1 stage. Example: at stage 7, elapsed 40, the times become
    // [7]=40, [8]=40, [9]=40, and the loop stops at [10]=-1.
    tutorialActivationTimes[currTutorialStage] = elapsedTime;

    for (int i = currTutorialStage + 1; i < tutorialActivationTimes.length; i++) {
      if (tutorialActivationTimes[i] != -1) {
        tutorialActivationTimes[i] += elapsedTime;
      } else {
        // this is not a stage we can update times for so break from loop
        break;
      }
    }
  }

  /**
   * Scores each feedback entry (G is 1, O is 0.5, others 0) and divides by totalCustomers, so
   * unserved customers lower the ratio. Example: G, G, O, N out of 4 gives 2.5 / 4 = 0.625, which
   * meets the 0.50 step, so 1.5 stars. With zero customers and no feedback, 0/0 is NaN, no branch
   * matches, and 0 is returned.
   */
  public float calculateRating(float totalTime, Array<String> feedbackArray, int totalCustomers ) {
    float points = 0;
    float stars = 0;

    for (String feedback : feedbackArray) {
        if (feedback.equals("G")) {  // Good
            points += 1;
        } else if (feedback.equals("O")) {  // Okay
            points += 0.5;
        } else if (feedback.equals("N")) {  // Bad
            points += 0;
        }

    }

    if (points / totalCustomers >= 0.85) {
        stars = 3;
    } else if (points / totalCustomers >= 0.75) {
        stars = 2.5f;
    } else if (points / totalCustomers >= 0.65) {
        stars = 2;
    } else if (points / totalCustomers >= 0.50) {
        stars = 1.5f;
    } else if (points / totalCustomers >= 0.30) {
        stars = 1;
    } else if (points / totalCustomers >= 0) {
        stars = 0.5f;
    } 
    return stars;
  }

  /**
   * The end screens cover the whole 1280x720 world, while the tutorial and pause overlays are
   * drawn over the current scene. Nothing is drawn over the scene for ONGOING, apart from the
   * button pool.
   */
  public void draw() {
      batch.begin();
      Texture screenTexture = null;
      if (levelStatus != null) {
          switch (levelStatus) {
              case LOST_CUSTOMERS:
                  // The loss screen shows the same stats as a win, taken from the customer
                  // controller at draw time.
                  float totalTime = customerController.getTotalTime();
                  Array<String> feedbackArray = customerController.getFeedbackArray();
                  int totalCustomers = customerController.getTotalCustomers();
                
                  screenTexture = assets.getEntry("levelFail", Texture.class);
                  batch.draw(screenTexture, 0, 0, 1280, 720);
                  drawCompletionStats(totalTime, feedbackArray, totalCustomers);
                  break;
              case TUTORIAL_MODE:
                // The batch is ended before the scene draws and begun again afterwards, so the
                // tutorial overlay lands on top of the scene.
                batch.end();
                if (currentSceneID == 0) {
                  gardenScene.draw();
                } else if (currentSceneID == 1) {
                  potionScene.draw();
                }
                batch.begin();

                drawCurrentTutorialStage();
                break;
              case LEVEL_COMPLETED:
                totalTime = customerController.getTotalTime();
                totalCustomers = customerController.getTotalCustomers();
                feedbackArray = customerController.getFeedbackArray();
                // Stars are recomputed each frame from the controller's current totals, the same
                // inputs update used when saving.
                float totalStars = calculateRating(totalTime, feedbackArray, totalCustomers);

                screenTexture = assets.getEntry("levelComplete", Texture.class);
                batch.draw(screenTexture, 0, 0, 1280, 720);
                customerController.drawRating(totalStars, 500, 580, 90, 100);
                drawCompletionStats(totalTime, feedbackArray, totalCustomers);

                break;
              case PAUSED: 

                batch.end();

                if (currentSceneID == 0) {
                  gardenScene.draw();
                } else if (currentSceneID == 1) {
                  potionScene.draw();
                }

                batch.begin();

                // Draw the pause background and UI elements for the paused screen
                batch.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                batch.draw(screenTexture, 0, 0, 1280, 720);
                batch.setColor(Color.WHITE);

                // The pause panel is drawn at 1/1.3 of its texture size and centered in the world.
                float bgWidth = pausedBg.getWidth() / 1.3f;
                float bgHeight = pausedBg.getHeight() / 1.3f;
                batch.draw(pausedBg, (viewport.getWorldWidth() - bgWidth) / 2, (viewport.getWorldHeight() - bgHeight) / 2, bgWidth, bgHeight);

                float tWidth = pausedTitle.getWidth() / 3.2f;
                float tHeight = pausedTitle.getHeight() / 3.2f;
                // The title is scaled to 1/3.2 and centered on the panel's top edge, then nudged 8
                // units left.
                batch.draw(pausedTitle, (viewport.getWorldWidth() - tWidth) / 2 - 8, (viewport.getWorldHeight() - tHeight) / 2 + bgHeight/2, tWidth, tHeight);
                
                break;
          }
          if (currButtonPool != null) {
            for (Button b: currButtonPool) {
              Sprite buttonSprite = b.getSprite();
              // Hovered buttons are tinted gray for this draw only, and the color is reset to
              // white after each sprite.
              if (input.hover(mousePos.x, mousePos.y, buttonSprite)) {
                buttonSprite.setColor(0.5f, 0.5f, 0.5f, 1f);
              }
              buttonSprite.draw(batch);
              buttonSprite.setColor(Color.WHITE);
            }
          }
          if (levelStatus == LevelCode.PAUSED) {
            for (Button b: pauseButtons) {
              Sprite buttonSprite = b.getSprite();
              // Each pause button's name is written across its width at 60% of its height,
              // wrapping if too long.
              bodyFont.draw(batch, b.getName(), buttonSprite.getX(), buttonSprite.getY() + buttonSprite.getHeight() * 0.6f, buttonSprite.getWidth(), Align.center, true);
            }
          }
      }
      
      batch.end();
  }

  /**
   * Calling equals on target rather than on the element means a null entry simply does not match.
   */
  private int countFeedback(Array<String> feedbackArray, String target) {
    int count = 0;
    for (String s : feedbackArray) {
        if (target.equals(s)) {
            count++;
        }
    }
    return count;
  }

  private String formatTime(float seconds) {
    // Fractions are dropped, not rounded: 125.9 seconds gives "2:05".
    int totalSeconds = (int)seconds;
    int minutes = totalSeconds / 60;
    int secs = totalSeconds % 60;
    return String.format("%d:%02d", minutes, secs);
  }


  private void drawCompletionStats(float totalTime, Array<String> feedbackArray, int totalCustomers) {
    int satisfied = countFeedback(feedbackArray, "G");
    int meh = countFeedback(feedbackArray, "O");
    int dissatisfied = countFeedback(feedbackArray, "N");
    // Served counts every feedback entry, whatever its letter, so served can exceed the sum of the
    // three counts.
    int served = feedbackArray.size;

    // Three text blocks at fixed world positions, laid out to sit on the end screen textures.
    bodyFont.draw(batch, "Total Time:\n" + formatTime(totalTime), 471, 314, 120, Align.center, true);
    bodyFont.draw(batch, "Customers Served:\n" + served + "/" + totalCustomers, 580, 326, 120, Align.center, true);
    bodyFont.draw(batch, "Great: " + satisfied + "\nOk: " + meh + "\nBad: " + dissatisfied, 679, 325, 140, Align.center, true);
  }

  /** Updates progress JSON values according to progress in level
   * @param levelStatus current state of the level
   * @param totalStars total stars earned for this level
  */
  public void updateProgress(LevelCode levelStatus, float totalStars) {
      // Reads the save file, changes only this level's entry and the next one, then writes the
      // whole file back. Entry day - 1 must exist in the file.
      JsonReader reader = new JsonReader();
      ensureProgressExists();

      FileHandle file = getProgressFile();
      JsonValue progressRoot = reader.parse(file);

      // Get this level's data by 'day' index
      JsonValue levelRoot = progressRoot.get(day - 1);

      // Fetch progress fields
      JsonValue unlocked = levelRoot.get("unlocked");
      // Any of these fields may be absent; each use below checks for null before writing.
      JsonValue complete = levelRoot.get("complete");
      JsonValue stars = levelRoot.get("stars");

      switch (levelStatus) {
          case LEVEL_COMPLETED:
              // Mark level complete
              if(complete != null && (totalStars >= 3 || stars.asFloat() >= 3)) {
                    // A level counts as complete on 3 stars, either in this run or in a saved
                    // earlier run.
                    complete.set(true);
              }

              // Only update stars if higher than before
              if (stars != null && totalStars > stars.asFloat()) {
                  // Stars are stored as a string; asFloat parses string values, so the comparison
                  // above still reads them. Only a better score replaces the old one.
                  stars.set(String.valueOf(totalStars));
              }

              // Unlock next level
              if (day < progressRoot.size) {
                  // Entry index day belongs to the next level; on the last level, day equals the
                  // file's size and nothing is unlocked.
                  JsonValue nextLevel = progressRoot.get(day);
                  if (nextLevel != null) {
                      JsonValue nextUnlocked = nextLevel.get("unlocked");
                      if (nextUnlocked != null) {
                          nextUnlocked.set(true);
                      }
                  }
              } 
              break;

          // For these statuses the parsed content is written back unchanged.
          case LOST_CUSTOMERS:
          case ONGOING:
          default:
              // Do not modify progress on these statuses
              break;
      }

      // Write updated progress back to file
      file.writeString(progressRoot.toString(), false);
  }

  public void drawObjectiveBox() {
    // Starts and ends its own batch, so it must be called outside any begin/end pair, unlike the
    // other draw helpers here.
    if (objective == null) return;
    batch.begin();
    Texture tex = assets.getEntry("tutorialObjectiveBox", Texture.class);
    batch.draw(tex, 10, 10, tex.getWidth(), tex.getHeight());
    bodyFont.draw(batch, "Objective: " + objective, 25, 40, tex.getWidth() - 30, Align.center, true);
    batch.end();
  }

  /**
   * Dims four strips around the focus rectangle, in 1280x720 coordinates, inside an open batch:
   * below it, above it, right of it, and left of it. A zero rectangle at the origin leaves every
   * strip empty except the top one, which then covers the whole screen.
   */
  public void drawFocusOverlay(Rectangle focusBounds) {
    // Set the color for the overlay (gray with 70% opacity)
    batch.setColor(0.5f, 0.5f, 0.5f, 0.7f);

    int screenWidth = 1280;
    int screenHeight = 720;

    // Draw the four overlay rectangles
    batch.draw(focusOverlay, 0, 0, screenWidth, focusBounds.y);
    batch.draw(focusOverlay, 0, focusBounds.y + focusBounds.height, screenWidth, screenHeight - (focusBounds.y + focusBounds.height));
    batch.draw(focusOverlay, focusBounds.x + focusBounds.width, focusBounds.y, screenWidth - (focusBounds.x + focusBounds.width), focusBounds.height);
    batch.draw(focusOverlay, 0, focusBounds.y, focusBounds.x, focusBounds.height);
    
    // Reset the color to white
    batch.setColor(Color.WHITE);
  }

  /**
   * Draws inside an open batch: the header sits 18 units below the box top, and the body starts
   * one header line height further down.
   */
  public void drawDialogueBox(Rectangle boxBounds, String dialogue, String header) {
    Texture dialogueBoxTexture = assets.getEntry("tutorialDialogueBox", Texture.class);
    
    batch.draw(dialogueBoxTexture, boxBounds.x, boxBounds.y, boxBounds.width, boxBounds.height);
    // Draw the header text
    headerFont.draw(batch, header, boxBounds.x + 15, boxBounds.y + boxBounds.height - 18, boxBounds.width - 20, Align.center, true);

    // Draw the dialogue text
    bodyFont.draw(batch, dialogue, boxBounds.x + 15, boxBounds.y + boxBounds.height - 20 - headerFont.getLineHeight(), boxBounds.width - 30, Align.center, true);

  }

  /**
   * Each case dims around one screen area, draws a dialogue box, and places the proceed button in
   * the box's lower right corner. The focus and box rectangles are fixed world positions, except
   * for the stages that track the player.
   */
  private void drawCurrentTutorialStage() {
    Sprite proceedButtonSprite = this.tutorialButtons.get(0).getSprite();

    switch(currTutorialStage) {
      case 0: 
        Rectangle focusBounds = new Rectangle(player.getX(), player.getY(), player.getWidth(), player.getHeight());
        drawFocusOverlay(focusBounds);

        // The box sits 420 left of the player, leaving a 20 unit gap before the player for the 400
        // wide box, and is vertically centered on the player.
        Rectangle dialogueBoxBounds = new Rectangle(player.getX() - 420, player.getY() - player.getHeight() / 2, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Meet Alchie the alchemist! Try using WASD to move around!", "Welcome to the Tutorial!");

        // Centers the button so its right edge sits 20 in from the box's right edge and its bottom
        // 18 above the box's bottom. Example: box (180, 375, 400, 200) puts the right edge at 560
        // and the bottom at 393.
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        Texture WASDTex = assets.getEntry("IconWASD", Texture.class);
        batch.draw(WASDTex, dialogueBoxBounds.x + 25, dialogueBoxBounds.y + 15);

        // Stages that set an objective keep it shown through later ONGOING play until a stage
        // resets it to null.
        objective = "Walk Around!";
        break;
      case 1: // ui
        focusBounds = new Rectangle(105, 588, 210, 119);
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(180, 375, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "An order just came in! Here you can see customer requests and their patience! Do not make them wait too long!", "Handling Orders");

        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = null;
        break;
      case 2:
        focusBounds = new Rectangle(22, 655, 70, 35);
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(180, 375, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "This number is the number of orders you currently have. Make sure it is not too high!", "Handling Orders");

        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        break;
      case 3:
        focusBounds = new Rectangle(3, 96, 85, 459);
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(106, 244, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "This is your inventory hot-bar!", "Gardening");

        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        break;
      case 4:
        focusBounds = new Rectangle(3, 197, 85, 362);
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(106, 244, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "These are your available seeds! Select a seed by pressing 1-5 on the keyboard or by clicking a seed slot.", "Gardening"); 
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        break;
      case 5:
        focusBounds = new Rectangle(788, 471, 72, 82);
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(610, 250, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "This is a dirt garden bed. There will be other types of beds that only allow certain seeds to be planted.", "Gardening"); 
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        break;
      case 6:
        focusBounds = new Rectangle(788, 471, 72, 82);
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(610, 250, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "First, go up to the bed (it will become highlighted). Plant the selected seed by pressing [SPACE] or clicking the bed. Try it out!", "Gardening"); 
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        Texture SpaceTex = assets.getEntry("IconSPACE", Texture.class);
        batch.draw(SpaceTex, dialogueBoxBounds.x + 25, dialogueBoxBounds.y + 25);

        objective = "Plant a seed!";
        break;
      case 7:
        focusBounds = new Rectangle(788, 471, 72, 82);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(610, 250, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Make sure to water [SPACE] when an indicator appears!", "Gardening"); 
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        SpaceTex = assets.getEntry("IconSPACE", Texture.class);
        batch.draw(SpaceTex, dialogueBoxBounds.x + 25, dialogueBoxBounds.y + 25);

        objective = null;
        break;
      case 8:
        focusBounds = new Rectangle(4, 97, 83, 80);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(100, 103, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "This is your special tool inventory slot. Select it by pressing 6 or clicking!", "Gardening"); 
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        break;
      case 9:
        focusBounds = new Rectangle(4, 97, 83, 80);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(100, 103, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Dig up a plant by approaching the bed and pressing [E] or clicking it.", "Gardening"); 
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        Texture ETex = assets.getEntry("IconE", Texture.class);
        batch.draw(ETex, dialogueBoxBounds.x + 25, dialogueBoxBounds.y + 25);

        objective = "Dig up a plant!";
        break;
      case 10:
        focusBounds = new Rectangle(1033, 597, 105, 116);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(600, 450, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Now, enter the brewery to start making our first potion! Walk to this door.", "Brewery");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = "Enter Brewery door!";
        break;
      case 11:
        focusBounds = new Rectangle(844, 145, 373, 422);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(420, 360, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "This to your right is your stash of ingredients. Drag and drop an ingredient into the cauldron.", "Inventory");

        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = "Throw in ingredient!";
        break;
      case 12: 
        focusBounds = new Rectangle(79, 51, 351, 203);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(450, 50, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "This is the current attribute status of your potion. Try to create a potion that satisfy the customer request.", "Potion Status");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        
        objective = null;
        break;
      case 13: 
        focusBounds = new Rectangle(141, 68, 79, 121);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(450, 50, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Here is the current ranges for the attributes.\nBoxes 1-5 is the normal range.", "Potion Status");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        break;
      case 14: 
        focusBounds = new Rectangle(221, 68, 49, 121);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(450, 50, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Boxes 6-8 is the enhanced range.", "Potion Status");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        break;
      case 15: 
        focusBounds = new Rectangle(272, 68, 17, 121);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(450, 50, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Box 9 (max) is the ultimate range.", "Potion Status");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
        break; 
      case 16: 
        focusBounds = new Rectangle(561, 42, 143, 66);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(450, 116, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Brew a potion using this button. The potion will then be placed into your inventory. Try it!", "Potion Craft");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = "Click brew!";
        break;
      case 17: 
        focusBounds = new Rectangle(80, 305, 345, 328);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(433, 368, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Here is where you can view and submit customer orders. Press the arrow buttons on top to switch between customer orders.", "Customer Orders");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = null;
        break;
      case 18: 
        focusBounds = new Rectangle(101, 328, 76, 77);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(433, 368, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Drag and drop a potion from your inventory to this slot and click deliver to complete the order!", "Delivering Orders");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = "Serve a potion!";
        break;
      case 19: 
        focusBounds = new Rectangle(481, 616, 361, 77);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(433, 368, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Once a potion is delivered, a customer will give feedback here, telling you how well you did.", "Delivering Orders");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = null;
        break;
      case 20: 
        focusBounds = new Rectangle(1040, 112, 160, 42);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(870, 183, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "You have completed your first potion and customer order! Click this button to exit the brewery!", "Nice Work!");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = "Exit brewery!";
        break;
      case 21: 
        // An empty rectangle dims the whole screen, for stages that point at nothing in
        // particular.
        focusBounds = new Rectangle(0, 0, 0, 0);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(402, 127, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "There are a few more things to keep in mind before you start playing.", "Some other things...");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = null;
        break;
      case 22: 
        focusBounds = new Rectangle(player.getX(), player.getY(), player.getWidth(), player.getHeight());
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(player.getX() - 420, player.getY() - player.getHeight() / 2, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Holding shift makes you faster when moving.", "Sprinting");

        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = "Try sprinting!";
        break;
      case 23: 
        // Focuses a 30 by 30 square near the top right of the player, at 70% of the player's width
        // and height.
        focusBounds = new Rectangle(player.getX() + player.getWidth() * 0.7f, player.getY() + player.getHeight() * 0.7f, 30, 30);
        drawFocusOverlay(focusBounds);

        dialogueBoxBounds = new Rectangle(player.getX() - 420, player.getY() - player.getHeight() / 2, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Your sprinting stamina will decrease as displayed here.", "Sprinting");

        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        objective = null;
        break;
      case 24: 
        focusBounds = new Rectangle(player.getX() + player.getWidth() * 0.7f, player.getY() + player.getHeight() * 0.7f, 30, 30);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(player.getX() - 420, player.getY() - player.getHeight() / 2, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "If you deplete all of your stamina, you will need to fully recover the bar before sprinting again.", "Sprinting");

        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);

        break;
      case 25:
        focusBounds = new Rectangle(0, 0, 0, 0);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(402, 127, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Levels have weather that affects the garden.", "Weather");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
      
        break;
      case 26:
        focusBounds = new Rectangle(0, 0, 0, 0);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(402, 127, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "Rain will water the plants automatically. But the sprint depletes twice as fast, and Alchie might slip.", "Weather: Rain");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
      
        break;
      case 27:
        focusBounds = new Rectangle(676, 14, 546, 104);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(402, 127, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "The timeline displays when weather occurs.", "Timeline");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
      
        break;
      case 28: 
        focusBounds = new Rectangle(0, 0, 0, 0);
        drawFocusOverlay(focusBounds);
        dialogueBoxBounds = new Rectangle(402, 127, 400, 200);
        drawDialogueBox(dialogueBoxBounds, "That is all for the basics! Finish serving the final customer, and you are done with the tutorial!", "The End?");
        proceedButtonSprite.setCenter(dialogueBoxBounds.x + dialogueBoxBounds.width - proceedButtonSprite.getWidth() / 2 - 20,
        dialogueBoxBounds.y + proceedButtonSprite.getHeight() / 2 + 18);
      
        break;
    }
  }

  /**
   * Slider whose track parts both extend under the knob, so no gap shows at the knob's edges.
   */
  private static class MySlider extends Slider {
    public MySlider(float min, float max, float stepSize, boolean vertical, Skin skin) {
      super(min, max, stepSize, vertical, skin);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
      // Knob width comes from the style's base knob, even when a hover or pressed knob is drawn.
      SliderStyle style = getStyle();
      Drawable knob = style.knob;
      Drawable currentKnob = getKnobDrawable();
      Drawable bg = getBackgroundDrawable();
      Drawable knobBefore = getKnobBeforeDrawable();
      Drawable knobAfter = getKnobAfterDrawable();

      Color color = getColor();
      float sliderX = getX();
      float sliderY = getY();
      float sliderWidth = getWidth();
      float sliderHeight = getHeight();
      float knobWidth = knob == null ? 0 : knob.getMinWidth();
      float percent = getVisualPercent();

      batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

      float bgLeftWidth = 0, bgRightWidth = 0;

      // The background is centered vertically and drawn full width. Its left and right padding
      // then narrows the track that the knob travels.
      if (bg != null) {
        bg.draw(batch, sliderX, (float)Math.floor(sliderY + (sliderHeight - bg.getMinHeight()) * 0.5f), sliderWidth, (float)Math.ceil(bg.getMinHeight()));
        bgLeftWidth = bg.getLeftWidth();
        bgRightWidth = bg.getRightWidth();
        sliderWidth -= bgLeftWidth + bgRightWidth;
      }

      float total = sliderWidth - knobWidth;

      // Example: track width 300 and knob width 20 give total 280; at 50%, beforeWidth is 140.
      float beforeWidth = MathUtils.clamp(total * percent, 0, total);

      float knobHalf = knobWidth * 0.5f;
      
      if (knobBefore != null) {
        // Covers from the track start to the knob's right edge. In the example that is 160 wide.
        knobBefore.draw(batch, sliderX + bgLeftWidth, (float)Math.floor(sliderY + (sliderHeight - knobBefore.getMinHeight()) * 0.5f), Math.max(0, beforeWidth + knobWidth), (float)Math.ceil(knobBefore.getMinHeight()));
      }

      if (knobAfter != null) {
        // Starts at the knob's center and runs to the track end. In the example it starts at 150
        // and is 150 wide, ending at 300.
        knobAfter.draw(batch, sliderX + bgLeftWidth + beforeWidth + knobHalf, (float)Math.floor(sliderY + (sliderHeight - knobAfter.getMinHeight()) * 0.5f), total - beforeWidth + knobHalf, (float)Math.ceil(knobAfter.getMinHeight()));
      }

      if (currentKnob != null) {
        float knobW = currentKnob.getMinWidth();
        float knobH = currentKnob.getMinHeight();

        // A knob of a different size than the base one is centered within the base knob's slot.
        currentKnob.draw(
          batch, 
          sliderX + bgLeftWidth + beforeWidth + (knobWidth - knobW) * 0.5f,
          (float) Math.floor(sliderY + (sliderHeight - knobH) * 0.5f),
          (float) Math.ceil(knobW),
          (float) Math.ceil(knobH)
      );
      }
    }
  }

  /**
   * Builds the settings screen into the stage: three volume sliders, one key button per binding, a
   * reset button, and a back button. update clears the stage and calls this again each time
   * settings open.
   */
  private void buildUI() {
    Table content = new Table();
    content.top();
    // Column layout: label, slider or key button, then value. The title and the rows that span
    // columns set colspan.
    content.padTop(200).padBottom(200);

    Label settingsTitle = new Label("Settings", skin);
    content.add(settingsTitle).colspan(3).padBottom(40).row();

    // Value labels show volumes as whole percentages; 0.456 shows as "46%".
    Label masterValueLabel = new Label(Math.round(AudioController.getMasterVolume() * 100) + "%", skin);
    Label musicValueLabel = new Label(Math.round(AudioController.getMusicVolume() * 100) + "%", skin);
    Label sfxValueLabel = new Label(Math.round(AudioController.getSfxVolume() * 100) + "%", skin);

    // Each slider covers 0 to 1 in 0.01 steps, matching the volume range read from
    // AudioController.
    MySlider masterSlider = new MySlider(0, 1f, 0.01f, false, skin);
    masterSlider.setValue(AudioController.getMasterVolume());
    masterSlider.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent event, Actor actor) {
        float newDefaultMaster = masterSlider.getValue();
        
        // The change is applied immediately while dragging, and the label follows.
        AudioController.setMasterVolume(music, newDefaultMaster);
        masterValueLabel.setText(Math.round(newDefaultMaster * 100) + "%");
      }
    });
    // touchDown must return true to claim the touch, or touchUp is never delivered; the click
    // sound plays once, on release.
    masterSlider.addListener(new InputListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          return true;
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
          AudioController.playSound(knobClick, 0.2f);
      }
    });

    MySlider musicSlider = new MySlider(0, 1f, 0.01f, false, skin);
    musicSlider.setValue(AudioController.getMusicVolume());
    musicSlider.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent changeEvent, Actor actor) {
        float newDefaultMusic = musicSlider.getValue();

        AudioController.setMusicVolume(music, newDefaultMusic);
        musicValueLabel.setText(Math.round(newDefaultMusic * 100) + "%");
      }
    });
    musicSlider.addListener(new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            AudioController.playSound(knobClick, 0.2f);
        }
    });

    MySlider sfxSlider = new MySlider(0, 1f, 0.01f, false, skin);
    sfxSlider.setValue(AudioController.getSfxVolume());
    sfxSlider.addListener(new ChangeListener() {
      @Override
      public void changed(ChangeEvent changeEvent, Actor actor) {
        float newDefaultSfx = sfxSlider.getValue();

        AudioController.setSfxVolume(newDefaultSfx);
        sfxValueLabel.setText(Math.round(newDefaultSfx * 100) + "%");
      }
    });
    sfxSlider.addListener(new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            AudioController.playSound(knobClick, 0.2f);
        }
    });

    Label masterLabel = new Label("Master Volume:", skin);
    content.add(masterLabel).left().padRight(20).padBottom(20);
    content.add(masterSlider).width(300).padBottom(20);
    content.add(masterValueLabel).width(60).left().padLeft(15).padBottom(20).row();

    Label musicLabel = new Label("Music Volume:", skin);
    content.add(musicLabel).left().padRight(20).padBottom(20);
    content.add(musicSlider).width(300).padBottom(20);
    content.add(musicValueLabel).width(60).left().padLeft(15).padBottom(20).row();

    Label sfxLabel = new Label("SFX Volume:", skin);
    content.add(sfxLabel).left().padRight(20).padBottom(20);
    content.add(sfxSlider).width(300).padBottom(20);
    content.add(sfxValueLabel).width(60).left().padLeft(15).padBottom(20).row();

    Table keybindTable = new Table();
    keybindTable.center();
    Label keyLabel;
    // One row per entry in the bindings map, labeled with the action name; the button text is the
    // bound key's name.
    for (Map.Entry<String, Integer> entry : input.bindings.entrySet()) {
        String action = entry.getKey();
        TextButton btn = new TextButton(Keys.toString(entry.getValue()), skin);
        bindingButtons.put(action, btn);

        btn.addListener(new ClickListener() {
          @Override
          public void clicked (InputEvent event, float x, float y) {
            AudioController.playSound(normalButton, 0.5f);
            // Only one capture runs at a time: clicking another key button while capturing
            // switches listeningFor to that action.
            listeningFor = action;
            btn.setText("...");
          }
        });

        keyLabel = new Label(action + ":", skin);
        keybindTable.add(keyLabel).left().padRight(20).padBottom(15);
        keybindTable.add(btn).width(150).padBottom(15).row();
    }

    content.add(keybindTable).colspan(2).padTop(40).row();

    TextButton resetKeybindsButton = new TextButton("Reset Keybindings", skin);
    resetKeybindsButton.addListener(new ClickListener() {
      @Override
      public void clicked (InputEvent event, float x, float y) {
        onButtonPressed("RESET_KEYBINDS");
      }
    });

    content.add(resetKeybindsButton).colspan(4).padTop(40).fillX().row();

    // Scrolls only vertically, with bars always visible and no flick scrolling; setScrollFocus
    // lets the mouse wheel reach it at once.
    ScrollPane scrollPane = new ScrollPane(content, skin);
    scrollPane.getStyle().background = null;
    scrollPane.setScrollingDisabled(true, false);
    scrollPane.setFadeScrollBars(false);
    scrollPane.setScrollbarsOnTop(false);
    scrollPane.setFlickScroll(false);

    Table root = new Table();
    root.setFillParent(true);
    root.top();
    root.add(scrollPane).expandX().fillX().expandY().fillY();

    stage.addActor(root);
    stage.setScrollFocus(scrollPane);

    Texture homeSTex = assets.getEntry("backButton", Texture.class);
    ImageButtonStyle style = new ImageButtonStyle();
    style.imageUp = new TextureRegionDrawable(new TextureRegion(homeSTex));
    style.imageOver = new TextureRegionDrawable(new TextureRegion(homeSTex)).tint(new Color(0.5f, 0.5f, 0.5f, 1f));
    homeSButton = new ImageButton(style);

    homeSButton.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // Leaving while a key is being captured restores the button's label to the existing
        // binding and ends the capture.
        if (listeningFor != null) {
            Integer current = input.bindings.get(listeningFor);
            bindingButtons.get(listeningFor).setText(Keys.toString(current));
            listeningFor = null;
        } 
        onButtonPressed("BACK");
      }
    });

    float backButtonDisplayWidth = homeSTex.getWidth() / 2.8f;
    float backButtonDisplayHeight = homeSTex.getHeight() / 2.8f;
    homeSButton.setSize(backButtonDisplayWidth, backButtonDisplayHeight);

    float padding = 20f;
    float worldHeight = 720f;

    // Places the back button 20 units in from the top left corner of the 720 high stage.
    homeSButton.setPosition(padding, worldHeight - backButtonDisplayHeight  - padding);

    stage.addActor(homeSButton);

    // The next key pressed during a capture is taken by the stage's root listener. Returning false
    // when not capturing leaves the event unhandled.
    stage.addListener(new InputListener() {
      @Override
      public boolean keyDown(InputEvent event, int keycode) {
        if (listeningFor == null) return false;
        // Escape cancels the capture and restores the label from the current binding instead of
        // binding Escape.
        if (keycode == Keys.ESCAPE) {
          Integer current = input.bindings.get(listeningFor);
          bindingButtons.get(listeningFor).setText(Keys.toString(current));
        } else {
          bindingButtons.get(listeningFor).setText(Keys.toString(keycode));

          // Each action also updates its matching InputController field. An action name with no
          // case here updates only the bindings map below.
          switch (listeningFor) {
            case "Up":
                input.keyUp = keycode;
                break;
            case "Down":
                input.keyDown = keycode;
                break;
            case "Left":
                input.keyLeft = keycode;
                break;
            case "Right":
                input.keyRight = keycode;
                break;

            case "Plant":
                input.keyPlant = keycode;
                break;
            case "Pollinate":
                input.keyPollinate = keycode;
                break;
            case "Shovel":
                input.keyShovel = keycode;
                break;

            case "Sprint":
                input.keySprint = keycode;
                break;
            case "Garden Inventory":
                input.keyGardInv = keycode;
                break;
            case "Slot 1":
                input.keySlot1 = keycode;
                break;
            case "Slot 2":
                input.keySlot2 = keycode;
                break;
            case "Slot 3":
                input.keySlot3 = keycode;
                break;
            case "Slot 4":
                input.keySlot4 = keycode;
                break;
            case "Slot 5":
                input.keySlot5 = keycode;
                break;
            case "Slot 6":
                input.keySlot6 = keycode;
                break;
          }

          input.bindings.put(listeningFor, keycode);
        }

        // Capture ends after one key, whether it was bound or cancelled.
        listeningFor = null;

        return true;
      }
    });
  }

  /**
   * Releases the inventory's fonts and the settings skin and stage. The controller's own fonts and
   * textures, and the scenes, are not disposed here.
   */
  public void dispose() {
    if (player != null) {
      player.getInventory().dispose();
    }
    if (skin != null) {
      skin.dispose();
    }
    if (stage != null) {
      stage.dispose();
    }
  }
}
