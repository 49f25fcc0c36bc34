package com.example.ppetrov.upfleet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.example.ppetrov.upfleet.stubs.FleetServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * What the tests share: the stand-in fleet server (started once, ConnectionPath pointed at it
 * before the app reads it), a signed-in state, and waiting for the app's background requests.
 */
final class Fleet {
    static final Path SDCARD = Paths.get("target", "sdcard").toAbsolutePath();
    static final String DATA = "stubs/fleet-data.json";
    static FleetServer server;

    /**
     * Starts the stand-in and leaves the app as a fresh install on a new process: no session,
     * nothing signed in, its permissions granted.
     */
    static FleetServer start() throws Exception {
        if (server == null) {
            server = new FleetServer(DATA);
            System.setProperty("upfleet.host", server.url());
        }
        Utills.syncDataSize = null;
        Utills.loggedUserId = -1;
        Utills.inWorkTaskId = -1;
        MainActivity.networkStateChecker = null;
        // as on a device, the public Pictures folder lies in the one external storage
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD);
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        return server;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Stores a session that the stand-in gave, as SettingsActivity does after a login.
     */
    static String signIn() throws Exception {
        String sessionId = server.login("dispatcher", "fleet2024");
        prefs().edit().putBoolean(app().getString(R.string.pref_previously_started), true)
                .putString("session_id", sessionId).commit();
        return sessionId;
    }

    /**
     * Has the stand-in answer each endpoint with the records of its data file again, after a test
     * served others.
     */
    static void restore(String... endpoints) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        for (String endpoint : endpoints) {
            server.serve(endpoint, data.getJSONArray(endpoint));
        }
    }

    /**
     * The forms that the stand-in got at endpoint with field set to value.
     */
    static List<Map<String, String>> received(String endpoint, String field, String value) {
        return server.received(endpoint).stream().filter(form -> value.equals(form.get(field))).collect(Collectors.toList());
    }

    /**
     * Writes a small JPEG photo to file.
     */
    static String jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Plays the camera app: takes the photo that activity asked for, to the path that
     * Utills.dispatchTakePictureIntent chose, and returns RESULT_OK.
     */
    static Uri cameraReturns(Activity activity) throws IOException {
        ShadowActivity.IntentForResult camera;
        do {
            camera = shadowOf(activity).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        jpeg(new File(Utills.pictureImagePath));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Runs the main looper until done holds, for at most 10 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Gives requests that should not come time to come.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 700;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
