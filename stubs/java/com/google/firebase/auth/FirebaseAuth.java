// Stand-in for Firebase Auth, which is not served: the signed-in user of each FirebaseApp, kept
// in memory. The sign-in screen of the FirebaseUI stand-in (com.firebase.ui.auth) signs users in.
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app.getName(), name -> new FirebaseAuth());
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void updateCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
