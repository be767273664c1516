/*
 * Stand-in for stfalcon chatkit, which no reachable registry serves: loads an avatar into a view.
 */
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
