// Stand-in for the Firebase Realtime Database (not served): one in-memory tree per process.
// References address its nodes, setValue stores plain values (objects as maps of their fields)
// and single-value listeners read back snapshots of what was set.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    final Map<String, Object> root = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
