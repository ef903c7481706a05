/*
 * The base of every test class here. Before each test a BroadbandServer starts on a free port and
 * its url goes into the api_url system property; after each test both are undone. Tests use
 * signIn, menu and open to move through the app. They call runServices after any click that starts
 * SelberaService, because Robolectric only records started services.
 */
package com.selbera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import broadband.BroadbandServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric against the API stand-in, started anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealTabHost.class, RealTabs.RealTabSpec.class, RealTabs.RealTabActivity.class,
        RealTabs.RealActivityGroup.class, RealTabs.NoSandboxActivities.class})
public abstract class StubbedApp {
    protected BroadbandServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free port each time, so no fixed port has to be free.
        server = BroadbandServer.start(0);
        System.setProperty("api_url", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property also drops any value a test set itself, as SignInTest does.
        System.clearProperty("api_url");
    }

    /** Runs each request the app has handed to SelberaService, as Android would. */
    protected void runServices() {
        // Idles the main looper first so work posted by clicks has queued its services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Keeps taking services until none is queued, so any that are started while an earlier one
        // is handled are run as well.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // handleIntent runs the service's work on this thread; the idle after it delivers the
            // replies posted to the main looper through ResultReceiver handlers.
            Robolectric.buildIntentService(SelberaService.class, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the credentials into the sign-in screen and taps sign in. */
    protected MainActivity signIn(String customerId, String password) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.customer_id)).setText(customerId);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        runServices();
        return activity;
    }

    /** Signs the sample customer in and opens the menu that the sign-in screen starts. */
    protected Main menu() {
        // Main is built from the Intent the sign-in screen started, so it gets the extras the app
        // passed; this depends on the sample sign-in succeeding.
        Intent next = shadowOf(signIn("1001", "rahasia")).getNextStartedActivity();
        return Robolectric.buildActivity(Main.class, next).setup().get();
    }

    /** Taps a menu icon and returns the activity that its tab shows. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Main main, int icon) {
        main.findViewById(icon).performClick();
        // Idling lets the tab switch start its activity before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // An unchecked cast: the caller's declared type must match the icon's screen, or a
        // ClassCastException is thrown at the assignment.
        return (T) main.getCurrentActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
