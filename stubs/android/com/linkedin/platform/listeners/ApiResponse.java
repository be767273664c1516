/*
 * Stand-in for the LinkedIn mobile SDK's ApiResponse (a sign-in service that can't be had here).
 */
package com.linkedin.platform.listeners;

public class ApiResponse {

    private final String data;

    public ApiResponse(String data) {
        this.data = data;
    }

    public String getResponseDataAsString() {
        return data;
    }
}
