/*
 * Stand-in for the player SDK's VOAlternateInfo: one variant of the stream.
 */
package com.telvanex.voplayer;

public class VOAlternateInfo {

    private final int bitrate;

    VOAlternateInfo(int bitrate) {
        this.bitrate = bitrate;
    }

    /** In bits per second. */
    public int getBitrate() {
        return bitrate;
    }
}
