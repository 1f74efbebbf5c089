/*
 * Desktop entry point: it builds an LWJGL3 window configuration and hands it, with a new GDXRoot,
 * to the LWJGL3 backend.
 */
package io.github.cydera;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** Starts the game in a 1280x720 desktop window */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Alchie");
        config.setWindowedMode(1280, 720);
        // The Lwjgl3Application constructor runs the game loop and returns only when the window
        // closes.
        new Lwjgl3Application(new GDXRoot(), config);
    }
}
