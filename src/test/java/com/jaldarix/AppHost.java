/*
 * Keeps ActivityControllers as one task stack, bottom first. step() runs the main looper and
 * collects the intents the app started: those for this app go through start(), the others into
 * external. It then removes finishing or destroyed activities, resumes the new top and delivers
 * results through resultTargets. settle, waitUntil, advance, back and answer all drive step().
 * reportTasks copies the stack into the shadow ActivityManager after each change, so code that
 * reads the running tasks sees it.
 */
package com.jaldarix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: one task of activities, as Android runs it. Started activities
 * of the app are created on top (NEW_TASK, CLEAR_TOP and CLEAR_TASK as Android reads them),
 * finished ones are taken off and their results delivered, the running task is reported to
 * ActivityManager, and the main looper runs. Intents for other apps are kept in external.
 */
public class AppHost {

    /**
     * Index 0 is the task's base activity, the last entry its top.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();
    /**
     * Launched activity to {caller, request intent}, read when that activity is removed to deliver
     * its result.
     */
    private final Map<Activity, Object[]> resultTargets = new IdentityHashMap<>();
    /**
     * Keyed by the very Intent object, because answer() is given back an instance taken from
     * external.
     */
    private final Map<Intent, Activity> externalCallers = new IdentityHashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as the home screen does. */
    public static AppHost launch() {
        // setPackage limits the query to this app's own manifest.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        // The first entry the package manager returns is taken.
        main.setComponent(new ComponentName(app().getPackageName(), found.get(0).activityInfo.name));
        AppHost host = new AppHost();
        // NEW_TASK as the launcher sends it; start() itself acts only on CLEAR_TASK and CLEAR_TOP.
        host.start(main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, 0);
        host.settle();
        return host;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        return type.isInstance(top()) ? (T) top() : null;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> type;
        try {
            // Loaded by the component's class name; step() passes only intents whose component is
            // set and in this package.
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName(), true, AppHost.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // CLEAR_TASK wins when both flags are set and empties the whole stack.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) remove(stack.size() - 1);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The scan starts at the bottom, so the lowest activity of that class and all above it
            // go: starting A with CLEAR_TOP on [Main, A, B] leaves [Main] before the new A is
            // pushed.
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i) remove(stack.size() - 1);
                    break;
                }
            }
        }
        Activity previous = top();
        // The old top is paused before the new activity is set up and stopped only after.
        if (previous != null && !previous.isFinishing()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        // A request code of -1 marks a plain start, which gets no result.
        if (caller != null && requestCode >= 0) resultTargets.put(controller.get(), new Object[]{caller, intent});
        // Reported before setup, so the new activity already appears as top in its own onCreate.
        reportTasks();
        controller.setup();
        if (previous != null && !previous.isFinishing()) {
            for (ActivityController<? extends Activity> c : stack) if (c.get() == previous) c.stop();
        }
    }

    private void remove(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        Activity activity = controller.get();
        // The lifecycle is only driven down when the activity is not destroyed yet, so no activity
        // is destroyed twice.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        Object[] target = resultTargets.remove(activity);
        ShadowActivity shadow = shadowOf(activity);
        // The result goes only to a caller that still lives, with the code and data the finished
        // activity set.
        if (target != null && !((Activity) target[0]).isDestroyed()) {
            shadowOf((Activity) target[0]).receiveResult((Intent) target[1], shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    private void reportTasks() {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf(am).setTasks(tasks);
    }

    /** Runs what is due on the main looper, then the activity starts and finishes that it made. */
    private boolean step() {
        // Due work on the looper already counts as a change.
        boolean changed = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> forResult = new ArrayList<>();
        ShadowActivity.IntentForResult r;
        while (top() != null && (r = shadowOf(top()).getNextStartedActivityForResult()) != null) forResult.add(r);
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            changed = true;
            // The caller is the current top, which start() changes: if one step finds two intents,
            // the second's caller is the activity the first one created.
            Activity caller = top();
            int requestCode = -1;
            for (Object o : forResult) {
                if (((ShadowActivity.IntentForResult) o).intent == intent) requestCode = ((ShadowActivity.IntentForResult) o).requestCode;
            }
            // Intents with no component, such as the camera capture, or for another package are
            // only recorded.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                external.add(intent);
                if (requestCode >= 0) externalCallers.put(intent, caller);
            } else {
                start(intent, caller, requestCode);
            }
        }
        // Walks from the top down, so removals do not shift the indices still to be checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing() || stack.get(i).get().isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                remove(i);
                changed = true;
                // Only a removed top brings the activity below it back to resumed and visible.
                if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).start().resume().visible();
            }
        }
        if (changed) reportTasks();
        return changed;
    }

    /** Steps until nothing has happened for a while: answers from the servers arrive meanwhile. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        // Returns after 400 ms in which no step changed anything; each change restarts that
        // window, so answers posted meanwhile are handled.
        while (System.currentTimeMillis() - quietSince < 400) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            } else {
                sleep(10);
            }
        }
    }

    /** Steps until the condition holds, or fails after the timeout. */
    public void waitUntil(String what, BooleanSupplier condition) {
        // Fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + "; top is " + top());
            if (!step()) sleep(10);
        }
        // One more step, so work started by the same change is handled before returning.
        step();
    }

    public <T extends Activity> T waitFor(Class<T> type) {
        waitUntil(type.getSimpleName() + " on top", () -> type.isInstance(top()));
        return top(type);
    }

    /** Lets the app's clock run for this long. */
    public void advance(long millis) {
        // idleFor moves the looper's clock ahead and runs the messages that fall due; settle then
        // handles what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** The Back key on the top activity. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Answers an intent that went to another app and was started for a result. */
    public void answer(Intent request, int resultCode, Intent data) {
        // Removed, so each request is answered once.
        Activity caller = externalCallers.remove(request);
        shadowOf(caller).receiveResult(request, resultCode, data);
        settle();
    }

    public Intent lastExternal() {
        return external.isEmpty() ? null : external.get(external.size() - 1);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
        }
    }
}
