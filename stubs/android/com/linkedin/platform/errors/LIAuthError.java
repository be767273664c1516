/*
 * Stand-in for the LinkedIn mobile SDK's LIAuthError (a sign-in service that can't be had here).
 */
package com.linkedin.platform.errors;

public class LIAuthError {

    private final String message;

    public LIAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
