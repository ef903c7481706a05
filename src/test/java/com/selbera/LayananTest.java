/*
 * Checks Layanan's texts for an active and an inactive customer, its swipe-to-refresh toasts with
 * a running and a stopped server, and the units byteConversion picks. The active case opens the
 * screen through the menu tab. The inactive case signs in as another customer and builds the
 * activity on its own.
 */
package com.selbera;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LayananTest extends StubbedApp {
    @Test
    public void showsTheDashboardOfAnActiveCustomer() {
        Layanan layanan = open(menu(), R.id.layanan_imageView);
        assertEquals("Saat ini Anda berlangganan Paket Keluarga 10 Mbps", text(layanan, R.id.paketBerlangganan_textView));
        assertEquals("Saat ini kecepatan akses internet Anda 10 Mbps", text(layanan, R.id.kecepatan_textView));
        assertEquals("Sisa kuota Anda adalah 12.00 GB", text(layanan, R.id.sisaKuota_textView));
        assertEquals("Berlaku sampai dengan 31-12-2030 pukul 23:59", text(layanan, R.id.masaAktifLayanan_textView));
    }

    @Test
    public void showsNotActivatedForACustomerWhoseServiceIsNotActive() {
        // Signs in a customer whose service is inactive, then builds Layanan with setup(), which
        // runs the whole start-up lifecycle.
        signIn("1002", "sandi");
        Layanan layanan = Robolectric.buildActivity(Layanan.class).setup().get();
        assertEquals("Saat ini layanan Anda belum diaktifkan.", text(layanan, R.id.paketBerlangganan_textView));
        assertEquals("Saat ini layanan Anda belum diaktifkan.", text(layanan, R.id.masaAktifLayanan_textView));
        assertEquals("Silahkan coba beberapa saat lagi.", text(layanan, R.id.kecepatan_textView));
    }

    @Test
    public void aSwipeRefreshes() {
        Layanan layanan = open(menu(), R.id.layanan_imageView);
        // The refresh only queues a service request; runServices performs it and brings the toast.
        swipeDown((SwipeRefreshLayout) layanan.findViewById(R.id.layanan_swipe));
        runServices();
        assertEquals("Updated!", ShadowToast.getTextOfLatestToast());

        swipeDown((SwipeRefreshLayout) layanan.findViewById(R.id.layanan_swipe));
        // The second refresh is queued before the server stops, so its request meets a closed port
        // and the screen shows the failure toast.
        server.stop();
        runServices();
        assertEquals("Failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void byteConversionPicksTheUnitByDigitCount() {
        // Built without setup(): byteConversion is called as a plain method, with no layout or
        // lifecycle run.
        Layanan layanan = Robolectric.buildActivity(Layanan.class).get();
        assertEquals("1 Byte", layanan.byteConversion("1"));
        assertEquals("512 Bytes", layanan.byteConversion("512"));
        // The unit follows the digit count in steps of 1000: 5 digits give KB, 7 give MB, 11 give
        // GB, and 1 gives the singular "Byte". 12345678901 gives 12.34 GB, not 12.35, so further
        // digits are dropped rather than rounded.
        assertEquals("12.34 KB", layanan.byteConversion("12345"));
        assertEquals("1.23 MB", layanan.byteConversion("1234567"));
        assertEquals("12.34 GB", layanan.byteConversion("12345678901"));
    }

    /** Does what a swipe down ends in: the refresh listener that Layanan registered is called. */
    private void swipeDown(SwipeRefreshLayout swipe) {
        // Reads a private field by reflection, so this helper depends on the support library
        // keeping the name mListener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }
}
