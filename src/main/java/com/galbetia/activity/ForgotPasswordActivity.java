/*
 * Takes an email, refuses it when it is blank after trimming, and otherwise sends it as a password
 * reset request while a progress dialog is shown. A success shows the server's msg and closes the
 * screen; an error shows the message and leaves the screen open for another try.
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
 * Asks the server to reset the password of an email account (forget_password.php).
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    EditText editEmail;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        editEmail = findViewById(R.id.editEmail);
        // Built once here and reused for every submit; forgotPassword shows it and both callbacks
        // dismiss it.
        dialog = AppConstant.showProgressDialog(this);
        findViewById(R.id.txtSubmit).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.txtSubmit:
                // Trimming first makes an entry of only spaces count as empty, so no request goes
                // out for it.
                if (editEmail.getText().toString().trim().isEmpty())
                    Toast.makeText(this, "Filed can not be empty", Toast.LENGTH_SHORT).show();
                else
                    forgotPassword();
                break;
        }
    }

    private void forgotPassword() {
        dialog.show();
        // The same trimmed text that passed the check in onClick is what gets sent.
        RPC.requestForgotPassword(editEmail.getText().toString().trim(), new APIResponseListener() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                // RPC is given no pojo for this request, so the success object is the reply's
                // JSONObject and this cast holds; optString gives "" when msg is absent.
                Toast.makeText(ForgotPasswordActivity.this, ((JSONObject) object).optString("msg"), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                // Concatenating with "" turns a null message into the text "null" rather than
                // passing null to makeText.
                Toast.makeText(ForgotPasswordActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
