/*
 * Hosts the signed-in home screen: a tab host with seven activity tabs whose tab bar stays hidden
 * behind an image menu until a menu icon picks a tab. On creation it sends the user to the login
 * activity when no customer id is stored, then fills the name, id and customer-service labels from
 * JSON cached in the "data" preferences. The refresh label starts SelberaService with the "login"
 * action and a ResultReceiver. On SUCCESS the receiver relaunches the package's launch activity,
 * and on FAILED it only restores the refresh controls. Signing out blanks the stored id and
 * password and opens the login activity.
 */
package com.selbera;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends TabActivity {

    private String from = "";
    private final String LOG_TAG = this.getClass().getSimpleName();

    TextView refresh;
    ProgressBar refreshProgressBar;

    Handler handler = new Handler();

    /**
     * Result codes that SelberaService reports through the receiver; MainActivity declares the
     * same three values, and both must match what the service sends.
     */
    public static final int SUCCESS = 200;
    public static final int PROGRESS = 201;
    public static final int FAILED = 404;

    /**
     * The receiver is bound to handler, which is created with the activity on the main thread, so
     * onReceiveResult runs on the UI thread and may touch views directly.
     */
    final ResultReceiver resultReceiver = new ResultReceiver(handler){
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            if (resultCode == SUCCESS){

                refresh.setText("Refresh");
                refreshProgressBar.setVisibility(View.INVISIBLE);

                // Relaunch the app's entry activity to reload the refreshed data
                final Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                // CLEAR_TOP removes activities above an existing instance of the launch activity
                // instead of stacking another copy, so the cached data is read again by a fresh
                // onCreate.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else if (resultCode == PROGRESS){
                // progress updates need no UI change here
            }
            else if (resultCode == FAILED){
                // On FAILED only the label and spinner are reset; no message is shown and the
                // cached data is left as it was.
                refresh.setText("Refresh");
                refreshProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final LinearLayout menuLayout = findViewById(R.id.menu_Layout);
        final LinearLayout frameLayout = findViewById(R.id.frame_LinearLayout);

        ImageView layanan = findViewById(R.id.layanan_imageView);
        ImageView history = findViewById(R.id.history_imageView);
        ImageView profile = findViewById(R.id.profile_imageView);
        ImageView topUp = findViewById(R.id.topup_imageView);
        ImageView packet = findViewById(R.id.packet_imageView);
        ImageView voucher = findViewById(R.id.voucher_imageView);
        TextView customerService = findViewById(R.id.customerService_textView);

        final TabHost tabHost = getTabHost();
        // The "customer" preferences hold the id and password written by MainActivity, and an
        // empty customer_id means nobody is signed in.
        SharedPreferences prfs = getApplicationContext().getSharedPreferences("customer", Context.MODE_PRIVATE);

        // finish() only schedules the end of this activity, so the rest of onCreate still runs
        // after the redirect to login.
        if (prfs.getString("customer_id", "").equals("") ) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            Log.d(LOG_TAG, "Go to Login");
        }

        if ( getIntent().hasExtra("from") )
            from = getIntent().getStringExtra("from");

        // The order of these calls fixes the tab indexes used by the menu handlers below: Home 0,
        // Service 1, History 2, Profile 3, Topup 4, Packet 5, Voucher 6. Adding or reordering tabs
        // means updating every setCurrentTab number.
        setNewTab(this, tabHost,"Home", R.string.title_home, R.mipmap.home_orange, new Intent(getApplicationContext(), Home.class));
        setNewTab(this, tabHost,"Service", R.string.title_service, R.mipmap.ic_service_orange, new Intent(getApplicationContext(), Layanan.class));
        setNewTab(this, tabHost,"History", R.string.title_history, R.mipmap.ic_history_orange, new Intent(getApplicationContext(), History.class));
        setNewTab(this, tabHost,"Profile", R.string.title_activity_profile, R.mipmap.ic_profile_orange, new Intent(getApplicationContext(), Profile.class));
        setNewTab(this, tabHost,"Topup", R.string.title_topup, R.mipmap.ic_topup_orange, new Intent(getApplicationContext(), Topupmenu.class));
        setNewTab(this, tabHost,"Packet", R.string.title_packet, R.mipmap.ic_packet_orange, new Intent(getApplicationContext(), Packet.class));
        setNewTab(this, tabHost,"Voucher", R.string.title_voucher, R.mipmap.ic_voucher_orange, new Intent(getApplicationContext(), Voucher.class));

        refresh = findViewById(R.id.refresh_textView);
        refreshProgressBar = findViewById(R.id.refresh_progressBar);
        // The spinner shows until the receiver gets SUCCESS or FAILED, and both of those reset it;
        // PROGRESS leaves it running.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshProgressBar.setVisibility(View.VISIBLE);
                Intent intentService = new Intent(getApplicationContext(), SelberaService.class);
                intentService.putExtra("result", resultReceiver);
                intentService.putExtra("action", "login");
                startService(intentService);
            }
        });

        TextView signOut = findViewById(R.id.signOut_textView);
        // Sign-out writes empty strings rather than removing the keys, which matches the
        // empty-string checks in both activities; this activity is not finished before login
        // opens.
        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getApplicationContext().getSharedPreferences("customer", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("customer_id", "");
                editor.putString("password", "");
                editor.apply();
                startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("from", "main"));
            }
        });

        TextView fullName = findViewById(R.id.fullName_textView);
        TextView customerId = findViewById(R.id.customerId_textView);

        // The "data" preferences cache raw JSON responses under "dashboard" and
        // "customer_service". They are read only here in onCreate, which is why a successful
        // refresh relaunches the activity to show new values.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        String jsonDashboard = preferences.getString("dashboard", "");
        String name, customerID;

        // The block runs for every stored dashboard string except the exact unauthorized response
        // literal. An empty string also enters, and then JSONObject throws, so the name and id
        // labels keep their layout text.
        if ( jsonDashboard.equals("") || !jsonDashboard.equals("{\"success\":false,\"msg\":\"401 Unauthorized\"}") ){
            try {
                JSONObject jsonObject = new JSONObject(jsonDashboard);
                name = jsonObject.getString("fullname");
                customerID = jsonObject.getString("customer_id");
                customerId.setText(customerID);
                fullName.setText(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Hiding the tab bar at start makes the image menu act as the entry screen; each menu
            // icon reveals the bar again.
            tabHost.getTabWidget().setVisibility(View.GONE);

            // Switching back to tab 0 (Home) by any route restores the menu and hides the frame
            // and tab bar; other tab changes keep the visibility set by the menu handlers.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

                public void onTabChanged(String tabId) {
                    if (tabHost.getCurrentTab() == 0) {
                        tabHost.getTabWidget().setVisibility(View.GONE);
                        menuLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                    }
                }
            });

            // Each menu handler swaps the menu for the frame, shows the tab bar, and selects the
            // same index on both the host and its widget, so the highlighted indicator matches the
            // shown content.
            layanan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    menuLayout.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    tabHost.getTabWidget().setVisibility(View.VISIBLE);

                    tabHost.setCurrentTab(1);
                    tabHost.getTabWidget().setCurrentTab(1);
                }
            });

            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    menuLayout.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    tabHost.getTabWidget().setVisibility(View.VISIBLE);

                    tabHost.setCurrentTab(2);
                    tabHost.getTabWidget().setCurrentTab(2);
                }
            });

            profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLayout.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    tabHost.getTabWidget().setVisibility(View.VISIBLE);

                    tabHost.setCurrentTab(3);
                    tabHost.getTabWidget().setCurrentTab(3);
                }
            });

            topUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLayout.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    tabHost.getTabWidget().setVisibility(View.VISIBLE);

                    tabHost.setCurrentTab(4);
                    tabHost.getTabWidget().setCurrentTab(4);
                }
            });

            packet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLayout.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    tabHost.getTabWidget().setVisibility(View.VISIBLE);

                    tabHost.setCurrentTab(5);
                    tabHost.getTabWidget().setCurrentTab(5);
                }
            });

            voucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuLayout.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.VISIBLE);
                    tabHost.getTabWidget().setVisibility(View.VISIBLE);

                    tabHost.setCurrentTab(6);
                    tabHost.getTabWidget().setCurrentTab(6);
                }
            });

            // The expected cache is an object with a "customer_service" array, and the labels of
            // its first two entries are shown on two lines.
            String jsonCs = preferences.getString("customer_service", "");

            // The toast only warns; parsing still runs, and the resulting JSONException is caught,
            // so the label stays unchanged.
            if ( jsonCs.equals("") || jsonCs.equals("{\"success\":false,\"msg\":\"401 Unauthorized\"}") )
                Toast.makeText(this, "Data Empty!", Toast.LENGTH_LONG).show();

            try {
                JSONObject jsObject = new JSONObject(jsonCs);
                JSONArray csrArray =  jsObject.getJSONArray("customer_service");
                // getJSONObject(1) needs at least two entries; with fewer, the exception skips
                // setText and the label keeps its layout text.
                customerService.setText(csrArray.getJSONObject(0).getString("label") + "\n" +
                                        csrArray.getJSONObject(1).getString("label"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each tab is tagged with tag, shows an inflated icon-and-title indicator, and runs the given
     * activity intent as its content inside the tab host.
     */
    private void setNewTab(Context context, TabHost tabHost, String tag,int title, int icon, Intent activity) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title, icon));
        tabSpec.setContent(activity);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, int title, int icon) {

        // Inflating with a null parent means the root's layout parameters are not applied, and the
        // tab widget sizes the indicator itself.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ImageView iv = view.findViewById(R.id.imageView);
        iv.setImageResource(icon);
        TextView tv = view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }
}
