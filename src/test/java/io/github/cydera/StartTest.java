/*
 * Checks that a freshly built Harness finishes loading and lands on the main menu.
 */
package io.github.cydera;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {
    @Test
    void loadingEndsOnTheMainMenu() {
        Harness game = new Harness();
        assertInstanceOf(MainMenuController.class, game.screen());
    }
}
