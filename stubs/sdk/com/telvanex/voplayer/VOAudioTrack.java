/*
 * Stand-in for the player SDK's VOAudioTrack: an audio rendition read from the playlist.
 */
package com.telvanex.voplayer;

public class VOAudioTrack {

    private final String name;
    private final String language;
    boolean selected;

    VOAudioTrack(String name, String language, boolean selected) {
        this.name = name;
        this.language = language;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public boolean IsSelected() {
        return selected;
    }
}
