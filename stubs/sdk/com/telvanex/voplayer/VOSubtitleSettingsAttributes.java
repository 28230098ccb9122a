/*
 * Stand-in for the player SDK's VOSubtitleSettingsAttributes: the cue settings of a VOSubtitle.
 */
package com.telvanex.voplayer;

public interface VOSubtitleSettingsAttributes {

    int getSize();

    int getPosition();

    boolean getSnapToLine();

    int getLine();

    int getAlignType();
}
