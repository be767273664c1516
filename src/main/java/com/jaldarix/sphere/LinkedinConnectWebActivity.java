/*
 * Runs LinkedIn's OAuth2 authorization-code flow inside a WebView. onCreate loads the
 * authorization page with a random state. The WebViewClient catches the redirect, checks its state
 * and code, and starts GetProfileTask. That task exchanges the code for a token and then reads the
 * profile, both through read. Each failure path here, the back button included, ends in
 * finishWithError.
 */
package com.jaldarix.sphere;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * LinkedIn sign-in in a WebView, for when the LinkedIn app is absent. The redirect of the
 * authorization page gives a code, traded for an access token, with which the member's profile is
 * read. Returns RESULT_CODE_OK with "linkedin_infos" (the profile JSON plus accessToken), or
 * RESULT_CODE_CANCELED with "error".
 */
public class LinkedinConnectWebActivity extends AppCompatActivity {

    /**
     * These are passed to setResult, so the caller must test for these values rather than
     * RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_CODE_OK = 111;
    public static final int RESULT_CODE_CANCELED = 222;

    private static final String CLIENT_ID = "YOUR_LINKEDIN_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_LINKEDIN_CLIENT_SECRET";
    private static final String REDIRECT_URI = "https://app.jaldarix.invalid/linkedin/callback";
    /**
     * With format=json the people API returns these fields under camelCase keys, which the
     * Linkedin model expects.
     */
    private static final String PROFILE_PATH = "/v1/people/~:(id,picture-urls::(original),picture-url,headline,summary,first-name,last-name,formatted-name,email-address,public-profile-url,positions)?format=json";

    /**
     * The hosts default to LinkedIn's public ones and can be replaced through the linkedin.www and
     * linkedin.api system properties, which are read once when the class loads.
     */
    private static final String WWW = System.getProperty("linkedin.www", "https://www.linkedin.com");
    private static final String API = System.getProperty("linkedin.api", "https://api.linkedin.com");

    private Context ctx = this;
    /**
     * Each activity instance gets a new random state, and a redirect is accepted only when it
     * echoes this value.
     */
    private final String state = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkedin_connect_web);

        WebView wvLinkedin = (WebView) findViewById(R.id.wvLinkedin);
        wvLinkedin.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other page, such as LinkedIn's own sign-in pages, is loaded by the WebView
                // as usual.
                if (!url.startsWith(REDIRECT_URI)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                String code = uri.getQueryParameter("code");
                // A denied sign-in returns without a code. Its error_description, when present,
                // becomes the error sent back to the caller.
                if (code == null || !state.equals(uri.getQueryParameter("state"))) {
                    String error = uri.getQueryParameter("error_description");
                    finishWithError(error != null ? error : getString(R.string.linkedin_connect_error));
                } else {
                    new GetProfileTask(code).execute((Void) null);
                }
                // Returning true keeps the WebView from loading the redirect page itself.
                return true;
            }
        });
        try {
            // The redirect URI and the space-separated scope are URL-encoded. The state is a UUID,
            // made only of hex digits and hyphens, so it needs no encoding.
            wvLinkedin.loadUrl(WWW + "/oauth/v2/authorization?response_type=code&client_id=" + CLIENT_ID
                    + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8") + "&state=" + state
                    + "&scope=" + URLEncoder.encode("r_basicprofile r_emailaddress", "UTF-8"));
        } catch (IOException e) {
            // URLEncoder.encode declares UnsupportedEncodingException, a subclass of IOException.
            finishWithError(getString(R.string.linkedin_connect_error));
        }
    }

    @Override
    public void onBackPressed() {
        finishWithError(getString(R.string.cancel));
    }

    private void finishWithError(String error) {
        Intent data = new Intent();
        data.putExtra("error", error);
        setResult(RESULT_CODE_CANCELED, data);
        finish();
    }

    /**
     * Reads the whole body as UTF-8; a status of 400 or above throws instead, so an error page is
     * never parsed as JSON.
     */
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

    /**
     * Trades the code for a token, then reads the profile with it.
     */
    public class GetProfileTask extends AsyncTask<Void, Void, String> {

        private final String mCode;

        GetProfileTask(String code) {
            mCode = code;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpURLConnection tokenRequest = (HttpURLConnection) new URL(WWW + "/oauth/v2/accessToken").openConnection();
                tokenRequest.setRequestMethod("POST");
                tokenRequest.setDoOutput(true);
                tokenRequest.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body repeats the redirect URI of the authorization request, because OAuth2
                // has the token endpoint compare the two.
                tokenRequest.getOutputStream().write(("grant_type=authorization_code&code=" + URLEncoder.encode(mCode, "UTF-8")
                        + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI, "UTF-8")
                        + "&client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET).getBytes("UTF-8"));
                // A missing access_token makes get return null and getAsString throw, and the
                // catch below turns that into a failed result.
                String accessToken = new JsonParser().parse(read(tokenRequest)).getAsJsonObject().get("access_token").getAsString();

                HttpURLConnection profileRequest = (HttpURLConnection) new URL(API + PROFILE_PATH).openConnection();
                profileRequest.setRequestProperty("Authorization", "Bearer " + accessToken);
                JsonObject profile = new JsonParser().parse(read(profileRequest)).getAsJsonObject();
                // Added to the same JSON so that the Linkedin model reads the token as
                // accessToken.
                profile.addProperty("accessToken", accessToken);
                return profile.toString();
            } catch (Exception e) {
                // Any failure, whether network, HTTP status or parsing, becomes null, and the
                // cause is dropped.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String linkedinInfos) {
            if (linkedinInfos == null) {
                finishWithError(getString(R.string.linkedin_connect_error));
            } else {
                Intent data = new Intent();
                data.putExtra("linkedin_infos", linkedinInfos);
                setResult(RESULT_CODE_OK, data);
                finish();
            }
        }
    }
}
