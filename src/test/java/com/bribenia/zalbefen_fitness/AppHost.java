package com.bribenia.zalbefen_fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, as Android's activity manager does it:
 * starts the launcher activity, starts each activity that the app starts, finishes, returns results
 * and resumes the activity below; creates each service that the app starts and destroys each that
 * it stops. Used by the Launcher and by the tests.
 */
public class AppHost {

    /** Running activities, the visible one first, each with the request code it was started for. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Kept in step with stack: every push and pop on one is matched on the other. -1 means no
     * result is wanted.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    /** A request to an app outside this one (a gallery, a camera), waiting for answer(). */
    private IntentForResult outside;
    private int shots;

    /** Starts the app from its MAIN/LAUNCHER intent and lets it settle. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        open(main, -1);
        return top();
    }

    /** Starts one of the app's activities directly, as a screen that nothing in the app opens yet. */
    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the activity of the intent, as another app would, and lets it settle. */
    public Activity start(Intent intent) {
        open(intent, -1);
        return settle();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper for the given time, then follows what the app started or finished. */
    public Activity settle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        return settle();
    }

    public Activity settle() {
        // Repeats until a pass changes nothing, since each activity or service opened or closed
        // can start or finish more.
        boolean changed = true;
        while (changed) {
            ShadowLooper.idleMainLooper();
            changed = followServices();
            Activity top = top();
            IntentForResult next = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            // No component means another app's intent. It is only kept for answer(), and a later
            // one replaces it.
            if (next != null && next.intent.getComponent() == null) {
                outside = next;
            } else if (next != null) {
                // Plain startActivity calls come through here too, with request code -1.
                open(next.intent, next.requestCode);
                changed = true;
            } else if (top != null && top.isFinishing()) {
                close();
                changed = true;
            }
        }
        return top();
    }

    /** Starts and stops the services the app asked for; @return whether there were any */
    @SuppressWarnings("unchecked")
    public boolean followServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean changed = false;
        // Drains the queue of started services. A service already running gets only another
        // startCommand, and every start gets start id 1.
        for (Intent started; (started = app.getNextStartedService()) != null; changed = true) {
            ServiceController<? extends Service> service = services.get(started.getComponent());
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(
                            started.getComponent().getClassName()), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(started.getComponent(), service);
            }
            service.startCommand(0, 1);
        }
        for (Intent stopped; (stopped = app.getNextStoppedService()) != null; changed = true) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent());
            // A stop for a service that is not running is ignored.
            if (service != null) service.destroy();
        }
        return changed;
    }

    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        // The nearest instance to the top is reused. Those above it are destroyed without
        // delivering results.
        if (singleTask(intent) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls) {
                    while (stack.peek() != c) {
                        stack.pop().pause().stop().destroy();
                        requestCodes.pop();
                    }
                    c.newIntent(intent).restart().resume();
                    return;
                }
            }
        }
        // The whole task is destroyed, again without results.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
                requestCodes.pop();
            }
        }
        // As on a phone: the old top pauses, the new one is created and resumed, then the old one
        // stops.
        if (!stack.isEmpty() && !top().isFinishing()) stack.peek().pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null && !below.get().isFinishing()) below.stop();
        // The first activity of the task that is not finishing is its root, as on a phone.
        shadowOf(controller.get()).setIsTaskRoot(stack.stream().allMatch(c -> c.get().isFinishing()));
        stack.push(controller);
        requestCodes.push(requestCode);
    }

    private void close() {
        ActivityController<? extends Activity> done = stack.pop();
        int requestCode = requestCodes.pop();
        done.pause().stop().destroy();
        Activity below = top();
        if (below == null) return;
        // A result is delivered only for a request code of 0 or more, and before the activity
        // below resumes.
        if (requestCode >= 0) {
            shadowOf(below).callOnActivityResult(requestCode, shadowOf(done.get()).getResultCode(),
                    shadowOf(done.get()).getResultIntent());
        }
        if (!below.isFinishing()) stack.peek().restart().resume();
    }

    /** Turns the phone: the visible activity is recreated from the state it saved. */
    public Activity rotate() {
        stack.peek().recreate();
        return settle();
    }

    /** Presses Back on the visible activity. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns false when the package manager does not know the component.
     */
    private static boolean singleTask(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (Exception e) {
            return false;
        }
    }

    /** Answers the waiting outside request as that app would, with its result. */
    public Activity answer(int resultCode, Intent data) {
        // Must follow a request caught by settle(); outside is null otherwise.
        shadowOf(top()).callOnActivityResult(outside.requestCode, resultCode, data);
        outside = null;
        return settle();
    }

    /** The dialog shown over the visible activity, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of every shown TextView (buttons included) on the visible screen and its dialog, one per line. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        collect(top().getWindow().getDecorView(), text);
        if (dialog() != null) collect(dialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden view is skipped along with all its children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), text);
        }
    }

    /** Draws the visible screen into a PNG file under target/screens and returns the file. */
    public File screenshot() throws Exception {
        View root = top().getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter keeps the files sorted in the order the screens were shown.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, top().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
