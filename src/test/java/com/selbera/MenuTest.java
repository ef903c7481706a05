/*
 * Covers Main's menu: which tab and activity each icon opens, the refresh link that fetches the
 * stored data again and returns to sign-in, and sign-out clearing the stored credentials.
 */
package com.selbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;

public class MenuTest extends StubbedApp {
    @Test
    public void eachIconSelectsItsTab() {
        Main main = menu();
        int[] icons = {R.id.layanan_imageView, R.id.history_imageView, R.id.profile_imageView,
                R.id.topup_imageView, R.id.packet_imageView, R.id.voucher_imageView};
        Class<?>[] screens = {Layanan.class, History.class, Profile.class, Topupmenu.class, Packet.class, Voucher.class};
        for (int i = 0; i < icons.length; i++) {
            Object screen = open(main, icons[i]);
            // The tab index is the icon index plus one, because tab 0 is Home; the history icon,
            // second in the array, selects tab 2.
            assertEquals(i + 1, main.getTabHost().getCurrentTab());
            assertTrue(screens[i].isInstance(screen));
        }
    }

    @Test
    public void refreshFetchesTheDataAnewAndRelaunches() {
        Main main = menu();
        SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        // With the "data" preferences cleared first, the checks below can pass only if the refresh
        // wrote each key again.
        data.edit().clear().commit();

        main.findViewById(R.id.refresh_textView).performClick();
        // Checked before runServices: the bar shows while the request is only queued and turns
        // INVISIBLE once the service has answered.
        assertEquals(View.VISIBLE, main.findViewById(R.id.refresh_progressBar).getVisibility());
        runServices();

        assertTrue(data.getString("dashboard", "").contains("Budi Santoso"));
        assertTrue(data.getString("customer_service", "").contains("Call center"));
        assertTrue(data.getString("broadband_packet", "").contains("Paket Rumah"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.refresh_progressBar).getVisibility());
        // getNextStartedActivity takes the most recent start off the application's queue, which
        // here must be the sign-in screen MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutClearsTheCredentialsAndOpensSignIn() {
        Main main = menu();
        main.findViewById(R.id.signOut_textView).performClick();

        SharedPreferences customer = app.getSharedPreferences("customer", Context.MODE_PRIVATE);
        // Both keys remain but hold empty strings; the null default would come back only if they
        // had been removed.
        assertEquals("", customer.getString("customer_id", null));
        assertEquals("", customer.getString("password", null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
