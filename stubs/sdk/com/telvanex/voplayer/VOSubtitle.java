/*
 * Stand-in for the player SDK's VOSubtitle: one cue to display. The stand-in decodes no
 * subtitles, so nothing here produces one.
 */
package com.telvanex.voplayer;

public interface VOSubtitle {

    int getType();

    int getFileId();

    String getText();

    String getTextHtml();

    String getTextPlanned();

    VOSubtitleSettingsAttributes getSettingsAttributes();

    VOSubtitleCharAttributes[] getCharArrayAttributes();
}
