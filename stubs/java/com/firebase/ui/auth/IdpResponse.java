// Stand-in for FirebaseUI Auth's sign-in result (not served).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_NEW_USER = "isNewUser";

    private final boolean newUser;

    private IdpResponse(boolean newUser) {
        this.newUser = newUser;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        // Any non-null intent yields a response here; FirebaseUI yields null if the intent holds
        // none.
        return data == null ? null : new IdpResponse(data.getBooleanExtra(EXTRA_NEW_USER, false));
    }

    public boolean isNewUser() {
        return newUser;
    }
}
