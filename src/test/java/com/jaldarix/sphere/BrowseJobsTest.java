/*
 * Runs the browsing journeys against the stub server, mostly as a guest: each test launches to the
 * tabs, drives the sphere list, the city search, the details screen or the offline screen, and
 * checks the texts shown, the toasts, the intents sent out and the stored location. CityGeocoder
 * is installed as the Geocoder shadow for this class, so a city resolves only if a test has put it
 * in CityGeocoder.PLACES.
 */
package com.jaldarix.sphere;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldarix.AppHost;
import com.jaldarix.CityGeocoder;
import com.jaldarix.JobTest;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch and browse: the landing and tabs, the sphere lists, city or GPS, a sphere's details with
 * its password, buttons, apps and announcements, and the no-network screen.
 */
@Config(shadows = CityGeocoder.class)
public class BrowseJobsTest extends JobTest {

    /** The row of the sphere list that shows this sphere's name. */
    private View row(String name) {
        // Scans only the list's current children, the rows laid out on screen, and fails with the
        // listed texts when the name is not among them.
        ListView list = view(R.id.lvSpheres);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed: " + texts(list));
    }

    private void answerPasswordDialog(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Types into the first EditText of the latest dialog and presses its positive button, as a
        // person answers the password prompt.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; the Wi-Fi info otherwise makes it
        // look connected.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void guestLaunchListsSpheresByCategoryAndOtherTabsAskToRegister() throws Exception {
        AppHost left = AppHost.launch();
        // Leaving the splash with back, then running the clock past its delay, must leave no
        // activity in front.
        left.back();
        left.advance(3000);
        assertNull("Back on the splash opens nothing", left.top());

        MainActivity main = launchToTabs();

        List<String> events = screenTexts();
        // The default category lists the two events only; the club shows up after switching to
        // Clubs, and a pull to refresh keeps it.
        assertTrue(events.toString(), events.contains("Music Machines Fair") && events.contains("Synth Meetup"));
        assertFalse(events.contains("Backstage Club"));
        clickText("Clubs");
        assertTrue(screenTexts().contains("Backstage Club"));
        pullToRefresh(view(R.id.lvSpheres));
        assertTrue(screenTexts().contains("Backstage Club"));
        clickText("Directories");
        assertTrue(screenTexts().contains("Studio Directory"));

        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(R.id.ivNewMsg);
        host.waitFor(RegisterActivity.class);
        // Sending a guest to sign in also finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void directoryIsSearchedAndItsInfoLinkAsksAGuestToRegister() {
        launchToTabs();
        clickText("Directories");
        ((EditText) view(R.id.etSearchSphere)).setText("STUDIO");
        host.settle();
        assertTrue(screenTexts().contains("Studio Directory"));
        row("Studio Directory").findViewById(R.id.tvMoreInfos).performClick();
        host.waitFor(RegisterActivity.class);
    }

    @Test
    public void eventListsAreGroupedByDayWithEndedOnesLast() {
        launchToTabs();

        ListView list = view(R.id.lvSpheres);
        List<String> texts = new java.util.ArrayList<>();
        // getView(i, null, list) builds every row of the adapter, not only those on screen, so the
        // order is checked over the whole list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        int fair = texts.indexOf("Music Machines Fair"), meetup = texts.indexOf("Synth Meetup"), ended = texts.indexOf("Tape Expo");
        int finished = texts.indexOf(AppHost.app().getString(R.string.finished));
        // The ended expo must come after the Finished header, which itself follows both still-open
        // events.
        assertTrue(texts.toString(), fair >= 0 && fair < meetup && meetup < finished && finished < ended);
        // a header for each of the two days and one for the ended spheres, each before its spheres
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void chosenCityReloadsTheListNearIt() {
        CityGeocoder.PLACES.put("Marseille", new double[]{43.2965, 5.3698});
        launchToTabs();
        clickText(AppHost.app().getString(R.string.all));
        host.waitFor(SearchByCityActivity.class);
        host.waitUntil("top cities", () -> screenTexts().contains("Marseille"));
        // Lyon is not in PLACES, so the geocoder returns null and the app shows the city-not-found
        // toast.
        clickText("Lyon");
        assertEquals(AppHost.app().getString(R.string.city_not_found), toast());

        clickText("Marseille");

        MainActivity main = host.waitFor(MainActivity.class);
        host.settle();
        // Choosing a city stores both its name for display and its coordinates, 43.2965 being the
        // latitude put into PLACES.
        assertEquals("Marseille", AppDatasManager.getDisplaySphere(main));
        assertEquals(43.2965, AppDatasManager.getGlobalLatitude(main), 1e-6);
        assertTrue(screenTexts().contains("Marseille"));
    }

    @Test
    public void gpsPositionReloadsTheListNearMe() {
        // Permission, an enabled GPS provider and a fresh fix are all set before launch, so the
        // GPS row has a position to use.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        launchToTabs();
        clickText(AppHost.app().getString(R.string.all));
        host.waitFor(SearchByCityActivity.class);

        click(R.id.llUseGps);

        MainActivity main = host.waitFor(MainActivity.class);
        host.settle();
        // The display name becomes GPS and the latitude the simulated 48.85, while the screen
        // shows the near-me label.
        assertEquals("GPS", AppDatasManager.getDisplaySphere(main));
        assertEquals(48.85, AppDatasManager.getGlobalLatitude(main), 1e-6);
        assertTrue(screenTexts().contains(AppHost.app().getString(R.string.near_me)));
    }

    @Test
    public void guestSeesDetailsButtonsAppsAndAnnouncements() {
        launchToTabs();
        row("Music Machines Fair").findViewById(R.id.llDetail).performClick();
        host.waitFor(SphereDetailsActivity.class);
        host.waitUntil("details", () -> screenTexts().contains("Tickets"));

        assertTrue(screenTexts().containsAll(java.util.Arrays.asList("Music Machines Fair", "Tickets", "Map")));
        // Recreating the details activity must not add a second SphereDetailsFragment; the check
        // counts them after the reload.
        host.stack.get(host.stack.size() - 1).recreate();
        host.waitUntil("details again", () -> screenTexts().contains("Tickets"));
        assertEquals(((SphereDetailsActivity) top()).getSupportFragmentManager().getFragments().toString(), 1,
                ((SphereDetailsActivity) top()).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof com.jaldarix.sphere.fragments.SphereDetailsFragment).count());
        GridView apps = view(R.id.gvApps);
        // The fair has four apps; the first opens a mail to the fair's address.
        assertEquals(4, apps.getAdapter().getCount());
        apps.getChildAt(0).performClick();
        host.settle();
        assertEquals(Intent.ACTION_SENDTO, host.lastExternal().getAction());
        assertEquals("mailto:fair@app-site.example", host.lastExternal().getDataString());

        click(R.id.ivAnnonces);
        host.waitFor(ListPushsActivity.class);
        host.waitUntil("announcements", () -> screenTexts().contains("Workshop"));
        List<String> pushs = screenTexts();
        assertTrue(pushs.toString(), pushs.indexOf("Workshop") < pushs.indexOf("Doors open"));

        host.back();
        host.waitFor(SphereDetailsActivity.class);
        // Voting as a guest leads to sign-in, unlike the signed-in test below, where it opens the
        // vote page.
        click(R.id.llVote);
        host.waitFor(RegisterActivity.class);
    }

    @Test
    public void privateSphereDetailsNeedTheRightPassword() throws Exception {
        signIn("fb-ann-lee");
        launchToTabs();
        clickText("Clubs");

        row("Backstage Club").findViewById(R.id.llDetail).performClick();
        answerPasswordDialog("wrong");
        // A wrong password gives the invalid-password toast and leaves the user on the tabs; the
        // right one opens the details with the members-only text.
        assertEquals(AppHost.app().getString(R.string.error_invalid_password), toast());
        assertTrue(top() instanceof MainActivity);

        row("Backstage Club").findViewById(R.id.llDetail).performClick();
        answerPasswordDialog("groove");
        host.waitFor(SphereDetailsActivity.class);
        host.waitUntil("details", () -> screenTexts().contains("Members only evening for the crews."));

        click(R.id.llVote);
        // Even with the password given, voting here opens no web page.
        assertNull(host.top(CustomWebViewActivity.class));
    }

    @Test
    public void userOpensTheVotePage() throws Exception {
        signIn("fb-ann-lee");
        launchToTabs();
        row("Music Machines Fair").findViewById(R.id.llDetail).performClick();
        host.waitFor(SphereDetailsActivity.class);
        host.waitUntil("details", () -> screenTexts().contains("Tickets"));

        click(R.id.llVote);

        CustomWebViewActivity web = host.waitFor(CustomWebViewActivity.class);
        // The vote page is loaded into the app's own web view rather than sent outside the app.
        assertEquals("https://www.app-site.example/vote", shadowOf((android.webkit.WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
    }

    @Test
    public void noNetworkScreenReturnsToTheTabItCameFrom() throws Exception {
        signIn("fb-ann-lee");
        MainActivity main = launchToTabs();
        setOnline(false);

        // Switching to the chat tab while offline sends the app to NotConnectedActivity; retrying
        // while still offline only shows a toast.
        main.viewPager.setCurrentItem(MainActivity.TAB_CHAT_ID);
        host.waitFor(NotConnectedActivity.class);
        click(R.id.btTryAgain);
        assertEquals(AppHost.app().getString(R.string.always_not_connected), toast());

        setOnline(true);
        click(R.id.btTryAgain);
        MainActivity back = host.waitFor(MainActivity.class);
        // Once back online, retry returns to MainActivity on the chat tab it left.
        assertEquals(MainActivity.TAB_CHAT_ID, back.viewPager.getCurrentItem());
    }

    @Test
    public void accessRulesForMembersAndDetails() {
        Sphere open = new Sphere();
        open.setIsMember(false);
        open.setIsPrivate(false);
        assertTrue(Helper.canEnterInThisSphere(open).getCanEnter());
        assertTrue(Helper.canSeeDetailsOfThisSphere(open).getCanEnter());

        Sphere locked = new Sphere();
        locked.setIsMember(false);
        locked.setIsPrivate(true);
        locked.setNeedPassword(true);
        // A private sphere needing a password refuses a non-member, with ask_password as the
        // action of both checks, until hasAccess is set.
        assertFalse(Helper.canEnterInThisSphere(locked).getCanEnter());
        assertEquals("ask_password", Helper.canEnterInThisSphere(locked).getAction());
        assertEquals("ask_password", Helper.canSeeDetailsOfThisSphere(locked).getAction());

        locked.setHasAccess(true);
        assertTrue(Helper.canEnterInThisSphere(locked).getCanEnter());
        assertTrue(Helper.canSeeDetailsOfThisSphere(locked).getCanEnter());

        Sphere member = new Sphere();
        member.setIsMember(true);
        member.setIsPrivate(true);
        member.setNeedPassword(true);
        // Membership enters even a private sphere that needs a password, and the details check
        // then gives no action at all.
        assertTrue(Helper.canEnterInThisSphere(member).getCanEnter());
        assertNull(Helper.canSeeDetailsOfThisSphere(member).getAction());
    }
}
