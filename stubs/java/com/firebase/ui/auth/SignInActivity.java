// Stand-in for FirebaseUI Auth's sign-in screen (not served): an email field and one button per
// provider. A button signs the user of that email in through the Firebase Auth stand-in and
// returns RESULT_OK; the first sign-in of an email creates the user and marks it new.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInActivity extends Activity {
    static final String EXTRA_APP_NAME = "appName";
    static final String EXTRA_PROVIDERS = "providers";

    private static final Map<String, String> usersByEmail = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText email = new EditText(this);
        email.setHint("email");
        layout.addView(email);
        for (String provider : getIntent().getStringArrayExtra(EXTRA_PROVIDERS)) {
            Button button = new Button(this);
            button.setText("Sign in with " + provider);
            button.setOnClickListener(v -> signIn(email.getText().toString()));
            layout.addView(button);
        }
        setContentView(layout);
    }

    private void signIn(String email) {
        boolean newUser = !usersByEmail.containsKey(email);
        if (newUser)
            usersByEmail.put(email, UUID.randomUUID().toString());
        FirebaseApp app = FirebaseApp.getInstance(getIntent().getStringExtra(EXTRA_APP_NAME));
        FirebaseAuth.getInstance(app).updateCurrentUser(new FirebaseUser(usersByEmail.get(email)));
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_NEW_USER, newUser));
        finish();
    }
}
