/*
 * Exercises sphere entry and member browsing. Each test signs a user in, opens a sphere's members
 * from the sphere list, then swipes cards, searches, filters or opens a profile, and afterwards
 * checks the server through api. openMembers reaches the sphere's row, swipeScreen waits for the
 * card screen and advances the clock, answerDialog fills and confirms the latest dialog, and
 * openProfileFromSearch goes from the current screen's search action to a profile. The last test
 * calls the entry-requirement helper directly on objects parsed from JSON, without any screen.
 */
package com.jaldarix.sphere;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaldarix.AppHost;
import com.jaldarix.Backend;
import com.jaldarix.JobTest;
import com.jaldarix.models.v2.Sphere;
import com.jaldarix.models.v2.SphereLabel;
import com.jaldarix.models.v2.User;
import com.jaldarix.models.v2.UserSphere;
import com.jaldarix.tools.AppDatasManager;
import com.jaldarix.tools.Helper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Entering a sphere and swiping its members; search, label filter, a member's profile with its
 * chat request, block and abuse report.
 */
public class MembersJobsTest extends JobTest {


    /**
     * Collects the type code of every notification of the token's user, in the order the server
     * returns them, so tests can check whether an ask reached someone.
     */
    private static List<String> notificationCodes(String token) throws Exception {
        List<String> codes = new ArrayList<>();
        for (JsonElement n : api(token, "GET", "/api/v1/notification", null).getAsJsonArray()) {
            codes.add(n.getAsJsonObject().getAsJsonObject("notification_type").get("code").getAsString());
        }
        return codes;
    }

    /**
     * tab is the filter text to click first, or null to stay on the default list. The view holding
     * the sphere's text is climbed until its parent is the ListView, which makes it the whole row,
     * because the see-members button sits in the row and not inside the text.
     */
    private void openMembers(String tab, String sphere) {
        launchToTabs();
        if (tab != null) clickText(tab);
        View row = withText(view(R.id.lvSpheres), sphere);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.findViewById(R.id.llSeeMembers).performClick();
        host.settle();
    }

    /**
     * After the activity is up the clock is advanced 2000 ms, so the card screen's timed work has
     * run before callers read its cards.
     */
    private SwipeCardActivity swipeScreen() {
        SwipeCardActivity swipe = host.waitFor(SwipeCardActivity.class);
        host.advance(2000);
        return swipe;
    }

    /**
     * Acts on the most recent dialog only. When input is not null it goes into the EditText that
     * find returns for the dialog's window; the positive button is clicked in either case, so null
     * confirms a dialog that has no field, such as the block and report confirmations.
     */
    private void answerDialog(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) find(dialog.getWindow().getDecorView(), EditText.class).setText(input);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    /**
     * Starts from whatever activity is on top, so that activity must handle search_user. The query
     * is typed only once the member list has rows, and name must be among the filtered results.
     */
    private void openProfileFromSearch(String query, String name) {
        top().onOptionsItemSelected(new RoboMenuItem(R.id.search_user));
        host.waitFor(SwipeSearchActivity.class);
        host.waitUntil("members", () -> ((ListView) view(R.id.lvSearch)).getChildCount() > 0);
        ((EditText) view(R.id.etSearch)).setText(query);
        host.settle();
        clickText(name);
        host.waitFor(UserProfileActivity.class);
        host.waitUntil("profile", () -> screenTexts().contains(name));
    }

    @Test
    public void membersPasswordIsCheckedBeforeTheSwipe() throws Exception {
        signIn("fb-ann-lee");
        openMembers("Clubs", "Backstage Club");

        // A wrong password shows the invalid-password toast and keeps MainActivity on top; the row
        // is then found again and tapped for a second try with the right password, which must lead
        // to the cards.
        answerDialog("wrong");
        assertEquals(AppHost.app().getString(R.string.error_invalid_password), toast());
        assertTrue(top() instanceof MainActivity);

        View row = withText(view(R.id.lvSpheres), "Backstage Club");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.findViewById(R.id.llSeeMembers).performClick();
        host.settle();
        answerDialog("groove");
        swipeScreen();
        assertTrue(screenTexts().toString(), screenTexts().contains("Bob Martin"));
    }

    @Test
    public void enteringAsksJobCompanyAndLabelFirst() throws Exception {
        signIn("fb-newcomer");
        openMembers(null, "Music Machines Fair");
        host.waitFor(SphereEnterActivity.class);

        // An empty submit sets an error on the job field. With job and company filled, a second
        // submit shows the make-a-choice dialog and stays on the entry screen; the third submit,
        // after the first label is checked, gets through to the cards.
        click(R.id.bSubmit);
        assertNotNull(((EditText) view(R.id.etJob)).getError());
        ((EditText) view(R.id.etJob)).setText("Drummer");
        ((EditText) view(R.id.etSociety)).setText("The Beats");
        click(R.id.bSubmit);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AppHost.app().getString(R.string.make_a_choice)));
        assertTrue(top() instanceof SphereEnterActivity);

        RadioGroup labels = view(R.id.rgLabels);
        ((RadioButton) labels.getChildAt(0)).setChecked(true);
        click(R.id.bSubmit);

        swipeScreen();
        // Entry is saved both locally and on the server: the newcomer's url, read from their own
        // user record, must appear in the sphere's member list together with the Exhibitor label.
        assertEquals("Drummer", AppDatasManager.getUserAppDatas(AppHost.app()).getUserInfos().getJob());
        String me = api(tokenOf("fb-newcomer"), "GET", "/api/v1/user", null).getAsJsonObject().getAsJsonObject("user_infos").get("user_url").getAsString();
        JsonArray members = api(tokenOf("fb-ann-lee"), "GET", "/api/v1/sphere/1/members/all", null).getAsJsonObject().getAsJsonArray("members");
        assertTrue(members.toString().contains("\"" + me + "\"") && members.toString().contains("Exhibitor"));
    }

    @Test
    public void swipeLeftRejectsRightAsksOrAcceptsAndTheStackEnds() throws Exception {
        String chloe = tokenOf("fb-chloe-roy");
        // This pending ask from the second card's user turns the right swipe on that card into an
        // accept instead of a new ask.
        api(chloe, "POST", "/api/v1/chat/ann-lee/ask", "");
        signIn("fb-ann-lee");
        openMembers(null, "Music Machines Fair");
        SwipeCardActivity swipe = swipeScreen();

        // the cards come in the sphere's order: Bob, Chloe, Dan
        assertTrue(screenTexts().contains("Bob Martin"));
        // Each click is followed by 800 ms so one card is gone before the next is acted on: left
        // on the first card, then right on the other two.
        click(R.id.ivSwipeLeft);
        host.advance(800);
        click(R.id.ivSwipeRight);
        host.advance(800);
        click(R.id.ivSwipeRight);
        host.advance(800);

        // After three cards the empty state shows and the server has no members left to swipe. The
        // accept made a contact for the asker, the left swipe sent no ask, and the right swipe on
        // the last card sent one.
        assertEquals(View.VISIBLE, swipe.findViewById(R.id.rlEmptyState).getVisibility());
        String ann = tokenOf("fb-ann-lee");
        assertEquals(0, api(ann, "GET", "/api/v1/sphere/1/members", null).getAsJsonObject().getAsJsonArray("members").size());
        assertTrue(api(chloe, "GET", "/api/v1/contact", null).toString().contains("ann-lee"));
        assertFalse(notificationCodes(tokenOf("fb-bob-martin")).contains("CHAT_ASK"));
        assertTrue(notificationCodes(tokenOf("fb-dan-wu")).contains("CHAT_ASK"));
    }

    @Test
    public void searchByNameAndFilterByLabel() throws Exception {
        signIn("fb-ann-lee");
        openMembers(null, "Music Machines Fair");
        SwipeCardActivity swipe = swipeScreen();

        // Checking the first label in the filter screen must keep one member's card and drop
        // another's before the search is tried.
        swipe.onOptionsItemSelected(new RoboMenuItem(R.id.filter_user));
        host.waitFor(SwipeSettingsActivity.class);
        LinearLayout labels = view(R.id.llLabels);
        ((CheckBox) labels.getChildAt(0)).setChecked(true);
        click(R.id.ivSubmit);
        host.waitFor(SwipeCardActivity.class);
        host.settle();
        assertTrue(screenTexts().contains("Dan Wu"));
        assertFalse(screenTexts().contains("Bob Martin"));

        openProfileFromSearch("Chl", "Chloe Roy");
        assertTrue(screenTexts().contains("Singer"));
    }

    @Test
    public void memberProfileRequestAcceptBlockAndReport() throws Exception {
        api(tokenOf("fb-chloe-roy"), "POST", "/api/v1/chat/ann-lee/ask", "");
        signIn("fb-ann-lee");
        openMembers(null, "Music Machines Fair");
        swipeScreen();

        // A member with no relation shows the send-request label. Clicking it switches the label
        // to waiting-answer and gives that member a CHAT_ASK.
        openProfileFromSearch("bob", "Bob Martin");
        assertEquals(AppHost.app().getString(R.string.send_a_request), ((Button) view(R.id.bAction)).getText().toString());
        click(R.id.bAction);
        host.waitUntil("request sent", () -> AppHost.app().getString(R.string.waiting_answer).contentEquals(((Button) view(R.id.bAction)).getText()));
        assertTrue(notificationCodes(tokenOf("fb-bob-martin")).contains("CHAT_ASK"));

        // The abuse report needs only the confirmation, and the stub server records it as
        // reporter>reported by url.
        click(R.id.ivAbuseAction);
        answerDialog(null);
        assertTrue(Backend.server().abuseReports().contains("ann-lee>bob-martin"));

        host.back();
        // A member who already asked shows accept-and-chat. Accepting opens the chat, and its info
        // action reopens the profile, which must now offer send-a-message.
        openProfileFromSearch("chl", "Chloe Roy");
        assertEquals(AppHost.app().getString(R.string.accept_and_send_chat), ((Button) view(R.id.bAction)).getText().toString());
        click(R.id.bAction);
        host.waitFor(ChatActivity.class).onOptionsItemSelected(new RoboMenuItem(R.id.info_user));
        host.waitFor(UserProfileActivity.class);
        host.waitUntil("contact", () -> AppHost.app().getString(R.string.send_a_message).contentEquals(((Button) view(R.id.bAction)).getText()));
        // Block and unblock use the same button, each with a confirmation, and the action label
        // switches between blocked-user and send-a-message.
        click(R.id.ivBlockAction);
        answerDialog(null);
        host.waitUntil("blocked", () -> AppHost.app().getString(R.string.blocked_user).contentEquals(((Button) view(R.id.bAction)).getText()));
        click(R.id.ivBlockAction);
        answerDialog(null);
        host.waitUntil("unblocked", () -> AppHost.app().getString(R.string.send_a_message).contentEquals(((Button) view(R.id.bAction)).getText()));
    }

    @Test
    public void entryRequirementsOfASphere() {
        User user = new Gson().fromJson("{\"user_infos\":{\"job\":\"Singer\"}}", User.class);
        Sphere sphere = new Gson().fromJson("{\"sphere_labels\":[]}", Sphere.class);
        // A job without a company is refused even when the sphere has no labels; adding the
        // company makes it pass.
        assertFalse(Helper.checkEnterInSphereInfos(user, sphere));

        user = new Gson().fromJson("{\"user_infos\":{\"job\":\"Singer\",\"job_society\":\"The Roys\"}}", User.class);
        assertTrue(Helper.checkEnterInSphereInfos(user, sphere));

        sphere = new Gson().fromJson("{\"sphere_labels\":[{\"id\":11,\"label\":\"Exhibitor\"}]}", Sphere.class);
        // Once the sphere has labels, the user's link to the sphere must carry one of them: no
        // link fails, a link whose label (id 12) is not the sphere's (id 11) fails, and a matching
        // link passes.
        assertFalse(Helper.checkEnterInSphereInfos(user, sphere));
        sphere.setUserSphere(new Gson().fromJson("{\"sphere_label\":{\"id\":12,\"label\":\"Visitor\"}}", UserSphere.class));
        assertFalse(Helper.checkEnterInSphereInfos(user, sphere));
        sphere.setUserSphere(new Gson().fromJson("{\"sphere_label\":{\"id\":11,\"label\":\"Exhibitor\"}}", UserSphere.class));
        assertTrue(Helper.checkEnterInSphereInfos(user, sphere));
    }
}
