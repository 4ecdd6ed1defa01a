/*
 * Stand-in for the Firebase Realtime Database client, which is not served here. The database tree
 * is a JSON document read from the URL in the system property firebase.database.url.
 */
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        // Each call makes a new object, unlike Firebase, which shares one instance.
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }
}
