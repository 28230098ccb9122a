/*
 * Stand-in for the player SDK's VOSubtitleCharAttributes: the style of one subtitle character.
 */
package com.telvanex.voplayer;

public interface VOSubtitleCharAttributes {

    byte getForegroundDisplayMode();

    int getForegroundColor();

    byte getForegroundFontStyle();

    byte getBackgoundDisplayMode();

    int getBackgoundColor();

    char getBackgoundTransparencyLevel();
}
