/*
 * Stand-in for the player SDK's VOLibraryLoader. The stand-in has no native libraries.
 */
package com.telvanex.common;

public class VOLibraryLoader {

    public static boolean loadLibraries() {
        return true;
    }
}
