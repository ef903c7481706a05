/*
 * Prints the outcome of one sign-in instead of asserting it: either the message left on the
 * sign-in screen, or the menu's name, id and customer-service texts. Without the properties it
 * uses the same credentials as menu().
 */
package com.selbera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (see README): starts the API stand-in, runs the sign-in screen as a new user
 * would with -Dcustomer_id and -Dpassword, and prints what the menu then shows. Surefire runs it
 * only when asked for by name.
 */
public class StartApp extends StubbedApp {
    @Test
    public void start() {
        String customerId = System.getProperty("customer_id", "1001");
        System.out.println("Signing in as " + customerId + " at " + server.url());
        MainActivity signIn = signIn(customerId, System.getProperty("password", "rahasia"));

        Intent menu = shadowOf(app).getNextStartedActivity();
        // No started activity means sign-in did not reach the menu. A toast is preferred because
        // an empty field is reported only that way; other failures leave their text in
        // keterangan_textView.
        if (menu == null) {
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println("Sign-in screen: " + (toast != null ? toast : text(signIn, R.id.keterangan_textView)));
            return;
        }
        // Main is built from the Intent the sign-in started, so it gets the extras the app passed.
        Main main = Robolectric.buildActivity(Main.class, menu).setup().get();
        // Continuation lines of the customer-service text are indented to line up with the other
        // menu lines.
        System.out.println("Menu:\n  " + text(main, R.id.fullName_textView)
                + "\n  " + text(main, R.id.customerId_textView)
                + "\n  " + text(main, R.id.customerService_textView).replace("\n", "\n  "));
    }
}
