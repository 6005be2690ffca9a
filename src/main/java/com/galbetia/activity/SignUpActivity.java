/*
 * Collects first name, last name, email and password, refuses to send if any of them is blank
 * after trimming, and otherwise submits them as a sign-up request while a progress dialog is
 * shown. On success it shows the server's msg and finishes, returning to the screen that opened
 * it. On error it shows the message and keeps the form filled for another attempt.
 */
package com.galbetia.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galbetia.R;
import com.galbetia.api.APIResponseListener;
import com.galbetia.api.RPC;
import com.galbetia.constant.AppConstant;

import org.json.JSONObject;

/**
 * Creates an email account (signup.php), then goes back to the login screen.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    EditText editFirstName, editLastName, editEmail, editPassword;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        editFirstName = findViewById(R.id.editFirstName);
        editLastName = findViewById(R.id.editLastName);
        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);
        dialog = AppConstant.showProgressDialog(this);
        findViewById(R.id.txtSignUp).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.txtSignUp:
                // The || chain stops at the first blank field; for example, a blank last name
                // shows the toast without email or password being read.
                if (isEmpty(editFirstName) || isEmpty(editLastName) || isEmpty(editEmail) || isEmpty(editPassword))
                    Toast.makeText(this, "Filed can not be empty", Toast.LENGTH_SHORT).show();
                else
                    signUp();
                break;
        }
    }

    /**
     * Static because it uses only the given field; a value made only of whitespace counts as
     * empty.
     */
    private static boolean isEmpty(EditText editText) {
        return editText.getText().toString().trim().isEmpty();
    }

    private void signUp() {
        dialog.show();
        // Arguments follow requestSignUp's order: first name, last name, email, password. The
        // password is trimmed too, so leading or trailing spaces never reach the server.
        RPC.requestSignUp(editFirstName.getText().toString().trim(), editLastName.getText().toString().trim(),
                editEmail.getText().toString().trim(), editPassword.getText().toString().trim(), new APIResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        dialog.dismiss();
                        // No pojo is passed for sign-up, so the success object is the reply's
                        // JSONObject and this cast holds.
                        Toast.makeText(SignUpActivity.this, ((JSONObject) object).optString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        dialog.dismiss();
                        Toast.makeText(SignUpActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
