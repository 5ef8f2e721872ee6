package com.bribenia.zalbefen_fitness;

import static org.junit.Assert.assertTrue;

import com.velvadex.cloud.CloudServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The cloud stand-in for a test, on 127.0.0.1, with Settings pointing the SDK at it.
 */
public class CloudRule extends ExternalResource {

    public CloudServer server;

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so that a later test does not point at a stopped server.
        Settings.mymapfitness_server = "";
    }

    /** Starts a new, empty cloud in place of the one before. */
    public void start() throws IOException {
        server = new CloudServer();
        server.start();
        Settings.mymapfitness_server = server.address();
    }

    /** Waits for the SDK's threads, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before the assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Callbacks that the SDK posts to the main thread run only when the looper is idled.
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
