/*
 * Stand-in for Firebase Performance Monitoring (no registry here serves it): it records nothing and
 * hands the connection back, so the app talks to the real server.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
