/*
 * Turns a year and month choice into a history request and renders the reply. Submit rejects a
 * spinner left on its prompt at position 0, shows the progress bar and starts SelberaService with
 * the "getHistory" action, the chosen year text, the month position and resultReceiver. The
 * receiver's SUCCESS callback calls displayHistory, which reads the "history" string from the
 * "data" preferences, so the reply must already be stored there when SUCCESS arrives. After a good
 * parse the selection layout is hidden and the history layout shown; back swaps them again without
 * clearing the lists.
 */
package com.selbera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a year and month, asks SelberaService for that period's history, then shows
 * the top-up list, the speed-change list and the first subscription from the stored reply.
 */
public class History extends ActionBarActivity{
    private final String LOG_TAG = getClass().getSimpleName();
    TextView description, type, abonemen, back;
    ListView topupHistory, speedHistory;
    /**
     * Raw lists of Topup and Speed rows, replaced with new lists on every successful
     * displayHistory call so repeated requests do not pile up rows.
     */
    ArrayList speedArrayList, topupArrayList;
    Spinner yearSpinner, monthSpinner;
    Button submit;
    ProgressBar requestProgressBar;
    LinearLayout selectHistoryLayout, historyLayout;

    /**
     * Result codes shared with the service through the ResultReceiver; this activity acts only on
     * SUCCESS.
     */
    public static final int SUCCESS = 200;
    public static final int PROGRESS = 201;
    public static final int FAILED = 404;
    /**
     * Created while the activity is built on the main thread, so it posts to the main looper and
     * resultReceiver's callbacks may touch views directly.
     */
    Handler handler = new Handler();

    /**
     * Travels inside the service intent under the "result" key; the service reports back through
     * it.
     */
    final ResultReceiver resultReceiver = new ResultReceiver(handler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // PROGRESS and FAILED are ignored here, so the progress bar and selection form stay as
            // they are for those codes.
            if (resultCode == SUCCESS) {
                boolean success = false;
                try {
                    // False for an empty stored value or the exact 401 reply text; a malformed or
                    // incomplete reply throws JSONException instead, which is caught below.
                    success = displayHistory();
                    if (success) {
                        requestProgressBar.setVisibility(View.GONE);
                        selectHistoryLayout.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.VISIBLE);
                    } else {
                        // On this path and the exception path the progress bar stays visible and
                        // the selection form stays shown.
                        Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        topupHistory = (ListView) findViewById(R.id.topup_listView);
        speedHistory = (ListView) findViewById(R.id.speed_listView);
        description = (TextView) findViewById(R.id.description_textView);
        type = (TextView) findViewById(R.id.type_textView);
        abonemen = (TextView) findViewById(R.id.abonemen_textView);
        yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        monthSpinner = (Spinner) findViewById(R.id.month_spinner);
        submit = (Button) findViewById(R.id.submit_button);
        requestProgressBar = (ProgressBar) findViewById(R.id.history_progressBar);
        selectHistoryLayout = (LinearLayout) findViewById(R.id.selectHistory_layout);
        historyLayout = (LinearLayout) findViewById(R.id.history_layout);
        back = (TextView) findViewById(R.id.back);

        // Index 0 of each array is a prompt, so a real year or month is always at position 1 or
        // later; month positions 1 to 12 match calendar months.
        String[] year = {"Pilih Tahun", "2014", "2015"};
        String[] month = {"Pilih Bulan", "Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember"};

        ArrayAdapter yearAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, year);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        ArrayAdapter monthAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, month);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);

        View.OnClickListener submitOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions, not values; 0 means the prompt is still selected.
                int year = yearSpinner.getSelectedItemPosition();
                int month = monthSpinner.getSelectedItemPosition();
                if(year == 0 || month ==0){
                    Toast.makeText(getApplicationContext(), "Masukkan Bulan dan tahun!" , Toast.LENGTH_LONG).show();
                }else {
                    // Sends the year text itself, e.g. position 1 gives "2014".
                    String tahun = yearSpinner.getItemAtPosition(year).toString();
                    // Sends the month as its position without padding, e.g. "Maret" at position 3
                    // gives "3".
                    String bulan = month+"";
                    Log.d(LOG_TAG, "Tahun " + tahun + " Bulan " + bulan);
                    // Hidden again only after displayHistory succeeds.
                    requestProgressBar.setVisibility(View.VISIBLE);
                    Intent i = new Intent(getApplicationContext(), SelberaService.class);
                    i.putExtra("result", resultReceiver);
                    i.putExtra("action", "getHistory");
                    i.putExtra("month", bulan);
                    i.putExtra("year", tahun);

                    // Started through the application context; the reply comes back only through
                    // resultReceiver.
                    getApplicationContext().startService(i);
                }
            }
        };
        submit.setOnClickListener(submitOnClickListener);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only toggles visibility; the old lists stay bound until the next successful
                // request rebuilds them.
                selectHistoryLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Parses the stored history reply and binds it to the views. Returns false for an empty value
     * or the 401 reply; otherwise every lookup must succeed, because any missing key, non-array
     * value or non-string field throws JSONException to the caller.
     */
    public boolean displayHistory() throws JSONException {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("data", MODE_PRIVATE);
        String jsonHistory = preferences.getString("history","");
        Log.d(LOG_TAG, "History : " + jsonHistory);
        // Only this exact 401 text is filtered; any other error body goes on to parsing and fails
        // with JSONException when log_topup is absent.
        if(jsonHistory.equals("") || jsonHistory.equals("{\"success\":false,\"msg\":\"401 Unauthorized\"}")){
            return false;
        }else {
            topupArrayList = new ArrayList();
            speedArrayList = new ArrayList();
            JSONObject jsonObject = new JSONObject(jsonHistory);
            // All three arrays are fetched before anything is written to the screen, so a reply
            // lacking one leaves the views untouched.
            JSONArray topupArray = jsonObject.getJSONArray("log_topup");
            JSONArray speedArray = jsonObject.getJSONArray("log_speed_change");
            JSONArray subscrArray = jsonObject.getJSONArray("packet_subscr");

            // Only the first subscription is shown; an empty packet_subscr array throws
            // JSONException here, before either list is rebuilt.
            description.setText(subscrArray.getJSONObject(0).getString("name"));
            type.setText(subscrArray.getJSONObject(0).getString("type"));
            abonemen.setText(subscrArray.getJSONObject(0).getString("abonemen"));

            Log.d(LOG_TAG, "Topup Array" + topupArray.toString() + " Length : " + topupArray.length());
            Log.d(LOG_TAG, "Speed Array" + speedArray.toString());
            Log.d(LOG_TAG, "Subscr Array" + subscrArray.toString());
            // Row numbers are zero-based array indexes, so the first top-up gets number 0.
            for(int i=0; i < topupArray.length(); i++){
                JSONObject topupRow = topupArray.getJSONObject(i);
                Log.d(LOG_TAG, "amount "+ topupRow.getString("topup_amount"));
                Log.d(LOG_TAG, "date time  " + topupRow.getString("topup_datetime"));
                Topup data = new Topup();
                data.setNumber(i);
                data.setAmount(topupRow.getString("topup_amount"));
                data.setDatetime(topupRow.getString("topup_datetime"));
                topupArrayList.add(data);
                Log.d(LOG_TAG, data.toString());
            }
            for(int i=0; i < speedArray.length(); i++){
                JSONObject speedRow = speedArray.getJSONObject(i);
                Log.d(LOG_TAG, "Speed : " + speedRow.getString("download_speed") + " / " + speedRow.getString("upload_speed"));
                Log.d(LOG_TAG, "Date time  : " + speedRow.getString("datetime_change"));
                Log.d(LOG_TAG, "Desc  : " + speedRow.getString("desc"));
                // Download and upload speeds are joined into one string, e.g. "1024" and "512"
                // become "1024 / 512".
                Speed data = new Speed(i, speedRow.getString("download_speed") + " / " + speedRow.getString("upload_speed"), speedRow.getString("datetime_change"), speedRow.getString("desc"));

                speedArrayList.add(data);
            }
            // New adapters are set on every call, so the lists show exactly the rows of the latest
            // reply.
            topupHistory.setAdapter(new TopUpAdapter(getApplicationContext(), topupArrayList));
            speedHistory.setAdapter(new SpeedAdapter(getApplicationContext(), speedArrayList));
            return true;
        }
    }

}
