package com.jaldarix;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldarix.API.ApiServiceProvider;
import com.jaldarix.models.v2.Connect;
import com.jaldarix.sphere.MainActivity;
import com.jaldarix.sphere.R;
import com.jaldarix.tools.AppDatasManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * Base of the job tests: the app launched by AppHost against the stub server, fresh for each test,
 * and what a person does on its screens.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class JobTest {

    protected AppHost host;

    @Before
    public void freshBackend() throws Exception {
        Backend.server().reset();
        // one storage root, with the public folders under it, as on a device
        File storage = new File("target/device-storage").getAbsoluteFile();
        deleteTree(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /** Launcher, splash, landing, then the main tabs. */
    protected MainActivity launchToTabs() {
        host = AppHost.launch();
        host.advance(3000);
        click(R.id.btEnter);
        MainActivity main = host.waitFor(MainActivity.class);
        host.settle();
        return main;
    }

    /** The Connect answer of the stub for this Facebook token, asked with a guest token. */
    private static Connect connect(String facebookToken) throws Exception {
        String base = Backend.server().baseUrl();
        JsonObject guest = JsonParser.parseString(http("GET", base + "/oauth/v2/token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials", null)).getAsJsonObject();
        return new Gson().fromJson(http("POST", base + "/api/v1/connect?access_token=" + guest.get("access_token").getAsString(),
                "type=facebook&token=" + facebookToken), Connect.class);
    }

    /**
     * Signs in as the stub's user with this Facebook token, storing the token and the user as
     * RegisterActivity does on a successful connect.
     */
    protected Connect signIn(String facebookToken) throws Exception {
        Connect connect = connect(facebookToken);
        ApiServiceProvider.setAccessTokenUser(AppHost.app(), connect.getToken(), false);
        AppDatasManager.setAppDatas(AppHost.app(), connect.getUser(), "user");
        return connect;
    }

    /** The access token of a user of the stub, signed in on the side. */
    protected static String tokenOf(String facebookToken) throws Exception {
        return connect(facebookToken).getToken().getAccessToken();
    }

    /** A call to the stub's API with this token; form is the body of a POST. */
    protected static JsonElement api(String token, String method, String path, String form) throws Exception {
        return JsonParser.parseString(http(method, Backend.server().baseUrl() + path + (path.contains("?") ? "&" : "?") + "access_token=" + token,
                form == null && method.equals("POST") ? "" : form));
    }

    protected static String http(String method, String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    protected <T extends View> T view(int id) {
        T view = host.top().findViewById(id);
        assertNotNull("no view " + id + " on " + host.top(), view);
        return view;
    }

    protected void click(int id) {
        view(id).performClick();
        host.settle();
    }

    /** The texts shown under this view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    protected List<String> screenTexts() {
        return texts(host.top().getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The shown view under root whose text is this, or null. */
    protected static View withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    protected void clickText(String text) {
        View view = withText(host.top().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on " + host.top().getClass().getSimpleName() + ": " + screenTexts(), view);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        if (view.getParent() instanceof AdapterView && !view.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        host.settle();
    }

    /** The first view of this type under root, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pulls this list down, as a finger does: the listener of its SwipeRefreshLayout runs. */
    protected void pullToRefresh(View list) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
        host.settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected Activity top() {
        return host.top();
    }
}
