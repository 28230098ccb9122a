/*
 * Stand-in for the player SDK's VOAdBannerManager: receives the ad banner events of a
 * VOSurfaceView.
 */
package com.telvanex.voplayer;

public interface VOAdBannerManager {

    boolean isClosable();

    void eventClickedLink();

    void eventClickedReport();

    void eventDimensionsUpdate(int videoHeight, int videoWidth, int videoTop, int videoLeft,
                               int bannerHeight, int bannerWidth, int bannerTop, int bannerLeft);
}
