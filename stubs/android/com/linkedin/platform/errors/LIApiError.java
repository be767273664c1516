/*
 * Stand-in for the LinkedIn mobile SDK's LIApiError (a sign-in service that can't be had here).
 */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    public LIApiError(String message) {
        super(message);
    }
}
