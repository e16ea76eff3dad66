package com.quanevo.bfg.placeholder;

import com.quanevo.analytics.FirebaseWrapper;

/**
 * Calls from the UI into the services the game uses.
 */
public class JProxy {
    public static void FetchFirebaseConfig() {
        FirebaseWrapper.fetchAndActivate();
    }
}
