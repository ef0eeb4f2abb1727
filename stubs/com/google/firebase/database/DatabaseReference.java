// Stand-in for a Firebase Realtime Database reference (not served): a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Stores the value as plain data: objects become maps of their fields, null removes the node. */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        // Gson turns every number into a Double and ignores @Exclude; Firebase stores whole
        // numbers as Long and skips excluded members.
        Object plain = value == null ? null : new Gson().fromJson(new Gson().toJsonTree(value), Object.class);
        synchronized (database) {
            Map<String, Object> node = database.root;
            String[] keys = path.substring(1).split("/");
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new HashMap<String, Object>();
                    node.put(keys[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (plain == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], plain);
            }
        }
        return Tasks.forResult(null);
    }
}
