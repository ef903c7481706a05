/*
 * Turns the stored dashboard reply into four status sentences and lets the user refetch it.
 * onCreate renders whatever is already stored, and a swipe starts SelberaService with the
 * "layanan" action and resultReceiver, whose SUCCESS branch calls display again to pick up the new
 * value. display reads every field before writing any text, picks each sentence from the reply's
 * success, quota_exceeded and active_time_exceeded flags, and returns true once parsing finishes.
 * byteConversion formats a decimal byte count as a short size string and does not depend on the
 * rest.
 */
package com.selbera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the service status from the "dashboard" entry of the "data" preferences. Swipe-to-refresh
 * asks SelberaService to refetch it. SUCCESS stops the spinner, redraws and shows "Updated!"
 * even when display threw. PROGRESS starts the spinner. FAILED stops it and shows a toast.
 */
public class Layanan extends ActionBarActivity { private final String LOG_TAG = getClass().getSimpleName(); TextView  packet, speed, quota, expire; SwipeRefreshLayout layananSwipe; public static final int SUCCESS = 200; public static final int PROGRESS = 201; public static final int FAILED = 404; Handler handler = new Handler(); ResultReceiver resultReceiver = new ResultReceiver(handler) { @Override protected void onReceiveResult(int resultCode, Bundle resultData) { if (resultCode == SUCCESS) { layananSwipe.setRefreshing(false); try { display(); } catch (JSONException e) { e.printStackTrace(); }
            // Views are looked up through find, which casts each to TextView, so these ids must
            // name TextViews.
            Toast.makeText(getApplicationContext(), "Updated!", Toast.LENGTH_SHORT).show(); }else if(resultCode == PROGRESS){ layananSwipe.setRefreshing(true); } else if (resultCode == FAILED) { layananSwipe.setRefreshing(false); Toast.makeText(getApplicationContext(),"Failed!", Toast.LENGTH_LONG).show(); } } }; @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); setContentView(R.layout.activity_layanan); packet = find(R.id.paketBerlangganan_textView); speed = find(R.id.kecepatan_textView); quota = find(R.id.sisaKuota_textView); expire = find(R.id.masaAktifLayanan_textView); layananSwipe = (SwipeRefreshLayout) findViewById(R.id.layanan_swipe); layananSwipe.setColorSchemeResources(R.color.orange, R.color.dark_orange, R.color.blue, R.color.dark_blue);
 layananSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
 @Override public void onRefresh() {
 // The spinner is started here by hand, and stopped only by a SUCCESS or FAILED result.
 layananSwipe.setRefreshing(true);
 // With a zero delay the service start runs on a later pass of the main loop, after this callback
 // has returned.
 Log.d("Swipe", "Refreshing Number");
 (new Handler()).postDelayed(new Runnable() {
 @Override public void run() {
 Intent i = new Intent(getApplicationContext(), SelberaService.class);
 i.putExtra("result", resultReceiver);
 // Selects the dashboard refetch; the reply reaches this screen only through resultReceiver and
 // the stored preference.
 i.putExtra("action", "layanan");
 getApplicationContext().startService(i); } }, 0); }
 });


// The first render uses only what is already stored; no request is made until the user swipes.
try {
 boolean success = display();
 // False only for an empty value or the 401 reply; a reply that parses always returns true,
 // whatever its success field says.
 if(!success){ Toast.makeText(getApplicationContext(),"Failed!", Toast.LENGTH_LONG).show(); } } catch (JSONException e) { e.printStackTrace(); } } private TextView find(int id){ return (TextView) findViewById(id); } public boolean display() throws JSONException {
        boolean success=false; SharedPreferences preferences = getApplicationContext().getSharedPreferences("data", MODE_PRIVATE); String jsonDashboard = preferences.getString("dashboard", "");
        // The reply's success field picks the active or not-activated wording; a missing key
        // throws before any text changes.
        if(jsonDashboard.equals("") || jsonDashboard.equals("{\"success\":false,\"msg\":\"401 Unauthorized\"}")){ success = false; }else { JSONObject jsonObject = new JSONObject(jsonDashboard); success = jsonObject.getBoolean("success"); String fullName = jsonObject.getString("fullname"); String memberPacket = jsonObject.getString("member_packet");
            // customer_name and upload_speed are read and discarded, but their absence still
            // throws JSONException.
            JSONObject serviceStatus = jsonObject.getJSONObject("service_stat"); serviceStatus.getString("customer_name"); String dateTimeEnd = serviceStatus.getString("datetime_end"); boolean activeTimeExceeded = serviceStatus.getBoolean("active_time_exceeded"); String downloadSpeed = serviceStatus.getString("download_speed"); serviceStatus.getString("upload_speed"); String dateEnd = serviceStatus.getString("date_end"); String timeEnd = serviceStatus.getString("time_end"); String remainingQuotaFMT = serviceStatus.getString("remaining_quota_fmt"); boolean quotaExceeded = serviceStatus.getBoolean("quota_exceeded"); String  currentSpeed = serviceStatus.getString("current_speed");
            // An empty remaining_quota_fmt or datetime_end leaves that line unchanged, and when
            // success is false the quota line is left as it was.
            if(success){ packet.setText("Saat ini Anda berlangganan " + memberPacket); if(!remainingQuotaFMT.equals("")){ if(quotaExceeded){ quota.setText("Sisa kuota Anda sudah habis."); }else { quota.setText("Sisa kuota Anda adalah " + remainingQuotaFMT); } } if(!dateTimeEnd.equals("")){ if(activeTimeExceeded){ expire.setText("Masa aktif layanan Anda sudah berakhir"); }else { expire.setText("Berlaku sampai dengan " + dateEnd + " pukul " + timeEnd); } } }else { packet.setText("Saat ini layanan Anda belum diaktifkan."); expire.setText("Saat ini layanan Anda belum diaktifkan."); } if(downloadSpeed.equals("")){ speed.setText("Silahkan coba beberapa saat lagi."); }
            else{ if(activeTimeExceeded){ speed.setText("Saat ini layanan Anda dinonaktifkan"); }else { speed.setText("Saat ini kecepatan akses internet Anda " + currentSpeed); } }
            Log.d(LOG_TAG, "Full Name :" + fullName);
            // Setting success here makes the return value mean "parsed and shown", not "service
            // active".
            Log.d(LOG_TAG, "Dashboard : " + jsonDashboard); success = true; } return success; } public String byteConversion(String data){

//convert the datausage from bytes to KB or GB
        String result = "";
        // Works on the digit count, not the value, cutting trailing digits to scale. An empty
        // string reaches Integer.parseInt and throws NumberFormatException.
        int panjang = data.length();
        // Up to three digits are shown as bytes with no decimal point, e.g. "1" gives "1 Byte" and
        // "512" gives "512 Bytes".
        if(panjang<4){
            if(Integer.parseInt(data)<2) result = data + " Byte";
            else result = data + " Bytes"; }else if(panjang < 7) result = data.substring(0, data.length()-1) + " KB";
        else if(panjang < 10) result = data.substring(0, data.length()-4) + " MB";
        else if(panjang >= 10) result = data.substring(0, data.length()-7) + " GB";
        Log.d(LOG_TAG, "Result " + result + " from data " + data);
        // For four or more digits a point is put before the last two digits of the number.
        // "1234567" becomes "123 MB", and the point goes before the five characters "23 MB",
        // giving "1.23 MB". "12345" becomes "1234 KB", then "12.34 KB".
        if(panjang > 3){
            Log.d(LOG_TAG, "Result " + result);
            result = result.substring(0, result.length()-5)+"."+result.substring(result.length()-5, result.length());
        }
        return result; } }
