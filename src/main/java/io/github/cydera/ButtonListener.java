/*
 * Callback receiving the pressed button's name, as passed by Button.update.
 */
package io.github.cydera;

public interface ButtonListener {
    void onButtonPressed(String name);
}
