package com.bribenia.zalbefen_fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bribenia.zalbefen_fitness.devices.Devices;
import com.velvadex.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would (README: the start command). The app's data is kept in
 * target/app-data between starts. -Dapp.script=file runs one command a line on the screens:
 * click ID-or-TEXT (or ROW-TEXT/ID in a list), type ID TEXT, back, wait MILLIS, pick FILE. A
 * shown dialog is looked in first; a date or time picker is typed as YYYY-MM-DD or HH:MM; pick
 * answers the gallery with a picture. Each screen's text (and a toast shown) is printed and its
 * picture written under target/screens. -Dapp.devices=GP-5568,GB-8561 puts stand-in devices of
 * those models near the phone (Devices.addModels). The cloud stand-in runs on 127.0.0.1 for the
 * start; -Dcloud=off stops it, so that its port refuses. -Dapp.gps=FILE replays that GPS track in
 * a recording. The app starts on its first use, once its kept data is in place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

    private final File kept = new File("target/app-data");
    private final AppHost host = new AppHost();
    private Toast shownToast;

    @Test
    public void start() throws Exception {
        CloudServer cloud = new CloudServer();
        Settings.mymapfitness_server = cloud.address();
        // Started before it stops, so that its port is closed and refuses.
        cloud.start();
        if ("off".equals(System.getProperty("cloud"))) cloud.stop();
        String gps = System.getProperty("app.gps");
        if (gps != null) Settings.mymapfitness_gps_track = new File(gps).toURI().toString();
        // Robolectric's name of the app's data folder, made before the app starts.
        File data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.bribenia.zalbefen_fitness-dataDir").toFile();
        // The app is created on first use, so its kept data must be in place before anything
        // touches it.
        copy(kept, data);
        // The phone's Bluetooth is always there (the app binds its services); devices only if given.
        Devices devices = Devices.install();
        String models = System.getProperty("app.devices");
        if (models != null) devices.addModels(models);
        host.launch();
        show();
        host.settle(600);
        show();
        String script = System.getProperty("app.script");
        if (script != null) {
            for (String line : Files.readAllLines(new File(script).toPath())) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                // Split into at most three parts, so the text of "type" keeps its spaces; "click"
                // joins the two words back.
                run(line.trim().split(" ", 3));
                host.settle();
                show();
            }
        }
        // If Robolectric's folder differs from the one filled above, the copy back would save the
        // wrong data.
        if (!data.equals(RuntimeEnvironment.getApplication().getDataDir())) throw new IllegalStateException("data folder moved");
        // The copy only adds and overwrites, so files the app deleted stay in the kept folder.
        copy(data, kept);
        cloud.stop();
    }

    private void run(String[] command) throws InterruptedException {
        View root = (host.dialog() != null ? host.dialog().getWindow() : host.top().getWindow()).getDecorView();
        switch (command[0]) {
            case "click":
            case "hold": {
                String name = command.length > 2 ? command[1] + " " + command[2] : command[1];
                if (name.contains("/")) {
                    // ROW-TEXT/ID: the view of that id in the list row that shows that text.
                    View row = find(root, name.substring(0, name.indexOf('/')));
                    while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
                    find(row, name.substring(name.indexOf('/') + 1)).performClick();
                    break;
                }
                // Climbs to the list row, so that a list item is clicked through its AdapterView
                // as a tap on the row would be.
                View found = find(root, name), view = found;
                View parent = (View) view.getParent();
                while (parent != null && !(parent instanceof AdapterView)) {
                    view = parent;
                    parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
                }
                boolean hold = command[0].equals("hold");
                if (parent != null) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(view);
                    long id = list.getItemIdAtPosition(position);
                    if (hold) list.getOnItemLongClickListener().onItemLongClick(list, view, position, id);
                    else list.performItemClick(view, position, id);
                } else if (hold) {
                    found.performLongClick();
                } else {
                    // A tap reaches the innermost view that takes it, such as a tab holding the text.
                    View target = found;
                    while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                    target.performClick();
                }
                break;
            }
            case "menu":
                shadowOf(host.top()).clickMenuItem(
                        root.getResources().getIdentifier(command[1], "id", root.getContext().getPackageName()));
                break;
            case "type": {
                View view = find(root, command[1]);
                String text = command.length > 2 ? command[2] : "";
                if (view instanceof DatePicker) {
                    // DatePicker months start at 0, hence the - 1.
                    String[] date = text.split("-");
                    ((DatePicker) view).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
                            Integer.parseInt(date[2]));
                } else if (view instanceof TimePicker) {
                    String[] time = text.split(":");
                    ((TimePicker) view).setHour(Integer.parseInt(time[0]));
                    ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
                } else {
                    // Focus enters and then leaves the field, so listeners that act on losing
                    // focus run as after real typing.
                    view.requestFocus();
                    ((TextView) view).setText(text);
                    root.requestFocus();
                }
                break;
            }
            case "pick":
                host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(command[1]))));
                break;
            case "back":
                host.back();
                break;
            case "wait":
                // The time passes for the app's looper and, in real time, for its threads' timers.
                for (long waited = 0; waited < Long.parseLong(command[1]); waited += 100) {
                    host.settle(100);
                    Thread.sleep(100);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command[0]);
        }
    }

    /** The view with that id name (the app's, else Android's), else the shown view with that text or class. */
    private View find(View root, String name) {
        // The app's package comes first, so its id wins over Android's id of the same name.
        for (String pkg : new String[] {root.getContext().getPackageName(), "android"}) {
            int id = root.getResources().getIdentifier(name, "id", pkg);
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null) return view;
        }
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) found, name, View.FIND_VIEWS_WITH_TEXT);
        // Text matches any view whose text contains the name, ignoring case. The first shown one
        // in tree order wins.
        for (View v : found) if (v.isShown()) return v;
        View view = ofClass(root, name);
        if (view != null) return view;
        throw new IllegalArgumentException("no view " + name + " on " + host.top().getClass().getSimpleName());
    }

    private static View ofClass(View view, String name) {
        if (view.isShown() && view.getClass().getSimpleName().equals(name)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = ofClass(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        return null;
    }

    private void show() throws Exception {
        Toast toast = ShadowToast.getLatestToast();
        // A toast is printed once, not again on each later screen while it stays the latest.
        if (toast != null && toast != shownToast) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        shownToast = toast;
        Activity top = host.top();
        if (top == null) return;
        System.out.println("=== " + top.getClass().getSimpleName() + " (" + host.screenshot() + ")");
        System.out.print(host.screenText());
    }

    private static void copy(File from, File to) throws Exception {
        // A missing source copies nothing, as on the first start.
        if (!from.isDirectory()) return;
        for (File f : from.listFiles()) {
            if (f.isDirectory()) {
                copy(f, new File(to, f.getName()));
            } else {
                // Folders are made only when a file goes into them.
                to.mkdirs();
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
