/*
 * Stand-in for the LinkedIn mobile SDK's LISessionManager, a sign-in service that can't be had here:
 * init signs the member in as the LinkedIn app would (see LinkedinStandIn) and opens a session with
 * the access token it gets.
 */
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import java.util.concurrent.Callable;

public class LISessionManager {

    private static LISessionManager instance;
    private final LISession session = new LISession();

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    public LISession getSession() {
        return session;
    }

    public void init(Activity activity, final Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        LinkedinStandIn.async(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return LinkedinStandIn.signIn(scope.createScope());
            }
        }, new LinkedinStandIn.Result() {
            @Override
            public void done(String token, Exception error) {
                if (error != null) {
                    listener.onAuthError(new LIAuthError(error.getMessage()));
                } else {
                    session.accessToken = new AccessToken(token);
                    listener.onAuthSuccess();
                }
            }
        });
    }

    /**
     * This is empty here because init reports to the listener itself, whereas the SDK delivers the
     * LinkedIn app's sign-in result through this call.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static class LISession {
        private AccessToken accessToken;

        public AccessToken getAccessToken() {
            return accessToken;
        }
    }

    public static class AccessToken {
        private final String value;

        AccessToken(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
