/*
 * Stand-in for what the LinkedIn app and LinkedIn's servers do for the LinkedIn mobile SDK, a
 * sign-in service that can't be had here: the HTTP calls to LinkedIn's web sign-in (host from the
 * system property linkedin.www) and people API (host from linkedin.api), done off the main thread.
 */
package com.linkedin.platform;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class LinkedinStandIn {

    interface Result {
        void done(String body, Exception error);
    }

    static String www() {
        return System.getProperty("linkedin.www", "https://www.linkedin.com");
    }

    static String api() {
        return System.getProperty("linkedin.api", "https://api.linkedin.com");
    }

    /** Runs the call on a thread, then hands its answer to result on the main thread. */
    static void async(final java.util.concurrent.Callable<String> call, final Result result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Exception error = null;
                try {
                    body = call.call();
                } catch (Exception e) {
                    error = e;
                }
                final String b = body;
                final Exception e = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.done(b, e);
                    }
                });
            }
        }).start();
    }

    /** The member approves the app: the code from the authorization redirect, traded for a token. */
    static String signIn(String scope) throws IOException {
        String redirect = "https://app.invalid/linkedin";
        HttpURLConnection authorize = (HttpURLConnection) new URL(www() + "/oauth/v2/authorization?response_type=code&client_id=mobile-sdk&state=sdk&redirect_uri="
                + URLEncoder.encode(redirect, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8")).openConnection();
        authorize.setInstanceFollowRedirects(false);
        String location = authorize.getHeaderField("Location");
        if (location == null || !location.contains("code=")) {
            throw new IOException("LinkedIn refused the sign-in");
        }
        String code = location.replaceAll(".*[?&]code=([^&]*).*", "$1");
        String json = post(www() + "/oauth/v2/accessToken", "grant_type=authorization_code&code=" + code
                + "&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8") + "&client_id=mobile-sdk");
        return json.replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]*)\".*", "$1");
    }

    static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return read(connection);
    }

    static String get(String url, String accessToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
