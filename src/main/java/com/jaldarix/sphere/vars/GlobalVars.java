/*
 * Compile-time switches and one port number for the rest of the app. As static final primitives,
 * they are inlined into the code that reads them, so changing one needs that code recompiled.
 */
package com.jaldarix.sphere.vars;

/**
 * Switches of this build of the app.
 */
public final class GlobalVars {

    public static final boolean DISPLAY_SPLASHSCREEN_POWERED_BY_SPHERE = true;
    public static final boolean QR_CODE_ENABLED = true;
    public static final boolean REGISTER_FOCUS_FACEBOOK_CONNECT = false;
    public static final boolean HOME_CATEGORIES_SPHERES_ENABLED = true;
    public static final boolean HOME_SPHERES_LIST_HEADER_FILTERS_BY_CITY_ENABLED = true;
    public static final boolean HOME_SPHERES_LIST_HEADER_DISPLAY_TOPBAR_TITLE = false;
    public static final int XMPP_PORT = 5222;
}
