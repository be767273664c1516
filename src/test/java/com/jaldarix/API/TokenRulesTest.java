/*
 * Runs under AppTestRunner, starting the stub backend before each test, and reads and writes the
 * "ApiSpherePref" preferences to set up and check the stored token. Four tests cover
 * getAccessTokenUser: a guest token fetched when nothing is stored, a valid user token given back
 * as stored, an expiring token refreshed, and a failed refresh that clears the token and starts
 * MainActivity. The last test checks which stored coordinates AppDatasManager returns for each
 * value of display_sphere_city.
 */
package com.jaldarix.API;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldarix.AppHost;
import com.jaldarix.Backend;
import com.jaldarix.tools.AppDatasManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import com.jaldarix.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The token rules every call rests on (ApiServiceProvider against the stub server) and the choice
 * of coordinates (AppDatasManager).
 */
@RunWith(AppTestRunner.class)
public class TokenRulesTest {

    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Backend.server();
        ctx = AppHost.app();
        // The same preferences file the provider writes, as the assertions below rely on.
        prefs = ctx.getSharedPreferences("ApiSpherePref", Context.MODE_PRIVATE);
        // as every caller does, so the provider's requests have a context
        ApiServiceProvider.getInstance(ctx);
    }

    @Test
    public void noTokenStoredGetsGuestClientCredentials() {
        String token = ApiServiceProvider.getAccessTokenUser(ctx);

        assertNotNull(token);
        assertEquals(token, prefs.getString("access_token", null));
        assertTrue(prefs.getBoolean("isClientCredentials", false));
        assertEquals(ApiServiceProvider.TOKEN_TYPE_CLIENT_CREDENTIAL, ApiServiceProvider.getAccessTokenType(ctx));
        assertFalse(ApiServiceProvider.isAuth(ctx));
        // Every captured log line is checked so the guest token never shows up in the logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));
    }

    @Test
    public void validUserTokenIsGivenAsStored() {
        // expire_time is in seconds; now + 600 leaves ten minutes, so no refresh is expected.
        prefs.edit().putString("access_token", "user-token").putString("refresh_token", "r")
                .putInt("expire_time", (int) (System.currentTimeMillis() / 1000) + 600)
                .putBoolean("isClientCredentials", false).commit();

        assertEquals("user-token", ApiServiceProvider.getAccessTokenUser(ctx));
        assertEquals(ApiServiceProvider.TOKEN_TYPE_OAUTH, ApiServiceProvider.getAccessTokenType(ctx));
        assertTrue(ApiServiceProvider.isAuth(ctx));
    }

    @Test
    public void expiredTokenIsRefreshedWithTheStoredRefreshToken() {
        ApiServiceProvider.getAccessTokenUser(ctx);
        String guest = prefs.getString("access_token", null);
        // Only five seconds left: the test expects a refresh here and, after it, an expiry more
        // than 60 seconds ahead.
        prefs.edit().putInt("expire_time", (int) (System.currentTimeMillis() / 1000) + 5).commit();

        String refreshed = ApiServiceProvider.getAccessTokenUser(ctx);

        assertNotNull(refreshed);
        assertNotEquals(guest, refreshed);
        assertEquals(refreshed, prefs.getString("access_token", null));
        assertTrue(prefs.getInt("expire_time", 0) > System.currentTimeMillis() / 1000 + 60);
    }

    @Test
    public void failedRefreshSignsOutAndReturnsToTheTabs() {
        // expire_time 1 lies long in the past, so a refresh is due, and the test expects the
        // refresh token "unknown" to be refused.
        prefs.edit().putString("access_token", "old").putString("refresh_token", "unknown")
                .putInt("expire_time", 1).putBoolean("isClientCredentials", false).commit();

        assertNull(ApiServiceProvider.getAccessTokenUser(ctx));
        assertNull(prefs.getString("access_token", null));
        // After a failed refresh, MainActivity must be the next activity started on the
        // application.
        assertEquals("com.jaldarix.sphere.MainActivity", shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coordinatesFollowTheDisplayChoice() {
        AppDatasManager.setAppDatas(ctx, 45.7, "latitude");
        AppDatasManager.setAppDatas(ctx, 4.8, "longitude");
        AppDatasManager.setAppDatas(ctx, 48.85, "latitude_city");
        AppDatasManager.setAppDatas(ctx, 2.35, "longitude_city");

        // With no display choice stored, no latitude is returned even though both pairs are set;
        // "GPS" then selects the plain pair and "Paris" the _city pair.
        assertNull(AppDatasManager.getGlobalLatitude(ctx));
        AppDatasManager.setAppDatas(ctx, "GPS", "display_sphere_city");
        assertEquals(45.7, AppDatasManager.getGlobalLatitude(ctx), 0);
        assertEquals(4.8, AppDatasManager.getGlobalLongitude(ctx), 0);
        AppDatasManager.setAppDatas(ctx, "Paris", "display_sphere_city");
        assertEquals(48.85, AppDatasManager.getGlobalLatitude(ctx), 0);
        assertEquals(2.35, AppDatasManager.getGlobalLongitude(ctx), 0);
    }
}
