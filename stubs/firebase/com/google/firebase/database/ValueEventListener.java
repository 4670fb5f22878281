// In-memory stand-in for the Firebase Realtime Database client (not served by any registry here); only the members the app calls.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
