/*
 * Builds one Retrofit REST adapter when the class loads and hands out the ApiServicesInterface it
 * generates. JSON goes through Gson, and each connection gets fixed timeouts, a User-Agent and an
 * Accept-Language header. The OAuth token is kept in the "ApiSpherePref" shared preferences.
 * getAccessTokenUser returns the stored token, asking for client credentials when none is stored
 * and refreshing it once it expires, and setAccessTokenUser saves what comes back.
 * getAccessTokenType and isAuth read the stored isClientCredentials flag to tell an app-level
 * token from a user login. The Context last passed to getInstance is kept statically and the
 * connection client reads it, so getInstance must be given a valid Context before any request is
 * sent.
 */
package com.jaldarix.API;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.jaldarix.models.v2.Token;
import com.jaldarix.sphere.R;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

public class ApiServiceProvider {

    /**
     * Returned by getAccessTokenType when no token is stored or the stored one came from client
     * credentials; the next constant is returned for user tokens.
     */
    public static final String	TOKEN_TYPE_CLIENT_CREDENTIAL =	"client_credential";
    public static final String	TOKEN_TYPE_OAUTH =	"oauth2";

    private static ApiServicesInterface	ApiService;
    private static ApiServiceProvider	instance;
    /**
     * Every getInstance call overwrites this. The connection client and the background token tasks
     * read it, not the Context passed to the token methods.
     */
    private static Context ctx;

    static {
        // Created eagerly in the static initializer, so the adapter exists before the first
        // getInstance call and is built only once.
        instance = new ApiServiceProvider();
    }

    private ApiServiceProvider() {

        // Every type goes through ItemTypeAdapterFactory. Dates must carry milliseconds and a
        // zone, Z for UTC.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSX")
                .create();

        // The base URL comes from the "sphere.api" system property and falls back to the built-in
        // host; request logging is off.
        ApiService = new RestAdapter.Builder()
                .setConverter(new GsonConverter(gson))
                .setEndpoint(System.getProperty("sphere.api", "https://api.sphere.cool"))
                .setClient(new Client())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(ApiServicesInterface.class);
    }

    public static ApiServiceProvider	getInstance(Context ctx) {
        ApiServiceProvider.ctx = ctx;
        return instance;
    }

    public Context getContext() {
        return ctx;
    }

    public ApiServicesInterface	getApiService() {
        return ApiService;
    }

    /**
     * Blocks the calling thread until the background request finishes through task.get(). Returns
     * the new or stored access token. Returns null when fetching fails (after a toast) or
     * refreshing fails (after a disconnect).
     */
    public static String getAccessTokenUser(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ApiSpherePref", Context.MODE_PRIVATE);
        final String refresh_token;
        refresh_token = sharedPreferences.getString("refresh_token", null);

        String access_token = sharedPreferences.getString("access_token",null);
        // A missing expiry reads as 0, so a stored token without one counts as expired.
        Integer expire_time = sharedPreferences.getInt("expire_time",0);
        // Adding 10 seconds refreshes tokens that are about to run out. With expire_time 1000 and
        // a clock of 995, time_now is 1005, so the refresh branch runs.
        Integer time_now = (int) (System.currentTimeMillis() / 1000) + 10;

        if(access_token == null || access_token.equals("")){
            // no token stored yet: request client credentials
            AsyncTask<Void, Void, Token> task = new AsyncTask<Void, Void, Token>() {
                @Override
                protected Token doInBackground(Void... params) {
                    ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
                    try {
                        // A synchronous Retrofit call on the worker thread; any RetrofitError
                        // becomes a null result, which is handled below.
                        return apiService.getClientCredentials();
                    } catch (RetrofitError re) {
                        return null;
                    }
                }
            };
            // From Honeycomb on, execute() would queue behind other AsyncTasks on the serial
            // executor, so the thread pool is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();
            try {
                Token t = task.get();

                if(t != null){
                    // Marked as client credentials, so isAuth reports false for this token.
                    setAccessTokenUser(context, t, true);
                    return t.getAccessToken();
                }else{
                    Helper.messageToaster(context,context.getString(R.string.generic_error));
                }
            } catch (Exception e) {
                Helper.messageToaster(context,context.getString(R.string.generic_error));
            }

        }else {
            if (expire_time < time_now) { // if token expired, then we refresh
                AsyncTask<Void, Void, Token> task = new AsyncTask<Void, Void, Token>() {
                    @Override
                    protected Token doInBackground(Void... params) {
                        ApiServicesInterface apiService = ApiServiceProvider.getInstance(ctx).getApiService();
                        try {
                            // Sends the stored refresh token, which is null if none was ever
                            // saved.
                            return apiService.getLoginRefresh(refresh_token);
                        } catch (RetrofitError re) {
                            return null;
                        }
                    }
                };
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    task.execute();

                try {
                    Token t = task.get();
                    if (t != null) {
                        // Saved with the flag set to false, so the refreshed token is reported as
                        // a user (OAuth) token.
                        setAccessTokenUser(context, t, false);
                        return t.getAccessToken();
                    } else {
                        // A failed refresh calls Helper.disconnect, and the method then returns
                        // null.
                        Helper.disconnect(context);
                    }
                } catch (Exception e) {
                    Helper.disconnect(context);
                }
            } else { //Token ok, just give token
                Log.e("App","Token ok, just give it");
                return access_token;
            }
        }
        return null;
    }

    /**
     * Stores the expiry as absolute seconds since the epoch: a clock of 1,000,000 s and expiresIn
     * of 3600 store 1,003,600. commit() writes synchronously, so a following getAccessTokenUser
     * sees the new values. All four keys are overwritten, the refresh token included.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setAccessTokenUser(Context context, Token user, boolean isClientCredentials) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ApiSpherePref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int exp_time = (int) (System.currentTimeMillis() / 1000) + user.getExpiresIn();
        editor.putString("access_token", user.getAccessToken());
        editor.putString("refresh_token", user.getRefreshToken());
        editor.putInt("expire_time",exp_time);
        editor.putBoolean("isClientCredentials",isClientCredentials);
        editor.commit();
    }

    public static String getAccessTokenType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ApiSpherePref", Context.MODE_PRIVATE);
        final String refresh_token = sharedPreferences.getString("refresh_token", null);
        String access_token = sharedPreferences.getString("access_token",null);
        Integer expire_time = sharedPreferences.getInt("expire_time",0);

        // A missing flag defaults to true, so a token saved without it counts as client
        // credentials.
        Boolean isClientCredentials = sharedPreferences.getBoolean("isClientCredentials", true);

        // With no token stored, it asks for one and reports the client-credential type whatever
        // the outcome.
        if(access_token == null || access_token.equals("")){
            getAccessTokenUser(context); // on créé un token s'il exist pas
            return TOKEN_TYPE_CLIENT_CREDENTIAL;
        }
        if (isClientCredentials){
            return TOKEN_TYPE_CLIENT_CREDENTIAL;
        }else {
            return TOKEN_TYPE_OAUTH;
        }
    }
    /**
     * True only when a non-empty token is stored and flagged as a user login. With no token it
     * asks for client credentials and still returns false.
     */
    public static boolean isAuth(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ApiSpherePref", Context.MODE_PRIVATE);
        String access_token = sharedPreferences.getString("access_token",null);
        Boolean isClientCredentials = sharedPreferences.getBoolean("isClientCredentials", true);

        if(access_token == null || access_token.isEmpty()){
            getAccessTokenUser(context); // on créé un token s'il exist pas
            return false;
        }
        if (isClientCredentials){
            return false;
        }else {
            return true;
        }
    }


    /**
     * An inner class, so openConnection can read the Context stored by getInstance through the
     * outer getContext().
     */
    public class Client extends UrlConnectionClient {


        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            HttpURLConnection connection = super.openConnection(request);

            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            // The agent is the app_name string, then " - ", then the http.agent system property.
            connection.setRequestProperty("User-Agent", getContext().getResources().getString(R.string.app_name) + " - " + System.getProperties().getProperty("http.agent"));
            // Sends only the language code of the default locale, such as "fr", without the
            // country.
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());


            return connection;
        }
    }

}
