// Stand-in for Firebase Auth (a sign-in service, not served): anonymous sign-in gives a user with
// a fresh id; signing in with a credential gives a user for that credential.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), null);
        return Tasks.forResult(currentUser.result());
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // A fresh uid on every call, even for one account; Firebase keeps one uid per account.
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), credential);
        return Tasks.forResult(currentUser.result());
    }
}
