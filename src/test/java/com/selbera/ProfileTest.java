/*
 * Runs the Profile tab against the server: a name edit that shows after a menu refresh, a password
 * change that later requests still accept, refused changes showing the server's messages, and an
 * unreachable server. Fields are filled by setting the EditTexts directly. Every click is followed
 * by runServices, so the result text is final when it is read.
 */
package com.selbera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends StubbedApp {
    @Test
    public void anEditedFullNameShowsAfterARefresh() {
        Main main = menu();
        Profile profile = open(main, R.id.profile_imageView);
        type(profile, R.id.fullname_editText, "Budi Wijaya");
        profile.findViewById(R.id.editProfile_button).performClick();
        runServices();
        // Only fullname is typed; the other four profile fields go out as whatever text their
        // EditTexts already hold.
        assertEquals("successfully edited!", text(profile, R.id.profileResult_textView));

        main.findViewById(R.id.refresh_textView).performClick();
        runServices();
        // Read from a newly built Main after the refresh has stored fresh data, not from the Main
        // that was already open.
        Main refreshed = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals("Budi Wijaya", text(refreshed, R.id.fullName_textView));
    }

    @Test
    public void aChangedPasswordKeepsLaterRequestsSignedIn() {
        Main main = menu();
        Profile profile = changePassword(main, "rahasia", "baru123", "baru123");
        assertEquals("successfully edited!", text(profile, R.id.profileResult_textView));
        // A successful change also rewrites the stored password, so later requests go out with the
        // new one.
        assertEquals("baru123", app.getSharedPreferences("customer", Context.MODE_PRIVATE).getString("password", ""));

        main.findViewById(R.id.refresh_textView).performClick();
        runServices();
        // The refresh, sent with the newly stored password, ends in the same MainActivity start as
        // a plain refresh.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void aRefusedPasswordChangeShowsTheServersMessage() {
        Main main = menu();
        Profile profile = changePassword(main, "salah", "baru123", "baru123");
        assertEquals("Old password is wrong", text(profile, R.id.profileResult_textView));
        // Profile compares nothing itself, so this mismatch message can only come back through the
        // service.
        changePassword(main, "rahasia", "baru123", "baru321");
        assertEquals("New password and its confirmation differ", text(profile, R.id.profileResult_textView));
        // After two refusals the stored password is still the original one.
        assertEquals("rahasia", app.getSharedPreferences("customer", Context.MODE_PRIVATE).getString("password", ""));
    }

    @Test
    public void aServerThatCannotBeReachedFailsToConnect() {
        Main main = menu();
        // Stopping the server before the clicks makes both forms fail to connect, and both report
        // the same text.
        server.stop();
        Profile profile = open(main, R.id.profile_imageView);
        profile.findViewById(R.id.editProfile_button).performClick();
        runServices();
        assertEquals("Connection Failed!", text(profile, R.id.profileResult_textView));
        changePassword(main, "rahasia", "baru123", "baru123");
        assertEquals("Connection Failed!", text(profile, R.id.profileResult_textView));
    }

    /**
     * Calling it again returns the same Profile the tab already holds, which is why a caller may
     * keep reading the instance an earlier call returned.
     */
    private Profile changePassword(Main main, String old, String password, String confirmation) {
        Profile profile = open(main, R.id.profile_imageView);
        type(profile, R.id.oldPassword_editText, old);
        type(profile, R.id.newPassword_editText, password);
        type(profile, R.id.confirmNewPassword_editText, confirmation);
        profile.findViewById(R.id.resetPassword_button).performClick();
        runServices();
        return profile;
    }

    private static void type(Profile profile, int id, String text) {
        ((EditText) profile.findViewById(id)).setText(text);
    }
}
