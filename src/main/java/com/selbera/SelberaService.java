/*
 * Runs account requests against the broadband API on the IntentService worker thread, one intent
 * at a time. onHandleIntent takes a ResultReceiver from the "result" extra and a command from the
 * "action" extra, sends a PROGRESS update, and hands the intent to login, layanan, getHistory,
 * editProfile, resetPassword or submitVoucherCode. Each handler authenticates with HTTP Basic
 * credentials read from the "customer" preferences, keeps the replies it needs in the "data"
 * preferences, and reports SUCCESS or FAILED with a "result" message. login runs layanan only
 * after its three fetches are stored. resetPassword updates the stored password that every later
 * request reads.
 */
package com.selbera;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SelberaService extends IntentService {

	/**
	 * Resolves to the runtime class's simple name and tags every Log call in this service.
	 */
	private final String LOG_TAG = this.getClass().getSimpleName();

	/**
	 * Result codes passed to ResultReceiver.send: PROGRESS for interim "loading..." updates,
	 * SUCCESS and FAILED for the final outcome of each handler.
	 */
	public static final int SUCCESS = 200, FAILED = 404, PROGRESS = 201;

	private static final String ACTION_FOO = "com.selbera.action.FOO";
	private static final String ACTION_BAZ = "com.selbera.action.BAZ";

	private static final String EXTRA_PARAM1 = "com.selbera.extra.PARAM1";
	private static final String EXTRA_PARAM2 = "com.selbera.extra.PARAM2";

	/** The API's base URL: the system property api_url, else the broadband server. */
	static String api() {
		return System.getProperty("api_url", "https://www.broadband.example/api_android/");
	}

	public SelberaService() {
		// The name is given to the IntentService worker thread that runs onHandleIntent.
		super("SelberaService");

	}

	public void startActionFoo(Context context, String param1, String param2) {
		Intent intent = new Intent(context, SelberaService.class);
		intent.setAction(ACTION_FOO);
		intent.putExtra(EXTRA_PARAM1, param1);
		intent.putExtra(EXTRA_PARAM2, param2);
		startService(intent);
	}

	public void startActionBaz(Context context, String param1, String param2) {
		Intent intent = new Intent(context, SelberaService.class);
		intent.setAction(ACTION_BAZ);
		intent.putExtra(EXTRA_PARAM1, param1);
		intent.putExtra(EXTRA_PARAM2, param2);
		startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			final String action = intent.getAction();
			if (ACTION_FOO.equals(action)) {
				final String param1 = intent.getStringExtra(EXTRA_PARAM1);
				final String param2 = intent.getStringExtra(EXTRA_PARAM2);
				handleActionFoo(param1, param2);
			}
		} else {

			Log.d(LOG_TAG, "Start Service");

			// The caller's receiver under the "result" extra; when it is absent the PROGRESS send
			// below throws NullPointerException, which is caught and only logged.
			ResultReceiver resultReceiver = intent
					.getParcelableExtra("result");
			String action;
			Bundle bundle = new Bundle();
			bundle.putString("result", "loading...");

            try {
                resultReceiver.send(PROGRESS, bundle);
            }catch(NullPointerException e){
                Log.e(LOG_TAG, "Null Pointer Exception!");
            }

			// Command name chosen by the caller. Each case passes the whole intent to its handler,
			// which reads its own extras from it; an unknown name is only logged, so the receiver
			// gets no final SUCCESS or FAILED.
			action = intent.getStringExtra("action");
            Log.d(LOG_TAG, "action : " + action);

            switch (action){
                case "login":
                    login(intent);
                    break;

                case "layanan":
                    layanan(intent);
                    break;

                case "getHistory":
                    getHistory(intent);
                    break;

                case "editProfile":
                    editProfile(intent);
                    break;

                case "resetPassword":
                    resetPassword(intent);
                    break;

                case "submitVoucherCode":
                    submitVoucherCode(intent);
                    break;

                default:
                    Log.e(LOG_TAG, "Undefined service function!");
            }
		}
	}

    /**
     * Stores the customer service, top-up packet and broadband packet replies in the "data"
     * preferences under their own names, then fetches the dashboard as layanan() does.
     */
    protected void login(Intent intent){
        Log.d(LOG_TAG, "Signing in...");

        // Edits are batched and apply runs only after all three fetches return, so a failure in
        // any of them stores none of the three.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(
                "data", Context.MODE_PRIVATE).edit();
        try {
            // Each name is both the path appended to api() and the preference key, e.g.
            // "topup_packet" is fetched from api() + "topup_packet" and stored under
            // "topup_packet". Replies are stored as text without being checked; PacketAdapter
            // later reads the "broadband_packet" entry.
            for (String name : new String[]{"customer_service", "topup_packet", "broadband_packet"}) {
                editor.putString(name, fetch(new HttpGet(api() + name)));
            }
            editor.apply();
        } catch (IOException e) {
            // On failure the receiver gets FAILED and login returns before layanan, so no
            // dashboard request is made.
            Bundle bundle = new Bundle();
            bundle.putString("result", "Connection Failed!");
            ((ResultReceiver) intent.getParcelableExtra("result")).send(FAILED, bundle);
            e.printStackTrace();
            return;
        }
        // layanan sends its own PROGRESS and the final SUCCESS or FAILED, so login reports no
        // outcome itself.
        layanan(intent);
    }

    protected void layanan(Intent intent){
        Log.d(LOG_TAG, "Updating...");

        // layanan can also be dispatched directly, so it reads the receiver again and sends its
        // own PROGRESS; receivers therefore see several PROGRESS updates before the final result.
        ResultReceiver resultReceiver = intent.getParcelableExtra("result");
        Bundle bundle = new Bundle();
        bundle.putString("result", "loading...");

        try {
            resultReceiver.send(PROGRESS, bundle);
        }catch(NullPointerException e){
            Log.e(LOG_TAG, "Null Pointer Exception!");
        }

        SharedPreferences prfs = getApplicationContext().getSharedPreferences("customer",
                Context.MODE_PRIVATE);

        // Credentials come from the "customer" preferences; missing entries default to empty
        // strings and the request is still sent.
        String username = prfs.getString("customer_id", "");
        String password = prfs.getString("password", "");

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        HttpGet request = new HttpGet(api() + "dashboard");
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {

            // Basic credential: customer_id and password joined by a colon and Base64-encoded,
            // e.g. "c1:pw" becomes "YzE6cHc=". NO_WRAP keeps the output on one line, since a line
            // break inside a header value would split the header.
            String Cred = username + ":" + password;
            String base64 = Base64.encodeToString(Cred.getBytes(),
                    Base64.NO_WRAP);
            request.addHeader("Authorization", "Basic " + base64);
            Log.d(LOG_TAG, "Username : '" + username + "'");

            Log.d(LOG_TAG, "Connecting...");

            bundle.putString("result", "loading...");

            resultReceiver.send(PROGRESS, bundle);

            // The blocking network call runs on the IntentService worker thread.
            HttpResponse response = httpclient.execute(request);


            InputStream is = response.getEntity().getContent();
            // The body is decoded as ISO-8859-1 and read line by line with an 8-character buffer;
            // every line, including the last, gets a trailing "\n".
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            String responsesc = sb.toString();

            Log.d(LOG_TAG, "Response dashboard : " + responsesc);

            // A body that is not a JSON object, or has no boolean "success", throws JSONException
            // and ends as FAILED "Connection Failed!". The dashboard is not stored then, because
            // the store below comes after the success read.
            JSONObject resp = new JSONObject(responsesc);

            boolean succes = resp.getBoolean("success");

            // The reply is stored even when success is false, so "dashboard" holds the last reply
            // that had a success field, whether it authorized or not.
            editor.putString("dashboard", responsesc);
            editor.apply();

            // A false success is reported as FAILED with "Authorization Failed!"; a true one as
            // SUCCESS.
            if (!succes) {
                bundle.putString("result", "Authorization Failed!");
                resultReceiver.send(FAILED, bundle);
                return;

            } else {
                bundle.putString("result", "Connection Succesfully.");
                resultReceiver.send(SUCCESS, bundle);
                return;
            }

        } catch (IOException e) {
            bundle.putString("result",
                    "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();
        } catch (JSONException e) {
            bundle.putString("result",
                    "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();
        }



    }

    protected void getHistory(Intent intent){
        Log.d(LOG_TAG, "getting History");

        // Receiver and credential handling are the same as in layanan; the reply is kept under
        // "history" in the "data" preferences.
        ResultReceiver resultReceiver = intent.getParcelableExtra("result");

        Bundle bundle = new Bundle();
        bundle.putString("result", "loading...");

        SharedPreferences prfs = getApplicationContext().getSharedPreferences("customer",
                Context.MODE_PRIVATE);

        String username = prfs.getString("customer_id", "");
        String password = prfs.getString("password", "");

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        //Loading...
        try {
            resultReceiver.send(PROGRESS, bundle);
        }catch(NullPointerException e){
            Log.e(LOG_TAG, "Null Pointer Exception!");
        }

        String responsesc;

        Log.d(LOG_TAG, "Year : " + intent.getStringExtra("year") +
                " Month : " + intent.getStringExtra("month"));

        // month and year go into the query as given, without URL encoding. A missing extra becomes
        // the text "null" through string concatenation, e.g. month "3" with no year gives
        // "transaction_history?month=3&year=null".
        String month = intent.getStringExtra("month");
        String year = intent.getStringExtra("year");

        final String URL = api() + "transaction_history?"
                + "month=" + month + "&year=" + year;

        HttpGet request = new HttpGet(URL);
        String Cred = username + ":" + password;
        String base64 = Base64.encodeToString(Cred.getBytes(),
                Base64.NO_WRAP);
        request.addHeader("Authorization", "Basic " + base64);
        Log.d(LOG_TAG, "Username : '" + username + "'");
        DefaultHttpClient httpclient = new DefaultHttpClient();
        Log.d(LOG_TAG, "Url : " + request.getURI());
        Log.d(LOG_TAG, "Connecting...");

        String line = null;
        StringBuilder sb = new StringBuilder();

        HttpResponse response;
        try {
            response = httpclient.execute(request);
            InputStream is = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);

            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            responsesc = sb.toString();
            Log.d(LOG_TAG, "Response : " + responsesc);

            // Stored without parsing: any readable body counts as SUCCESS with "complete",
            // including a reply whose own success flag is false, so callers read "history" to
            // learn the result.
            editor.putString("history", responsesc);
            editor.apply();

            bundle.putString("result", "complete");
            resultReceiver.send(SUCCESS, bundle);

        } catch (IOException e) {
            // Only IOException can occur here, since nothing in this handler parses JSON.
            bundle.putString("result",
                    "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();
        }

    }

    protected String editProfile(Intent intent) {

        Log.d(LOG_TAG, "editing Profile");

        ResultReceiver resultReceiver = intent.getParcelableExtra("result");

        Bundle bundle = new Bundle();
        bundle.putString("result", "loading...");

        SharedPreferences prfs = getApplicationContext().getSharedPreferences(
                "customer", Context.MODE_PRIVATE);

        String username = prfs.getString("customer_id", "");
        String password = prfs.getString("password", "");

        // Loading...
        try {
            resultReceiver.send(PROGRESS, bundle);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Null Pointer Exception!");
        }

        // Profile fields come from the intent extras and are sent to the server unchanged.
        String fullname = intent.getStringExtra("fullname");
        String gender = intent.getStringExtra("gender");
        String email = intent.getStringExtra("email");
        String phone = intent.getStringExtra("phone");
        String address = intent.getStringExtra("address");

        Log.d(LOG_TAG, "Edit to : " + fullname + ", " + gender + ", " + email + ", " +
                 phone + ", " + address);

        String responseResult = "";

        HttpClient client = new DefaultHttpClient();

        final String URL = api() + "update_profile";
        HttpPost httppost = new HttpPost(URL);

        try {

            String Cred = username + ":" + password;
            String base64 = Base64
                    .encodeToString(Cred.getBytes(), Base64.NO_WRAP);

            httppost.addHeader("Authorization", "Basic " + base64);
            Log.d(LOG_TAG, "Username : '" + username + "'");

            // Form body of five fields, URL-encoded by UrlEncodedFormEntity; the 5 only sets the
            // list's starting capacity.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    5);

            nameValuePairs.add(new BasicNameValuePair("fullname", fullname));
            nameValuePairs.add(new BasicNameValuePair("gender", gender));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("address", address));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(httppost);

            Log.d(LOG_TAG, "NVP " + nameValuePairs.toString());

            InputStream is = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            responseResult = sb.toString();

            Log.d(LOG_TAG, responseResult);

            JSONObject res = new JSONObject(responseResult);

            // Both keys are read before branching, so a reply without "msg" ends in the
            // JSONException branch as "Connection Failed!" even when success is true.
            boolean success = res.getBoolean("success");
            String msg = res.getString("msg");

            if (success) {
                bundle.putString("result", "successfully edited!");
                resultReceiver.send(SUCCESS, bundle);
            } else {
                // On refusal the receiver gets the server's own msg text.
                bundle.putString("result", msg);
                resultReceiver.send(FAILED, bundle);
            }

        } catch (final UnsupportedEncodingException e) {
            // UnsupportedEncodingException and ClientProtocolException are subclasses of
            // IOException, so Java requires their catches to come before it; all four branches
            // report the same FAILED message.
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();

        } catch (final ClientProtocolException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();

        } catch (final IOException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();

        } catch (final JSONException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();
        }
        // The outcome is delivered only through the receiver; the return value is always null.
        return null;

    }

    protected String resetPassword(Intent intent) {

        Log.d(LOG_TAG, "resetting Password");

        ResultReceiver resultReceiver = intent.getParcelableExtra("result");

        Bundle bundle = new Bundle();
        bundle.putString("result", "loading...");

        SharedPreferences prfs = getApplicationContext().getSharedPreferences(
                "customer", Context.MODE_PRIVATE);

        String username = prfs.getString("customer_id", "");
        String password = prfs.getString("password", "");

        // Loading...
        try {
            resultReceiver.send(PROGRESS, bundle);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Null Pointer Exception!");
        }

        // All three password fields are sent to the server; this code does not compare the new
        // password with its confirmation.
        String oldPassword = intent.getStringExtra("old_password");
        String newPassword = intent.getStringExtra("new_password");
        String confirmNewPassword = intent.getStringExtra("confirm_new_password");

        String responseResult = "";

        HttpClient client = new DefaultHttpClient();

        final String URL = api() + "change_password";
        HttpPost httppost = new HttpPost(URL);

        try {

            // The request is authenticated with the currently stored password, not with
            // old_password from the extras.
            String Cred = username + ":" + password;
            String base64 = Base64
                    .encodeToString(Cred.getBytes(), Base64.NO_WRAP);

            httppost.addHeader("Authorization", "Basic " + base64);
            Log.d(LOG_TAG, "Username : '" + username + "'");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                    3);

            nameValuePairs.add(new BasicNameValuePair("old_password", oldPassword));
            nameValuePairs.add(new BasicNameValuePair("new_password", newPassword));
            nameValuePairs.add(new BasicNameValuePair("confirm_new_password", confirmNewPassword));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = client.execute(httppost);

            InputStream is = response.getEntity().getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            responseResult = sb.toString();

            Log.d(LOG_TAG, responseResult);

            JSONObject res = new JSONObject(responseResult);

            boolean success = res.getBoolean("success");
            String msg = res.getString("msg");

            if (success) {
                // Storing the new password keeps later requests authenticating after the change,
                // because they all read "password" from the "customer" preferences; on failure the
                // stored password stays as it was.
                prfs.edit().putString("password", newPassword).apply();
                bundle.putString("result", "successfully edited!");
                resultReceiver.send(SUCCESS, bundle);
            } else {
                bundle.putString("result", msg);
                resultReceiver.send(FAILED, bundle);
            }

        } catch (final UnsupportedEncodingException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();

        } catch (final ClientProtocolException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();

        } catch (final IOException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();

        } catch (final JSONException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();
        }
        return null;

    }

    protected String submitVoucherCode(Intent intent){
        Log.d(LOG_TAG, "submitting Voucher Code...");

        ResultReceiver resultReceiver = intent.getParcelableExtra("result");

        Bundle bundle = new Bundle();
        bundle.putString("result", "loading...");

        // Loading...
        try {
            resultReceiver.send(PROGRESS, bundle);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "Null Pointer Exception!");
        }

        // Single form field taken from the "voucher_code" extra.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("voucher_code", intent.getStringExtra("voucher_code")));

        try {
            HttpPost httppost = new HttpPost(api() + "submit_voucher");
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // fetch adds the Basic credentials and returns the body; an IOException from it or a
            // JSONException from parsing both end as FAILED "Connection Failed!".
            JSONObject res = new JSONObject(fetch(httppost));

            // The server's msg is shown for both outcomes and the success flag alone picks SUCCESS
            // or FAILED. Because msg is read first, a reply without it never reaches this send.
            bundle.putString("result", res.getString("msg"));
            resultReceiver.send(res.getBoolean("success") ? SUCCESS : FAILED, bundle);

        } catch (final IOException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();

        } catch (final JSONException e) {
            bundle.putString("result", "Connection Failed!");
            resultReceiver.send(FAILED, bundle);
            e.printStackTrace();
        }

        return "";
    }

    /** Sends the request with the stored customer's Basic credentials and returns the reply's text. */
    private String fetch(HttpUriRequest request) throws IOException {
        // Credentials are read on every call, so a password stored by resetPassword applies from
        // the next request on.
        SharedPreferences prfs = getApplicationContext().getSharedPreferences("customer",
                Context.MODE_PRIVATE);
        String Cred = prfs.getString("customer_id", "") + ":" + prfs.getString("password", "");
        request.addHeader("Authorization", "Basic " + Base64.encodeToString(Cred.getBytes(),
                Base64.NO_WRAP));

        // A new client is made for each request; network errors reach the caller as IOException,
        // and every caller turns that into FAILED.
        HttpResponse response = new DefaultHttpClient().execute(request);
        // Reads the body line by line as ISO-8859-1, like the other handlers, ending each line
        // with "\n"; JSON parsing is left to the caller.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                response.getEntity().getContent(), "iso-8859-1"), 8);

        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        return sb.toString();
    }

	private void handleActionFoo(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private void handleActionBaz(String param1, String param2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

}
