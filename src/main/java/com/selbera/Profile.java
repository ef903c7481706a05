/*
 * Turns each of two forms into an Intent for SelberaService. A button click first calls request(),
 * which adds the shared ResultReceiver and the action name, then copies that form's fields in as
 * string extras and starts the service through the application context. The service reports back
 * later through the receiver. The receiver's Handler is built with the activity, so its callback
 * runs on that thread and may update the result TextView. onCreate must have bound the views
 * before any reply arrives.
 */
package com.selbera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Sends the profile form to SelberaService as "editProfile" and the password form as
 * "resetPassword", and shows each result the service reports.
 */
public class Profile extends ActionBarActivity {
    /**
     * Bound in onCreate and null before it; the receiver and both click handlers depend on that
     * order.
     */
    EditText fullname, gender, email, phone, address, oldPassword, newPassword, confirmNewPassword;
    TextView result;

    /**
     * Only these three codes change the screen, and onReceiveResult ignores any other code.
     */
    public static final int SUCCESS = 200;
    public static final int PROGRESS = 201;
    public static final int FAILED = 404;
    Handler handler = new Handler();

    /**
     * Both forms share this one receiver, so whichever reply comes last overwrites the single
     * result TextView with the bundle's "result" string.
     */
    final ResultReceiver resultReceiver = new ResultReceiver(handler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == SUCCESS || resultCode == PROGRESS || resultCode == FAILED) {
                result.setText(resultData.getString("result"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        fullname = (EditText) findViewById(R.id.fullname_editText);
        gender = (EditText) findViewById(R.id.gender_editText);
        email = (EditText) findViewById(R.id.email_editText);
        phone = (EditText) findViewById(R.id.phone_editText);
        address = (EditText) findViewById(R.id.address_editText);
        oldPassword = (EditText) findViewById(R.id.oldPassword_editText);
        newPassword = (EditText) findViewById(R.id.newPassword_editText);
        confirmNewPassword = (EditText) findViewById(R.id.confirmNewPassword_editText);
        result = (TextView) findViewById(R.id.profileResult_textView);

        findViewById(R.id.editProfile_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty EditText is sent as an empty string, never left out, so the service
                // always finds all five profile keys.
                Intent i = request("editProfile");
                i.putExtra("fullname", fullname.getText().toString());
                i.putExtra("gender", gender.getText().toString());
                i.putExtra("email", email.getText().toString());
                i.putExtra("phone", phone.getText().toString());
                i.putExtra("address", address.getText().toString());
                // Returns at once; the outcome reaches the screen only later, through
                // resultReceiver.
                getApplicationContext().startService(i);
            }
        });

        findViewById(R.id.resetPassword_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = request("resetPassword");
                i.putExtra("old_password", oldPassword.getText().toString());
                i.putExtra("new_password", newPassword.getText().toString());
                i.putExtra("confirm_new_password", confirmNewPassword.getText().toString());
                getApplicationContext().startService(i);
            }
        });
    }

    /**
     * Names the service class directly and puts the receiver under "result" and the operation
     * under "action", which both buttons need.
     */
    private Intent request(String action) {
        Intent i = new Intent(getApplicationContext(), SelberaService.class);
        i.putExtra("result", resultReceiver);
        i.putExtra("action", action);
        return i;
    }
}
