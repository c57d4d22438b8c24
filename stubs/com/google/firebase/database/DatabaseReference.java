/*
 * Small replacement for the Firebase Realtime Database (no registry here serves it): the whole
 * database is one JSON document, read from the URL in the system property firebase.database.url.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONTokener;

public class DatabaseReference {
    /**
     * Reads the document off the main thread, then calls onDataChange with its tree on the main
     * thread, or onCancelled when no URL is set or the document can't be read or parsed.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Runnable result;
                try {
                    String url = System.getProperty("firebase.database.url");
                    if (url == null) {
                        throw new IllegalStateException("firebase.database.url is not set");
                    }
                    InputStream in = new URL(url).openStream();
                    String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    in.close();
                    final DataSnapshot snapshot = new DataSnapshot(new JSONTokener(text).nextValue());
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataChange(snapshot);
                        }
                    };
                } catch (final Exception e) {
                    // Firebase keeps waiting for a connection rather than cancelling a failed
                    // read; here any failure cancels.
                    result = new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancelled(new DatabaseError(e.toString()));
                        }
                    };
                }
                main.post(result);
            }
        }.start();
    }
}
