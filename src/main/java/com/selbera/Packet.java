/*
 * Shows the broadband packet list: the layout is set first so findViewById can find the ListView,
 * which is then bound to a PacketAdapter built from the application context.
 */
package com.selbera;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

public class Packet extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet);

        final ListView packetLisView = (ListView) findViewById(R.id.packet_listView);

        PacketAdapter packetAdapter = new PacketAdapter(getApplicationContext());

        packetLisView.setAdapter(packetAdapter);


    }
}
