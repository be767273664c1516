/*
 * Loads typefaces from app assets by path and caches them in a static map, so each font is created
 * once per process.
 */
package com.jaldarix.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(String name,Context context) {
        Typeface tf = fontCache.get(name);

        if(tf == null) {
            AssetManager am = context.getAssets();
            try {
                tf = Typeface.createFromAsset(am, name);
            }
            catch (Exception e) {
                // A failed load returns null and is not cached, so a later call retries it.
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
