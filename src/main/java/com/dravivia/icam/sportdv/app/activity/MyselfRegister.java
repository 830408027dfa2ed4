/*
 * Checks the register form and posts it to the service. onClick finishes on back, or checks the
 * fields in order (non-empty username, valid email, password rule, matching repeat) and shows the
 * first rule that fails as a toast. Only a fully valid form reaches register. register shows a
 * non-cancelable spinner, disables submit and posts the fields, the phone model and the unique id
 * as one JSON string. The callback maps resultCode 200 to success and finish, 10003 to user exists
 * and anything else to failure, and onFinished restores the button and removes the spinner.
 */
package com.dravivia.icam.sportdv.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.common.GlobalApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Register form opened from NewLoginActivity: creates the account on the service (register.php),
 * which login.php then checks; the screen closes back to the login once the account exists.
 */
public class MyselfRegister extends Activity implements View.OnClickListener {
    private EditText usernameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private Button registerButton;
    private ProgressDialog registerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_register);
        usernameInput = findViewById(R.id.register_username);
        emailInput = findViewById(R.id.register_email);
        passwordInput = findViewById(R.id.register_password);
        passwordAgainInput = findViewById(R.id.register_password_again);
        registerButton = findViewById(R.id.register_submit);
        ImageButton backButton = findViewById(R.id.register_back);
        registerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.register_submit:
                // All fields are trimmed, so spaces around the password are dropped both for the
                // rule check and in what is sent; the repeat is trimmed the same way before the
                // comparison.
                String username = usernameInput.getText().toString().trim();
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                GlobalApp app = GlobalApp.getInstance();
                // Only the first failing check is reported; for example, an empty username hides
                // an invalid email until it is filled in.
                if (username.isEmpty()) {
                    Toast.makeText(this, R.string.toast_user_cannot_be_empty, Toast.LENGTH_SHORT).show();
                } else if (!app.isValidEmail(email)) {
                    Toast.makeText(this, R.string.toast_email_invalid, Toast.LENGTH_SHORT).show();
                } else if (!app.isValidPassword(password)) {
                    Toast.makeText(this, R.string.toast_password_rule, Toast.LENGTH_SHORT).show();
                } else if (!password.equals(passwordAgainInput.getText().toString().trim())) {
                    Toast.makeText(this, R.string.toast_password_not_same, Toast.LENGTH_SHORT).show();
                } else {
                    register(username, email, password);
                }
                break;
        }
    }

    private void register(String username, String email, String password) {
        // A new dialog is made for each request; submit stays disabled from here until onFinished,
        // so a second request can't start meanwhile.
        registerDialog = new ProgressDialog(this);
        registerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        registerDialog.setMessage(getString(R.string.dialog_user_registering));
        registerDialog.setCancelable(false);
        registerDialog.show();
        registerButton.setEnabled(false);
        RequestParams params = new RequestParams("http://server.example/" + "register.php");
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", password);
            json.put("email", email);
            json.put("mName", GlobalApp.getInstance().phoneModel);
            json.put("unique", GlobalApp.getInstance().uniqueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole account goes as a single form field named data that holds the JSON text.
        params.addBodyParameter("data", json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // resultCode stays empty when the reply isn't JSON or has no resultCode, and that
                // falls through to the generic failure toast.
                String resultCode = "";
                try {
                    resultCode = new JSONObject(result).getString("resultCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only success closes the screen; on other outcomes the fields are kept so the
                // user can edit them and retry.
                if (resultCode.equals("200")) {
                    Toast.makeText(MyselfRegister.this, R.string.toast_register_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (resultCode.equals("10003")) {
                    Toast.makeText(MyselfRegister.this, R.string.toast_user_exists, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyselfRegister.this, R.string.toast_register_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (throwable instanceof HttpException) {
                    // HTTP errors show only the status code, such as 500, as the toast text.
                    Toast.makeText(MyselfRegister.this, "" + ((HttpException) throwable).getCode(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyselfRegister.this, R.string.toast_unknownReason, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after the success or error branch, so the spinner is removed and submit
                // becomes usable again whatever the outcome.
                registerDialog.dismiss();
                registerButton.setEnabled(true);
            }
        });
    }
}
