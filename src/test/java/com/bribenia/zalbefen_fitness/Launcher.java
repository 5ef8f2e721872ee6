package com.bribenia.zalbefen_fitness;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bribenia.zalbefen_fitness.devices.Devices;
import com.velvadex.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would (README: the start command). The app's data is kept in
 * target/app-data between starts. -Dapp.script=file runs one command a line on the screens:
 * click ID-or-TEXT, type ID TEXT, back, wait MILLIS. Each screen's text is printed and its
 * picture written under target/screens. -Dapp.devices=GP-5568,GB-8561 puts stand-in devices of
 * those models near the phone (Devices.addModels). The cloud stand-in runs on 127.0.0.1 for the
 * start; -Dcloud=off leaves it stopped. The app starts on its first use, once its kept data is in place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

    private final File kept = new File("target/app-data");
    private final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        CloudServer cloud = new CloudServer();
        Settings.mymapfitness_server = cloud.address();
        if ("off".equals(System.getProperty("cloud"))) cloud.stop(); else cloud.start();
        // Robolectric's name of the app's data folder, made before the app starts.
        File data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.bribenia.zalbefen_fitness-dataDir").toFile();
        copy(kept, data);
        String models = System.getProperty("app.devices");
        if (models != null) Devices.install().addModels(models);
        host.launch();
        show();
        host.settle(600);
        show();
        String script = System.getProperty("app.script");
        if (script != null) {
            for (String line : Files.readAllLines(new File(script).toPath())) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                run(line.trim().split(" ", 3));
                host.settle();
                show();
            }
        }
        if (!data.equals(RuntimeEnvironment.getApplication().getDataDir())) throw new IllegalStateException("data folder moved");
        copy(data, kept);
        cloud.stop();
    }

    private void run(String[] command) {
        View root = host.top().getWindow().getDecorView();
        switch (command[0]) {
            case "click": {
                View view = find(root, command.length > 2 ? command[1] + " " + command[2] : command[1]);
                View parent = (View) view.getParent();
                while (parent != null && !(parent instanceof AdapterView)) {
                    view = parent;
                    parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
                }
                if (parent != null) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    find(root, command.length > 2 ? command[1] + " " + command[2] : command[1]).performClick();
                }
                break;
            }
            case "type": {
                TextView field = (TextView) find(root, command[1]);
                field.requestFocus();
                field.setText(command.length > 2 ? command[2] : "");
                root.requestFocus();
                break;
            }
            case "back":
                host.back();
                break;
            case "wait":
                host.settle(Long.parseLong(command[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command[0]);
        }
    }

    /** The view with that id name, else the shown view with that text. */
    private View find(View root, String name) {
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view != null) return view;
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) found, name, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown()) return v;
        throw new IllegalArgumentException("no view " + name + " on " + host.top().getClass().getSimpleName());
    }

    private void show() throws Exception {
        Activity top = host.top();
        if (top == null) return;
        System.out.println("=== " + top.getClass().getSimpleName() + " (" + host.screenshot() + ")");
        System.out.print(host.screenText());
    }

    private static void copy(File from, File to) throws Exception {
        if (!from.isDirectory()) return;
        for (File f : from.listFiles()) {
            if (f.isDirectory()) {
                copy(f, new File(to, f.getName()));
            } else {
                to.mkdirs();
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
