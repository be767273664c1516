/*
 * Stand-in for the Facebook Login SDK's CallbackManager (a sign-in service that can't be had here).
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
