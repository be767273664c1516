/*
 * Stand-in for the LinkedIn mobile SDK's APIHelper, a sign-in service that can't be had here:
 * getRequest fetches the URL from the LinkedIn host of the system property linkedin.api with the
 * session's token and hands the JSON to the listener.
 */
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import java.util.concurrent.Callable;

public class APIHelper {

    private final Context context;

    private APIHelper(Context context) {
        this.context = context;
    }

    public static APIHelper getInstance(Context context) {
        return new APIHelper(context);
    }

    public void getRequest(Context context, final String url, final ApiListener listener) {
        final LISessionManager.AccessToken token = LISessionManager.getInstance(context).getSession().getAccessToken();
        LinkedinStandIn.async(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return LinkedinStandIn.get(url.replaceFirst("^https?://[^/]+", LinkedinStandIn.api()), token == null ? "" : token.getValue());
            }
        }, new LinkedinStandIn.Result() {
            @Override
            public void done(String body, Exception error) {
                if (error != null) {
                    listener.onApiError(new LIApiError(error.getMessage()));
                } else {
                    listener.onApiSuccess(new ApiResponse(body));
                }
            }
        });
    }
}
