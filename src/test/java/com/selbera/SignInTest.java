/*
 * Covers MainActivity's sign-in: success reaching Main with the customer's texts, a wrong
 * password, an empty field, an unreachable server, and a server that answers with HTML instead of
 * JSON. The last test points api_url at its own HttpServer and stops it itself; StubbedApp's
 * @After then clears the property.
 */
package com.selbera;

import static java.net.HttpURLConnection.HTTP_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        // A refused sign-in starts nothing, so the screen stays on its message.
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // A fresh sign-in screen neither starts the menu nor finishes, so the failed attempt left
        // nothing that counts as signed in.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(restarted.isFinishing());
    }

    @Test
    public void anEmptyFieldAsksToCompleteTheForm() {
        MainActivity signIn = signIn("1001", "");
        assertEquals("Please complete the form!", ShadowToast.getTextOfLatestToast());
        // Only a toast reports the empty field; keterangan_textView stays GONE.
        assertEquals(View.GONE, signIn.findViewById(R.id.keterangan_textView).getVisibility());
    }

    @Test
    public void aServerThatCannotBeReachedFailsToConnect() {
        // Stopped before signIn, so the login request meets a closed port.
        server.stop();
        assertEquals("Connection Failed!", text(signIn("1001", "rahasia"), R.id.keterangan_textView));
    }

    @Test
    public void aDashboardThatIsNotJsonFails() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().getPort();
        // backlog 0 takes the default.
        HttpServer portal = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path gets status 200 and an HTML page, so the request connects but the body is not
        // JSON.
        portal.createContext("/", exchange -> {
            byte[] page = "<html>Under maintenance</html>".getBytes();
            exchange.sendResponseHeaders(HTTP_OK, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        portal.start();
        // Replaces the api_url that startServer set, so this sign-in goes to the HTML server.
        System.setProperty("api_url", "http://localhost:" + portal.getAddress().getPort() + "/");
        MainActivity signIn = signIn("1001", "rahasia");
        // Safe to stop at once, since runServices inside signIn has already finished the request.
        portal.stop(0);
        assertEquals("Connection Failed!", text(signIn, R.id.keterangan_textView));
        // The progress bar is hidden after this failure too, so the screen does not look busy.
        assertEquals(View.INVISIBLE, signIn.findViewById(R.id.request_progressBar).getVisibility());
    }
}
