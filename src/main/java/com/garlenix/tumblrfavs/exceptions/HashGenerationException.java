/*
 * Checked exception for a hash generation failure; message and cause go straight to Exception, so
 * getCause() returns the wrapped exception.
 */
package com.garlenix.tumblrfavs.exceptions;

public class HashGenerationException extends Exception {
    public HashGenerationException(String message, Exception e) {
        super(message, e);
    }
}
