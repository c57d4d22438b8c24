/*
 * Small replacement for the Firebase Realtime Database (no registry here serves it): the whole
 * database is one JSON document, read from the URL in the system property firebase.database.url.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
