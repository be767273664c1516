/*
 * Stand-in for the LinkedIn mobile SDK's Scope, a sign-in service that can't be had here.
 */
package com.linkedin.platform.utils;

public class Scope {

    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String R_EMAILADDRESS = "r_emailaddress";

    private final String value;

    private Scope(String value) {
        this.value = value;
    }

    public static Scope build(String... permissions) {
        return new Scope(String.join(" ", permissions));
    }

    public String createScope() {
        return value;
    }
}
