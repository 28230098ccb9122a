/*
 * Stand-in for the player SDK's VOException.
 */
package com.telvanex.exceptions;

public class VOException extends Exception {

    public VOException(String message) {
        super(message);
    }
}
