/*
 * Lets a test change Firebase Remote Config values through a JSON file. before() loads the file
 * named by the firebase.remoteconfig.file system property into a JSONObject and creates a temp
 * file. Each set() merges into that object, rewrites the temp file, points the property at it and
 * calls fetchAndActivate. after() points the property back, fetches again and deletes the temp
 * file. set() needs before() to have run.
 */
package com.garlenix.tumblrfavs;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves a test's remote-config values: the test file of surefire plus the values set here, active
 * at once and at every later fetch. The remote config is a singleton kept across tests, so the
 * test file is put back and activated again afterwards.
 */
public class RemoteConfigRule extends ExternalResource {
    private static final String PROPERTY = "firebase.remoteconfig.file";
    private String original;
    private Path file;
    private JSONObject values;

    @Override
    protected void before() throws IOException, JSONException {
        // Kept so after() can restore it. If the property is unset this is null, and Paths.get
        // then throws before any test runs.
        original = System.getProperty(PROPERTY);
        values = new JSONObject(new String(Files.readAllBytes(Paths.get(original)), StandardCharsets.UTF_8));
        file = Files.createTempFile("remote-config", ".json");
    }

    public RemoteConfigRule set(String key, Object value) {
        try {
            values.put(key, value);
            // The whole accumulated object is written each time, so several set calls in one test
            // add up instead of replacing each other.
            Files.write(file, values.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(PROPERTY, file.toString());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        return this;
    }

    @Override
    protected void after() {
        System.setProperty(PROPERTY, original);
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        try {
            Files.deleteIfExists(file);
        } catch (IOException ignored) {
        }
    }
}
