/*
 * Stand-in for the LinkedIn mobile SDK's AuthListener (a sign-in service that can't be had here).
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {
    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
