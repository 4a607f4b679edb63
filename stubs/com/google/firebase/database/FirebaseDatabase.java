/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database is
 * not served here). It reads the database through its REST form, <database url>/<path>.json,
 * with the database URL from the Firebase settings (res/values/settings.xml).
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

public final class FirebaseDatabase {
    private final String databaseUrl;

    private FirebaseDatabase(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(FirebaseApp.getInstance().getOptions().getDatabaseUrl());
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(databaseUrl, "");
    }
}
