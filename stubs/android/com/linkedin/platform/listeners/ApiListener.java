/*
 * Stand-in for the LinkedIn mobile SDK's ApiListener (a sign-in service that can't be had here).
 */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {
    void onApiSuccess(ApiResponse apiResponse);

    void onApiError(LIApiError error);
}
