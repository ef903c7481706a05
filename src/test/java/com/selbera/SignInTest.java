package com.selbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends StubbedApp {
    @Test
    public void signInReachesTheMenuWithTheCustomersData() {
        Main main = menu();
        assertEquals("Budi Santoso", text(main, R.id.fullName_textView));
        assertEquals("1001", text(main, R.id.customerId_textView));
        assertEquals("Call center: 0800 1234 567\nEmail: cs@broadband.example", text(main, R.id.customerService_textView));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        MainActivity signIn = signIn("1001", "salah");
        assertEquals("Authorization Failed!", text(signIn, R.id.keterangan_textView));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldAsksToCompleteTheForm() {
        MainActivity signIn = signIn("1001", "");
        assertEquals("Please complete the form!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, signIn.findViewById(R.id.keterangan_textView).getVisibility());
    }

    @Test
    public void aServerThatCannotBeReachedFailsToConnect() {
        server.stop();
        assertEquals("Connection Failed!", text(signIn("1001", "rahasia"), R.id.keterangan_textView));
    }
}
