// Stand-in for a Firebase Realtime Database error (not served); the in-memory tree raises none.
package com.google.firebase.database;

public class DatabaseError {
}
