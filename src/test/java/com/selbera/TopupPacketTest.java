/*
 * Checks the top-up grid and the packet list, each holding three entries from the server data. The
 * grid test waits for one cell's image by polling, since the drawable is set only after the cell
 * is returned.
 */
package com.selbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class TopupPacketTest extends StubbedApp {
    @Test
    public void theTopupGridHoldsACellPerPacketWithItsImage() throws InterruptedException {
        Topupmenu topup = open(menu(), R.id.topup_imageView);
        GridView grid = (GridView) topup.findViewById(R.id.topup_gridView);
        assertEquals(3, grid.getAdapter().getCount());

        // A null convertView makes the adapter create a new cell, which is itself an ImageView.
        ImageView cell = (ImageView) grid.getAdapter().getView(1, null, grid);
        Bitmap image = null;
        // Polls up to 100 times with a 50 ms pause, about five seconds in all, idling the main
        // looper each time so work posted there can set the drawable.
        for (int i = 0; i < 100 && image == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (cell.getDrawable() instanceof BitmapDrawable) image = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        }
        assertNotNull(image);
        assertEquals(200, image.getWidth());
    }

    @Test
    public void thePacketListShowsEachPacket() {
        Packet packet = open(menu(), R.id.packet_imageView);
        ListView list = (ListView) packet.findViewById(R.id.packet_listView);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third row; only its name and the start of its description are checked.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Paket Bisnis 20 Mbps", ((TextView) row.findViewById(R.id.packetName_textView)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.packetDescription_textView)).getText().toString().startsWith("Kontrak 24 bulan"));
    }
}
