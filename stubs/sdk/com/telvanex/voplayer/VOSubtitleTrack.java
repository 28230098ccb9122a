/*
 * Stand-in for the player SDK's VOSubtitleTrack: a subtitle rendition read from the playlist.
 */
package com.telvanex.voplayer;

/**
 * Name, language and type are fixed at construction, while the package-private selected flag stays
 * mutable.
 */
public class VOSubtitleTrack {

    private final String name;
    private final String language;
    private final int subtitleType;
    boolean selected;

    VOSubtitleTrack(String name, String language, int subtitleType, boolean selected) {
        this.name = name;
        this.language = language;
        this.subtitleType = subtitleType;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public int getSubtitleType() {
        return subtitleType;
    }

    public boolean IsSelected() {
        return selected;
    }
}
