// Stand-in for Firebase Remote Config (not served): values come from the JSON object in the file
// that the JVM setting "firebase.remoteconfig.file" names; fetchAndActivate makes them active.
// Without the file, Firebase's defaults hold: "", false, 0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private JSONObject active = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Ignored: fetchAndActivate rereads the file each call, where Firebase throttles fetches by
     * this interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("firebase.remoteconfig.file");
        if (file == null) {
            return Tasks.forResult(false);
        }
        try {
            JSONObject fetched = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            boolean changed = !fetched.toString().equals(active.toString());
            active = fetched;
            return Tasks.forResult(changed);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public String getString(String key) {
        return active.optString(key, "");
    }

    public boolean getBoolean(String key) {
        // optBoolean reads only true or "true"; Remote Config also treats "1", "yes" and "on" as
        // true.
        return active.optBoolean(key, false);
    }

    public long getLong(String key) {
        return active.optLong(key, 0L);
    }
}
