// Stand-in for Firebase Performance's URLConnection wrapper (not served): the connection runs
// unmeasured.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
