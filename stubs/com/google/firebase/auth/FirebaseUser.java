// Stand-in for a Firebase Auth user (not served): anonymous until a credential is linked.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private AuthCredential credential;

    FirebaseUser(String uid, AuthCredential credential) {
        this.uid = uid;
        this.credential = credential;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        // Always null, even once linked; Firebase gives the linked account's email.
        return null;
    }

    public boolean isAnonymous() {
        return credential == null;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        this.credential = credential;
        return Tasks.forResult(result());
    }

    AuthResult result() {
        return () -> this;
    }
}
