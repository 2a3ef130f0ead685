// Stand-in for FirebaseUI Auth's sign-in flow: a small screen that signs a user in.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * Built in code: a name field, an e-mail field and a sign-in button. The button signs in the user
 * whose uid is derived from the e-mail (the same e-mail always gives the same uid), sets
 * RESULT_OK and finishes.
 */
public class SignInScreen extends Activity {
    private EditText nameField;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        nameField = new EditText(this);
        nameField.setHint("Name");
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        layout.addView(nameField);

        emailField = new EditText(this);
        emailField.setHint("E-mail");
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailField);

        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> signIn());
        layout.addView(signIn);

        setContentView(layout);
    }

    private void signIn() {
        String email = emailField.getText().toString().trim();
        if (email.isEmpty()) {
            emailField.setError("Enter an e-mail address");
            return;
        }
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
        String uid = UUID.nameUUIDFromBytes(email.toLowerCase(Locale.ROOT)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        FirebaseAuth.getInstance().signIn(uid, name, email);
        setResult(RESULT_OK);
        finish();
    }
}
