/*
 * Drives and draws the loading screen. update spends a time budget on the main assets until they
 * finish, then on the level assets, and advances the clock that animates the bee.
 * drawLoadingScreen draws a bar, bee, title and percentage from the current progress. isLoading
 * stays true while main assets load or while the caller holds level focus through
 * setLevelLoadingFocus.
 */
package io.github.cydera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.ScreenUtils;

import edu.cornell.gdiac.graphics.SpriteBatch;

public class LoadingController {
    private AssetDirectoryBW assets;

    private float loadingTime = 0;

    /** loading figures */
    private BitmapFont loadingFont;
    private BitmapFont loadingPercentageFont;
    private GlyphLayout loadingLayout;
    private Texture loadingBar;
    private Texture loadingBee;
    private Texture loadingGameTitle;

    /**
     * Passed to assets.update as the millis budget per call while this screen is up.
     */
    private final int loadBudgetMain = 16;
    private final int loadBudgetLevel = 16;
    /**
     * Smaller budget that GDXRoot uses to load level assets in the background behind the main
     * menu.
     */
    public final int loadBudgetBG = 3;

    /**
     * GDXRoot sets this when a level is chosen before its assets finish and clears it when they
     * do; while it is set, the bar shows level progress.
     */
    private boolean isFocusingOnLevel = false;

    private SpriteBatch batch;

    public LoadingController(AssetDirectoryBW assets, SpriteBatch batch) {
        this.batch = batch;
        this.assets = assets;

        // set-up fonts for the game
        FreeTypeFontGenerator generatorCaveatBrush = new FreeTypeFontGenerator(Gdx.files.internal("fonts/CaveatBrush-Regular.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.borderColor = Color.CLEAR;
        parameter.color = Color.valueOf("3b2400");
        parameter.size = 32;

        loadingFont = generatorCaveatBrush.generateFont(parameter);
        // The same parameter object is reused, so the second font differs only in size, 24 instead
        // of 32.
        parameter.size = 24;
        loadingPercentageFont = generatorCaveatBrush.generateFont(parameter);
        generatorCaveatBrush.dispose();
        loadingLayout = new GlyphLayout();

        // initialize loading sprites
        loadingBee = new Texture(Gdx.files.internal("images/loadingBee.png"));
        loadingGameTitle = new Texture(Gdx.files.internal("images/gameTitle.png"));
    }

    public boolean isLoading() {
        return !assets.isMainFinished() || isFocusingOnLevel;
    }

    public boolean isLoadingMain() { return !assets.isMainFinished(); }
    public boolean isLoadingLevel() { return isFocusingOnLevel; }
    public void setLevelLoadingFocus(boolean b) { isFocusingOnLevel = b; }

    public void update(float dt) {
        loadingTime += dt;
        if (!assets.isMainFinished()) {
            // AssetDirectoryBW.update also loads main first, so this choice follows the same
            // order.
            assets.update(loadBudgetMain);
        }
        else if (!assets.isLevelFinished()) {
            assets.update(loadBudgetLevel);
        }
    }

    public void drawLoadingScreen() {
        float progress = isLoadingLevel() ? assets.getLevelProgress() : assets.getMainProgress();

        // clear with background color
        ScreenUtils.clear(0.99f, 0.9f, 0.55f, 1f);

        // Fixed virtual resolution so art scales predictably
        final float worldWidth = 1280f;
        final float worldHeight = 720f;

        // progress bar rect
        float barWidth = worldWidth * 0.6f;
        float barHeight = 32f;
        float barX = (worldWidth - barWidth) / 2f;
        // With the 1280 by 720 layout, the bar is 768 wide, starts at x 256 and sits at y 180.
        float barY = worldHeight * 0.25f;

        float beeRadius = 35f;

        // bee position on the bar
        float beeCenterX = barX + barWidth * progress;
        // The bee rides the fill edge, for example at x 640 when progress is 50 percent, and bobs
        // 10 units up and down with a period of about 1.57 seconds of loadingTime.
        float beeCenterY = barY + barHeight / 2f + (float)Math.sin(loadingTime * 4f) * 10f;

        batch.begin();

        // bar track
        batch.setColor(1f, 0.95f, 0.75f, 1f);
        batch.draw(loadingBar, barX, barY, barWidth, barHeight);

        // progress fill
        batch.setColor(0.98f, 0.78f, 0.25f, 1f);
        batch.draw(loadingBar, barX, barY, barWidth * progress, barHeight);

        batch.setColor(Color.WHITE);

        // bee sprite
        float beeSize = beeRadius * 1.5f;
        // The bee is 52.5 units square, but its corner is offset by the 35 radius and raised 10,
        // so its image center lands 8.75 left of beeCenterX and 1.25 above beeCenterY.
        batch.draw(
            loadingBee,
            beeCenterX - beeRadius,
            beeCenterY - beeRadius + 10f,
            beeSize, beeSize,
            0, 0,
                loadingBee.getWidth(),
                loadingBee.getHeight(),
                false, false
            );

        // draw game title
        // center image
        float gameTitleWidth = loadingGameTitle.getWidth() / 2f;
        // The title is drawn at half its texture size, centered, then raised 90 units.
        float gameTitleHeight = loadingGameTitle.getHeight() / 2f;
        batch.draw(loadingGameTitle,
            (worldWidth - gameTitleWidth) / 2f,
            (worldHeight - gameTitleHeight) / 2f + 90f, // raised above the screen center
            gameTitleWidth, gameTitleHeight);

        // subtitle
        String subtitle = "Alchie will be right with you...";
        loadingLayout.setText(loadingFont, subtitle);
        loadingFont.draw(batch, subtitle, (worldWidth - loadingLayout.width) / 2f, worldHeight * 0.45f);

        // progress text
        String percent = ((int)(progress * 100f)) + "%";
        // The percentage truncates rather than rounds, so 0.999 shows 99% and only full completion
        // shows 100%; it is drawn at y 244, 32 above the bar top.
        loadingLayout.setText(loadingPercentageFont, percent);
        loadingPercentageFont.draw(batch, percent, (worldWidth - loadingLayout.width) / 2f, barY + barHeight + 32f);

        batch.end();
    }

    public void dispose() {
        if (loadingFont != null) loadingFont.dispose();
        if (loadingBee != null) loadingBee.dispose();
        if (loadingGameTitle != null) loadingGameTitle.dispose();
        if (loadingPercentageFont != null) loadingPercentageFont.dispose();
    }
}
