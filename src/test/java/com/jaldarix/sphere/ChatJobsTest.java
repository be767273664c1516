/*
 * Drives the chat and notification screens end to end against the stub backend. Each test first
 * sets server state through api calls made with per-user tokens, then signs one user in, opens a
 * bottom-navigation tab, checks what the screens show and cross-checks the result through the same
 * api. rows reads every adapter item by building its view, while row only searches laid-out
 * children, so clicks go through row. Live chat tests use ChatPeer objects as the other end of the
 * socket and close them at the end. Push tests send a receive broadcast, run the started service
 * by hand and read the notification with id 0.
 */
package com.jaldarix.sphere;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaldarix.AppHost;
import com.jaldarix.Backend;
import com.jaldarix.ChatPeer;
import com.jaldarix.JobTest;
import com.stfalcon.chatkit.messages.MessagesList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications, contacts, live chat over the WebSocket and pushes.
 */
public class ChatJobsTest extends JobTest {


    /** Makes two users of the stub contacts: the first asks, the second accepts. */
    private static void contacts(String asker, String askerUrl, String accepter, String accepterUrl) throws Exception {
        // The ask is sent before the accept so the accepter has a pending request to accept; each
        // call names the other user by url, and the caller is identified only by its token.
        api(tokenOf(asker), "POST", "/api/v1/chat/" + accepterUrl + "/ask", null);
        api(tokenOf(accepter), "POST", "/api/v1/chat/" + askerUrl + "/accept", null);
    }

    /**
     * Launches the tab screen, selects the bottom-navigation item and calls host.settle before
     * returning, so callers read the chosen tab's fragment and not the default one.
     */
    private MainActivity tab(int itemId) {
        MainActivity main = launchToTabs();
        ((BottomNavigationView) view(R.id.bottom_navigation)).setSelectedItemId(itemId);
        host.settle();
        return main;
    }

    /** Texts of every row of a list, shown or not. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Each position gets a fresh view from the adapter, with a null convertView, instead of
        // being read from the list's children, so rows scrolled off screen are included: 6 adapter
        // items give the texts of all 6 even if only 4 are laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /**
     * Only laid-out children are searched, because a click must reach a view attached to the list;
     * a row that exists only in the adapter fails with the texts that are actually shown.
     */
    private View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError(text + " not shown: " + texts(list));
    }

    @Test
    public void notificationsAreKeptMarkedSeenAndAnswered() throws Exception {
        // Two separate requests give the signed-in user two pending asks. The signed-in user then
        // asks a third user, who accepts, producing a CHAT_ACCEPT notification that the list must
        // not show by name and whose status the loop below skips.
        api(tokenOf("fb-chloe-roy"), "POST", "/api/v1/chat/ann-lee/ask", null);
        api(tokenOf("fb-dan-wu"), "POST", "/api/v1/chat/ann-lee/ask", null);
        contacts("fb-ann-lee", "ann-lee", "fb-bob-martin", "bob-martin");
        signIn("fb-ann-lee");
        MainActivity main = tab(R.id.ivNewNotif);
        host.waitUntil("notifications", () -> screenTexts().contains("Chloe Roy"));

        ListView list = view(R.id.lvNotifs);
        List<String> shown = rows(list);
        // Besides the two askers, the list must hold three titles that this test never creates, so
        // they come from the stub backend's seeded data.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Chloe Roy", "Dan Wu", "Doors open", "Workshop", "Welcome")));
        assertFalse(shown.contains("Bob Martin"));
        // Settling first lets the screen's own calls finish; after that, every notification whose
        // type is not CHAT_ACCEPT must have status STATUS_SAW on the server.
        host.settle();
        for (JsonElement n : api(tokenOf("fb-ann-lee"), "GET", "/api/v1/notification", null).getAsJsonArray()) {
            if (!n.getAsJsonObject().getAsJsonObject("notification_type").get("code").getAsString().equals("CHAT_ACCEPT")) {
                assertEquals("STATUS_SAW", n.getAsJsonObject().getAsJsonObject("status").get("name").getAsString());
            }
        }

        // One asker is accepted and the other rejected. The server checks below then show that
        // only the accepted one became a contact, and that the rejected user's view of the
        // signed-in user has no notification field.
        row(list, "Chloe Roy").findViewById(R.id.bAccept).performClick();
        host.settle();
        // The list view is fetched again after the accept instead of reusing list, and the row is
        // searched for among the rows shown at that moment.
        row(view(R.id.lvNotifs), "Dan Wu").findViewById(R.id.bReject).performClick();
        host.settle();

        String contactsOfAnn = api(tokenOf("fb-ann-lee"), "GET", "/api/v1/contact", null).toString();
        assertTrue(contactsOfAnn.contains("chloe-roy"));
        assertFalse(contactsOfAnn.contains("dan-wu"));
        assertFalse(api(tokenOf("fb-dan-wu"), "GET", "/api/v1/user/ann-lee", null).getAsJsonObject().has("notification"));
        // Switching the pager to the chat tab must reload it: the new-contacts strip then holds 2
        // items, the user accepted here plus the one who accepted the earlier ask.
        main.viewPager.setCurrentItem(MainActivity.TAB_CHAT_ID);
        host.waitUntil("chat tab reloaded", () -> withText(main.findViewById(R.id.rvNewContact).getRootView(), "New contacts") != null
                && ((RecyclerView) main.findViewById(R.id.rvNewContact)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void contactsAreSplitOrderedAndSearchable() throws Exception {
        // Three contacts for the signed-in user. The first never writes and is expected only in
        // the new-contacts strip (count 1); the two who send a message below are expected in the
        // conversation list instead.
        contacts("fb-ann-lee", "ann-lee", "fb-bob-martin", "bob-martin");
        contacts("fb-chloe-roy", "chloe-roy", "fb-ann-lee", "ann-lee");
        contacts("fb-dan-wu", "dan-wu", "fb-ann-lee", "ann-lee");
        ChatPeer chloe = new ChatPeer(tokenOf("fb-chloe-roy"), "chloe-roy");
        chloe.say("ann-lee", "See you at the fair");
        // Keeps the two sends more than a second apart so their times differ and the later sender
        // is expected first in the conversation list.
        Thread.sleep(1100);
        ChatPeer dan = new ChatPeer(tokenOf("fb-dan-wu"), "dan-wu");
        dan.say("ann-lee", "Jam tonight?");
        signIn("fb-ann-lee");
        tab(R.id.ivNewMsg);
        host.waitUntil("contacts", () -> screenTexts().contains("Dan Wu"));

        assertEquals(1, ((RecyclerView) view(R.id.rvNewContact)).getAdapter().getItemCount());
        List<String> conversations = rows(view(R.id.lvChat));
        // Conversations are newest first, so the later sender's index must be lower than the
        // earlier sender's.
        assertTrue(conversations.toString(), conversations.indexOf("Dan Wu") < conversations.indexOf("Chloe Roy"));
        assertFalse(conversations.contains("Bob Martin"));

        // Search is a collapsible toolbar action, so it is expanded before its SearchView is used.
        // setQuery with false does not submit; the count check shows the list is filtered from the
        // typed text alone, down to 1 row for the three-letter prefix.
        MenuItem search = ((Toolbar) view(R.id.tbFragmentChat)).getMenu().findItem(R.id.ivSearch);
        search.expandActionView();
        host.settle();
        ((SearchView) search.getActionView()).setQuery("Chl", false);
        host.settle();
        assertEquals(1, ((ListView) view(R.id.lvChat)).getAdapter().getCount());

        // Tapping the filtered row must open ChatActivity; the peers are closed only after that.
        row(view(R.id.lvChat), "Chloe Roy").performClick();
        host.waitFor(ChatActivity.class);
        chloe.close();
        dan.close();
    }

    @Test
    public void pullingTheChatTabShowsContactsMadeSinceItLoaded() throws Exception {
        signIn("fb-ann-lee");
        tab(R.id.ivNewMsg);
        // With no contacts yet the strip is hidden. The contact is made only after the tab has
        // loaded, so only the pull-to-refresh can make the strip visible with 1 item.
        assertEquals(View.GONE, view(R.id.rvNewContact).getVisibility());
        contacts("fb-chloe-roy", "chloe-roy", "fb-ann-lee", "ann-lee");
        pullToRefresh(view(R.id.lvChat));
        host.waitUntil("new contact", () -> view(R.id.rvNewContact).getVisibility() == View.VISIBLE
                && ((RecyclerView) view(R.id.rvNewContact)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void chatPagesHistorySendsAndReceivesOverTheSocket() throws Exception {
        contacts("fb-chloe-roy", "chloe-roy", "fb-ann-lee", "ann-lee");
        ChatPeer chloe = new ChatPeer(tokenOf("fb-chloe-roy"), "chloe-roy");
        // 35 messages span more than one page: the first load shows 30, and scrolling to the last
        // loaded position, index 29, must bring the remaining 5 for a total of 35.
        for (int i = 1; i <= 35; i++) chloe.say("ann-lee", "message " + i);
        signIn("fb-ann-lee");
        tab(R.id.ivNewMsg);
        host.waitUntil("contacts", () -> screenTexts().contains("Chloe Roy"));
        row(view(R.id.lvChat), "Chloe Roy").performClick();
        ChatActivity chat = host.waitFor(ChatActivity.class);
        MessagesList messages = chat.findViewById(R.id.messagesList);
        host.waitUntil("history", () -> messages.getAdapter().getItemCount() == 30);

        messages.scrollToPosition(29);
        host.waitUntil("older page", () -> messages.getAdapter().getItemCount() == 35);

        EditText field = view(R.id.msg_type);
        // A blank text is not sent: after the click the field still holds the three spaces.
        field.setText("   ");
        click(R.id.btn_chat_send);
        assertEquals("   ", field.getText().toString());

        field.setText("Hello Chloe");
        // The click is repeated inside the wait because the socket may not be ready yet; the field
        // is cleared only once a send goes through, and that ends the wait.
        host.waitUntil("socket ready", () -> {
            view(R.id.btn_chat_send).performClick();
            return field.getText().length() == 0;
        });
        // The peer must get the relayed text with the sender's url in from.
        JsonObject relayed = chloe.next("message-text");
        assertEquals("Hello Chloe", relayed.get("body").getAsString());
        assertEquals("ann-lee", relayed.get("from").getAsString());

        chloe.say("ann-lee", "Hi Ann");
        // 37 is the 35 history messages, plus the one sent above, plus the peer's reply.
        host.waitUntil("message received", () -> messages.getAdapter().getItemCount() == 37);
        chloe.close();
    }

    @Test
    public void messageWhileOnTheTabsSetsTheChatBadge() throws Exception {
        contacts("fb-chloe-roy", "chloe-roy", "fb-ann-lee", "ann-lee");
        ChatPeer chloe = new ChatPeer(tokenOf("fb-chloe-roy"), "chloe-roy");
        signIn("fb-ann-lee");
        MainActivity main = launchToTabs();
        assertEquals(View.GONE, ((View) main.badgeChat).getVisibility());

        // The message is sent again on each check and the clock advanced 300 ms, so a message sent
        // before the socket was open does not leave the wait hanging. The badge must turn visible
        // once a message arrives while the tabs are shown.
        host.waitUntil("badge", () -> {
            try {
                chloe.say("ann-lee", "Are you there?");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            host.advance(300);
            return ((View) main.badgeChat).getVisibility() == View.VISIBLE;
        });
        // the network coming back twice (the first broadcast is skipped) leaves one socket
        for (int i = 0; i < 3; i++) AppHost.app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        host.settle();
        // A real one-second sleep gives work outside the scheduled clock time to run before the
        // server's socket count for the user is read; the count must settle at exactly 1.
        Thread.sleep(1000);
        host.waitUntil("one socket", () -> Backend.server().sockets("ann-lee") == 1);
        chloe.close();
    }

    /**
     * Builds a push with the given type plus a fixed title and message, adding sphere_id only when
     * it is not null. The broadcast's started service intent is taken and the service is run by
     * hand on it; the notification posted with id 0 is returned.
     */
    private Notification push(String type, String sphereId) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("type", type).putExtra("title", "Sphere").putExtra("message", "Something new");
        if (sphereId != null) push.putExtra("sphere_id", sphereId);
        AppHost.app().sendBroadcast(push);
        host.settle();
        Intent started = shadowOf(AppHost.app()).getNextStartedService();
        Robolectric.buildIntentService(com.jaldarix.GCM.GcmIntentService.class, started).create().handleIntent();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
        return notifications.getNotification(0);
    }

    @Test
    public void pushRegistrationAndEachPushOpensItsScreen() throws Exception {
        signIn("fb-ann-lee");
        launchToTabs();
        host.waitUntil("device registered", () -> Backend.server().devices("ann-lee").size() == 1);

        // Each push type paired with the pager position its tap must open: asks and announcements
        // go to position 1, accepts and new messages to position 2.
        String[][] expected = {{"CHAT_ASK", "1"}, {"MB_ANNOUNCEMENT", "1"}, {"CHAT_ACCEPT", "2"}, {"CHAT_NEW_MESSAGE", "2"}};
        for (String[] e : expected) {
            // getSavedIntent reads the intent held by the notification's PendingIntent without
            // sending it; the type is used as the assertion message, so a failure names the push
            // that broke.
            Intent tap = shadowOf(push(e[0], null).contentIntent).getSavedIntent();
            assertEquals(e[0], MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(e[0], Integer.parseInt(e[1]), tap.getIntExtra("vp_pos", -1));
        }

        // Sending the PendingIntent for real must bring MainActivity up with the pager on the chat
        // tab.
        push("CHAT_ACCEPT", null).contentIntent.send();
        MainActivity main = host.waitFor(MainActivity.class);
        assertEquals(MainActivity.TAB_CHAT_ID, main.viewPager.getCurrentItem());

        // A push carrying a sphere id must open that sphere's announcement list, where a seeded
        // announcement is shown; back returns to the tabs.
        push("SPHERE_PUSH", "1").contentIntent.send();
        host.waitFor(ListPushsActivity.class);
        host.waitUntil("announcements", () -> screenTexts().contains("Workshop"));
        click(R.id.ivBack);
        host.waitFor(MainActivity.class);
    }

    @Test
    public void pushWithTheAppClosedGoesThroughTheSplash() throws Exception {
        signIn("fb-ann-lee");
        // host is replaced after the sign-in, so no activity of the test is running when the push
        // arrives; the tap must then target the splash screen, still carrying position 1 for a
        // CHAT_ASK.
        host = new AppHost();
        Intent tap = shadowOf(push("CHAT_ASK", null).contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("vp_pos", -1));
    }
}
