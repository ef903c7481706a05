/*
 * Login screen: it saves the entered customer id and password to the "customer" preferences and
 * starts SelberaService with action "login" and a ResultReceiver. PROGRESS results show the
 * service's message under a spinner, SUCCESS opens Main with from "login" and finishes, and FAILED
 * blanks the stored credentials and shows the message. When a customer id is already stored, it
 * goes straight to Main.
 */
package com.selbera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends ActionBarActivity {

    private TextView keteranganText;
    private ProgressBar progressBar;
    private String from = "";
    private final String LOG_TAG = this.getClass().getSimpleName();

    Handler handler = new Handler();

    public static final int SUCCESS = 200;
    public static final int PROGRESS = 201;
    public static final int FAILED = 404;

    /**
     * Bound to a main-thread handler so the callbacks can update views; the message text arrives
     * in resultData under "result".
     */
    final ResultReceiver resultReceiver = new ResultReceiver(handler){
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            SharedPreferences prfs = getApplicationContext().getSharedPreferences("customer", Context.MODE_PRIVATE);

            // Finishing here removes the login screen from the back stack once Main is started.
            if (resultCode == SUCCESS){
                Intent intent = new Intent( getApplicationContext(), Main.class );
                intent.putExtra("from", "login");
                startActivity(intent);
                finish();
            }
            else if (resultCode == PROGRESS){
                progressBar.setVisibility(View.VISIBLE);
                keteranganText.setVisibility(View.VISIBLE);
                keteranganText.setText(resultData.getString("result"));
            }
            else if (resultCode == FAILED){
                // The click handler stores the credentials before the request is sent, so clearing
                // them on failure keeps Main's empty-id check sending the user back to login.
                prfs.edit().putString("customer_id", "").putString("password", "").apply();
                progressBar.setVisibility(View.INVISIBLE);
                keteranganText.setVisibility(View.VISIBLE);
                keteranganText.setText(resultData.getString("result"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        progressBar = (ProgressBar) findViewById(R.id.request_progressBar);
        keteranganText = (TextView) findViewById(R.id.keterangan_textView);

        Button login = (Button) findViewById(R.id.login_button);

        final EditText customerId = (EditText) findViewById(R.id.customer_id);
        final EditText password = (EditText) findViewById(R.id.password);

        SharedPreferences preferences = getSharedPreferences("customer", Context.MODE_PRIVATE);
        String customer_id = preferences.getString("customer_id", "");

        progressBar.setVisibility(View.GONE);
        keteranganText.setVisibility(View.GONE);

        // An already signed-in user skips the form, and finish() keeps back from returning here,
        // though the rest of onCreate still runs first.
        if ( !customer_id.equals("") ){
            startActivity(new Intent(getApplicationContext(), Main.class));
            finish();
        }

        if ( getIntent().hasExtra("from") )
            from = getIntent().getStringExtra("from");

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields are saved as typed, before the empty check; only when both are
                // non-empty is the request started.
                SharedPreferences preferences = getSharedPreferences("customer", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("customer_id", customerId.getText().toString());
                editor.putString("password", password.getText().toString());
                editor.apply();

                if (customerId.getText().toString().equals("") || password.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Please complete the form!", Toast.LENGTH_LONG).show();
                }
                else {
                    final Intent intentService = new Intent(MainActivity.this.getApplicationContext(), SelberaService.class);
                    intentService.putExtra("result", resultReceiver);
                    intentService.putExtra("action", "login");
                    intentService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Log.d(LOG_TAG, "send request..");
                    startService(intentService);
                }
            }

        });
    }
}
