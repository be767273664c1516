/*
 * Runs the account journeys end to end against the stub server: a guest is led from the tabs to
 * RegisterActivity, signs in through a button or a stored token, and each test checks both the
 * screens reached and what the stub or the stored user data now hold. System properties carry the
 * sign-in token only around the click that reads it, and the local api() reads whatever user token
 * the app has stored.
 */
package com.jaldarix.sphere;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.AppHost;
import com.jaldarix.Backend;
import com.jaldarix.JobTest;
import com.jaldarix.models.v2.User;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign in with Facebook or LinkedIn, complete the profile, see and edit it, settings and logout.
 */
public class AccountJobsTest extends JobTest {

    /** A guest on the tabs taps the chat tab and lands on the sign-in screen. */
    private RegisterActivity guestToRegister() {
        launchToTabs();
        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(R.id.ivNewMsg);
        // Selecting the chat tab as a guest opens the sign-in screen, which this waits for and
        // returns.
        return host.waitFor(RegisterActivity.class);
    }

    /**
     * Uses the token the app itself stored, so the check sees the state the app wrote, not one the
     * test made up.
     */
    private JsonObject api(String method, String path, String form) throws Exception {
        return api(ApiServiceProvider.getAccessTokenUser(AppHost.app()), method, path, form).getAsJsonObject();
    }


    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    @Test
    public void facebookNewAccountCompletesItsProfileThenReachesTheTabs() throws Exception {
        // The property is cleared in finally so a failing click cannot leave this token set for
        // later tests in the same process.
        System.setProperty("facebook.token", "fb-new-member");
        try {
            guestToRegister();
            click(R.id.btnFacebookConnectSecond);
        } finally {
            System.clearProperty("facebook.token");
        }

        host.waitFor(NeedMoreUserInfosActivity.class);
        // The token is stored on connect already, before the missing profile details are filled
        // in.
        assertTrue(Helper.checkiFAuth(AppHost.app()));
        click(R.id.bDone);
        // With the job empty, Done marks the field with an error and the screen stays.
        assertNotNull(((EditText) view(R.id.etJob)).getError());
        assertTrue(top() instanceof NeedMoreUserInfosActivity);

        type(R.id.etJob, "Roadie");
        type(R.id.etSociety, "Night Crew");
        click(R.id.bDone);

        host.waitFor(MainActivity.class);
        // The society typed into the form must reach the stub's copy of the user, not only the
        // screen.
        assertEquals("Night Crew", api("GET", "/api/v1/user", null).getAsJsonObject("user_infos").get("job_society").getAsString());
        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(R.id.ivTabProfil);
        host.waitUntil("profile", () -> screenTexts().contains("Night Crew"));
        assertTrue(screenTexts().contains("Roadie"));
    }

    @Test
    public void linkedinAppSignsInAndRegistersTheMember() throws Exception {
        PackageInfo linkedin = new PackageInfo();
        linkedin.packageName = "com.linkedin.android";
        linkedin.applicationInfo = new android.content.pm.ApplicationInfo();
        linkedin.applicationInfo.packageName = "com.linkedin.android";
        linkedin.applicationInfo.enabled = true;
        // With a package under this name installed, the button takes the app route; the next test
        // has no such package and lands on the web sign-in instead.
        shadowOf(AppHost.app().getPackageManager()).installPackage(linkedin);
        guestToRegister();

        click(R.id.btnLinkedinConnectFirst);

        host.waitFor(MainActivity.class);
        User user = AppDatasManager.getUserAppDatas(AppHost.app());
        assertEquals("Eva", user.getUserInfos().getFirstname());
        assertEquals("Big Tours", user.getUserInfos().getJobSociety());
        assertTrue(Helper.checkiFAuth(AppHost.app()));
    }

    @Test
    public void linkedinWebSignInConnectsTheMember() throws Exception {
        guestToRegister();
        click(R.id.btnLinkedinConnectFirst);
        LinkedinConnectWebActivity web = host.waitFor(LinkedinConnectWebActivity.class);
        WebView webView = web.findViewById(R.id.wvLinkedin);
        ShadowWebView shadow = shadowOf(webView);

        // the member approves on LinkedIn's page, which redirects back to the app
        HttpURLConnection page = (HttpURLConnection) new URL(shadow.getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header, the callback address the stub
        // answers with, can be handed to the web view client as a followed link would be.
        page.setInstanceFollowRedirects(false);
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));

        host.waitFor(MainActivity.class);
        assertEquals("eva-stone", AppDatasManager.getUserAppDatas(AppHost.app()).getUserInfos().getUserUrl());
        assertTrue(Helper.checkiFAuth(AppHost.app()));
    }

    @Test
    public void linkedinWebRefusalIsShownAndKeepsTheGuest() {
        guestToRegister();
        click(R.id.btnLinkedinConnectFirst);
        LinkedinConnectWebActivity web = host.waitFor(LinkedinConnectWebActivity.class);
        WebView webView = web.findViewById(R.id.wvLinkedin);

        // An error callback stands for the member turning the request down; its error_description
        // is what the toast below must show.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://app.jaldarix.invalid/linkedin/callback?error=user_cancelled_login&error_description=The+member+refused");

        host.waitFor(RegisterActivity.class);
        assertEquals("The member refused", toast());
        assertFalse(Helper.checkiFAuth(AppHost.app()));
    }

    @Test
    public void profileTabShowsTheUserAndEditingReachesTheStub() throws Exception {
        // Signing in before launch means the tabs start with the stored user.
        signIn("fb-ann-lee");
        MainActivity main = launchToTabs();
        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(R.id.ivTabProfil);
        host.waitUntil("profile", () -> screenTexts().contains("Ann Lee"));
        assertTrue(screenTexts().contains("Studio Nord"));

        click(R.id.ivEdit);
        host.waitFor(ProfileEditActivity.class);
        type(R.id.etJob, "");
        // An empty job leaves an error on the field.
        click(R.id.ivSubmit);
        assertNotNull(((EditText) view(R.id.etJob)).getError());

        type(R.id.etJob, "Mastering engineer");
        // storage granted, camera refused: the sheet offers the gallery alone
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Feeds the activity the permission answer directly: storage granted (0), camera denied
        // (-1), which the next line checks as a sheet without the camera option.
        top().onRequestPermissionsResult(1663, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new int[]{0, -1});
        assertEquals(View.GONE, org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.llContentCamera).getVisibility());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The capture file is looked for in DCIM/Camera under the test storage root, so the folder
        // is made before the camera option is tapped.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        click(R.id.ivProfilPicture);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.llContentCamera).performClick();
        host.settle();
        Intent capture = host.lastExternal();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera runs, so the test writes a 40 by 60 JPEG into the last file listed in that
        // folder, taken as the one the app created, before answering the capture intent with
        // RESULT_OK.
        File[] shots = camera.listFiles();
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(shots[shots.length - 1])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.answer(capture, Activity.RESULT_OK, null);
        // Pausing and resuming the top activity mimics coming back from the camera; the typed job
        // must survive that.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertEquals("Mastering engineer", ((EditText) view(R.id.etJob)).getText().toString());
        click(R.id.ivSubmit);

        host.waitFor(MainActivity.class);
        JsonObject infos = api("GET", "/api/v1/user", null).getAsJsonObject("user_infos");
        assertEquals("Mastering engineer", infos.get("job").getAsString());
        String picture = infos.get("profil_picture").getAsString();
        // The stored picture URL must point at the stub's pictures path for this user, showing the
        // upload reached it.
        assertTrue(picture, picture.startsWith(Backend.server().baseUrl() + "/pictures/ann-lee-"));
    }

    @Test
    public void settingsLinksEmailPermissionAndLogout() throws Exception {
        signIn("fb-ann-lee");
        launchToTabs();
        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(R.id.ivTabProfil);
        host.waitUntil("profile", () -> screenTexts().contains("Ann Lee"));
        click(R.id.ivSettings);
        host.waitFor(SettingsActivity.class);
        host.settle();

        click(R.id.llCgu);
        // The terms and contact rows open outside the app; lastExternal gives the intent that left
        // it, checked by its data.
        assertEquals("https://www.app-site.example/cgu", host.lastExternal().getDataString());
        click(R.id.llContactus);
        assertEquals("mailto:contact@app-site.example", host.lastExternal().getDataString());

        SwitchCompat permission = view(R.id.swEmailPermission);
        // Email permission starts on; each click must flip the setting on the stub, checked by
        // reading it back after settle.
        assertTrue(permission.isChecked());
        permission.performClick();
        host.settle();
        assertFalse(api("GET", "/api/v1/mb/setting", null).getAsJsonObject("mb_company_user_setting").get("email_permission").getAsBoolean());
        permission.performClick();
        host.settle();
        assertTrue(api("GET", "/api/v1/mb/setting", null).getAsJsonObject("mb_company_user_setting").get("email_permission").getAsBoolean());

        click(R.id.llLogout);
        host.waitFor(MainActivity.class);
        Context app = AppHost.app();
        assertNull(AppDatasManager.getUserAppDatas(app));
        assertFalse(Helper.checkiFAuth(app));
        // Logout leaves a single activity on the stack, with no stored user and no auth.
        assertEquals(1, host.stack.size());
    }

    @Test
    public void signedInChecksFollowTheStoredToken() throws Exception {
        Context app = AppHost.app();
        assertFalse(Helper.checkiFAuth(app));
        // Merely building the API service and reading the token must not make a guest count as
        // signed in.
        ApiServiceProvider.getInstance(app);
        ApiServiceProvider.getAccessTokenUser(app);
        assertFalse(Helper.checkiFAuth(app));

        signIn("fb-ann-lee");
        assertTrue(Helper.checkiFAuth(app));
        MainActivity main = launchToTabs();
        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(R.id.ivNewNotif);
        // For a signed-in user the notifications tab keeps MainActivity in front and shows its
        // page.
        assertTrue(top() == main && !main.isFinishing());
        assertEquals(MainActivity.TAB_NOTIFS_ID, main.viewPager.getCurrentItem());

        Helper.disconnect(app);
        assertFalse(Helper.checkiFAuth(app));
    }

    @Test
    public void signInFromASphereGoesOnIntoItsMembers() throws Exception {
        launchToTabs();
        View row = withText(view(R.id.lvSpheres), "Music Machines Fair");
        while (!(row.getParent() instanceof android.widget.ListView)) row = (View) row.getParent();
        // The matched text view sits deep in its row; climbing to the direct ListView child gives
        // the row whose llDetail is clicked.
        row.findViewById(R.id.llDetail).performClick();
        host.waitFor(SphereDetailsActivity.class);
        host.waitUntil("details", () -> screenTexts().contains("Tickets"));
        click(R.id.llMembers);
        host.waitFor(RegisterActivity.class);
        System.setProperty("facebook.token", "fb-ann-lee");
        try {
            click(R.id.btnFacebookConnectSecond);
        } finally {
            System.clearProperty("facebook.token");
        }

        // After signing in from the members link, the app carries on to the swipe screen rather
        // than back to the tabs.
        host.waitFor(SwipeCardActivity.class);
    }
}
