/*
 * The button puts the typed code, the shared ResultReceiver and the action name into an Intent
 * that names SelberaService. Later the receiver writes the service's "result" text into the one
 * TextView. The Handler is built during construction, so replies run on that thread.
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
 * Sends a voucher code to SelberaService as "submitVoucherCode" and shows the result it reports.
 */
public class Voucher extends ActionBarActivity {
    EditText voucherCode;
    TextView result;

    /**
     * These codes are the only ones that update the view; any other code is dropped.
     */
    public static final int SUCCESS = 200;
    public static final int PROGRESS = 201;
    public static final int FAILED = 404;
    Handler handler = new Handler();

    /**
     * Replies arrive after onCreate has bound result, and each one replaces the previous text.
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
        setContentView(R.layout.activity_voucher);

        voucherCode = (EditText) findViewById(R.id.voucherCode_editText);
        result = (TextView) findViewById(R.id.voucherResult_textView);

        findViewById(R.id.submitVoucher_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SelberaService.class);
                i.putExtra("result", resultReceiver);
                i.putExtra("action", "submitVoucherCode");
                // The code goes out exactly as typed, with no trimming, and an empty field sends
                // an empty string.
                i.putExtra("voucher_code", voucherCode.getText().toString());
                getApplicationContext().startService(i);
            }
        });
    }
}
