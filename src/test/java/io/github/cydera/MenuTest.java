package io.github.cydera;

import io.github.cydera.Garden.GardenScene;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MenuTest {
    @Test
    void playThenAnUnlockedLevelStartsIt() {
        Harness game = new Harness();
        MainMenuController menu = (MainMenuController) game.screen();
        game.click(menu, "PLAY");
        assertEquals("LEVEL_SELECTOR", Harness.field(menu, "currentScreen").toString());
        game.click(menu, "LEVEL2");
        assertNull(menu.getLevelSelection());
        game.click(menu, "LEVEL1");
        game.until(() -> game.screen() instanceof GardenScene, 3000);
        assertEquals("level1", game.level().getLevelName());
        assertEquals(LevelController.LevelCode.ONGOING, game.level().getLevelStatus());
    }
}
