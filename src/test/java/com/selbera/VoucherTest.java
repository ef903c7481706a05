/*
 * Submits voucher codes through the Voucher tab and checks the reply text, including that an
 * accepted code raises the quota Layanan shows after a refresh.
 */
package com.selbera;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;

public class VoucherTest extends StubbedApp {
    @Test
    public void aGoodCodeAddsToTheQuota() {
        Main main = menu();
        Voucher voucher = submit(main, "HEMAT5");
        assertEquals("Voucher accepted: 5.00 GB added", text(voucher, R.id.voucherResult_textView));

        main.findViewById(R.id.refresh_textView).performClick();
        runServices();
        Layanan layanan = open(main, R.id.layanan_imageView);
        // The 12.00 GB that LayananTest shows plus the 5.00 GB from this voucher gives 17.00 GB.
        assertEquals("Sisa kuota Anda adalah 17.00 GB", text(layanan, R.id.sisaKuota_textView));
    }

    @Test
    public void aUsedOrUnknownCodeIsRefused() {
        Main main = menu();
        submit(main, "HEMAT5");
        // The first HEMAT5 was accepted, so the second is refused as used; the server keeps that
        // state until it restarts for the next test.
        assertEquals("Voucher code has already been used", text(submit(main, "HEMAT5"), R.id.voucherResult_textView));
        assertEquals("Voucher code is not valid", text(submit(main, "GRATIS"), R.id.voucherResult_textView));
        // With the server stopped, the request cannot connect, whatever the code.
        server.stop();
        assertEquals("Connection Failed!", text(submit(main, "BONUS10"), R.id.voucherResult_textView));
    }

    /**
     * Reopens the tab for each code and runs the services, so the returned Voucher already shows
     * the reply.
     */
    private Voucher submit(Main main, String code) {
        Voucher voucher = open(main, R.id.voucher_imageView);
        ((EditText) voucher.findViewById(R.id.voucherCode_editText)).setText(code);
        voucher.findViewById(R.id.submitVoucher_button).performClick();
        runServices();
        return voucher;
    }
}
