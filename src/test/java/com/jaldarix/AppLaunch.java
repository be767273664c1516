/*
 * Drives a launched app through a fixed run of clock steps, printing every new front activity with
 * the texts it shows and clicking the views named in the tap property in turn, then draws the
 * final front activity into a PNG file. launch() holds the loop and calls print(), which walks the
 * window's view tree through texts(), and ends with save().
 */
package com.jaldarix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The start: launches the app as Android would, lets its clock run, and prints each screen that
 * comes to the front (its activity and the texts shown), then saves the last one as
 * target/last-screen.png. -Dtap=id1,id2 clicks those views, in order, when they show up, as a
 * person would. Run: mvn -q test -Dtest=AppLaunch [-Dsphere.api=... -Dsphere.ws=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // An unset property splits into one empty entry, which the isEmpty check skips, so nothing
        // is tapped; tapped moves past an id only once it was clicked, so an id that never appears
        // holds back all later ones.
        List<String> taps = Arrays.asList(System.getProperty("tap", "").split(","));
        int tapped = 0;
        AppHost host = AppHost.launch();
        Activity shown = null;
        // 24 passes of advance(500), 12000 of clock in all; the identity check prints a screen
        // only when the front activity changes.
        for (int i = 0; i < 24; i++) {
            if (host.top() != shown) {
                shown = host.top();
                print(shown);
            }
            if (tapped < taps.size() && !taps.get(tapped).isEmpty()) {
                // getIdentifier gives 0 for an unknown name, leaving view null, so the same id is
                // simply tried again on the next pass.
                int id = shown.getResources().getIdentifier(taps.get(tapped), "id", shown.getPackageName());
                View view = id == 0 ? null : shown.findViewById(id);
                if (view != null && view.isShown()) {
                    System.out.println("-- tap " + taps.get(tapped));
                    view.performClick();
                    tapped++;
                }
            }
            host.advance(500);
        }
        // The last advance may have brought up a screen the loop never printed.
        if (host.top() != shown) print(host.top());
        save(host.top(), new File("target/last-screen.png"));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Both sizes are kept at least 1, as createBitmap refuses a zero size, e.g. a window not
        // yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- saved " + file.getAbsolutePath());
    }
}
