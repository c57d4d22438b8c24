/*
 * Small replacement for the Firebase Realtime Database (no registry here serves it): the whole
 * database is one JSON document, read from the URL in the system property firebase.database.url.
 */
package com.google.firebase.database;

/**
 * Unlike Firebase's DatabaseError, this has no getMessage.
 */
public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }
}
