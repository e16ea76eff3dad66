// Stand-in for FirebaseUI Auth (not served): sign-in intents for SignInActivity, the stand-in's
// sign-in screen, and sign-out through the Firebase Auth stand-in.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {
    private final FirebaseApp app;

    private AuthUI(FirebaseApp app) {
        this.app = app;
    }

    public static AuthUI getInstance(FirebaseApp app) {
        return new AuthUI(app);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Only Firebase Auth is signed out in this stub; FirebaseUI also signs the user out of the
     * identity providers.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance(app).signOut();
        return Tasks.forResult(null);
    }

    public static class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() { return new IdpConfig("password"); }
        }

        public static class FacebookBuilder {
            public IdpConfig build() { return new IdpConfig("facebook.com"); }
        }

        public static class GoogleBuilder {
            public IdpConfig build() { return new IdpConfig("google.com"); }
        }
    }

    public class SignInIntentBuilder {
        private String[] providers = new String[0];

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers = configs.stream().map(config -> config.providerId).toArray(String[]::new);
            return this;
        }

        /**
         * Ignored here; FirebaseUI uses it to turn Smart Lock on or off.
         */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            return new Intent(app.getApplicationContext(), SignInActivity.class)
                    .putExtra(SignInActivity.EXTRA_APP_NAME, app.getName())
                    .putExtra(SignInActivity.EXTRA_PROVIDERS, providers);
        }
    }
}
