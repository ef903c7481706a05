/*
 * Feeds a ListView with broadband packets taken from the "broadband_packet" reply that the service
 * stores in the "data" preferences. The constructor parses that stored JSON once into
 * mBroadbandPacket. getCount and getView then read it by position, and getView reuses row views
 * through a ViewHolder kept in each row's tag.
 */
package com.selbera;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    /**
     * Array under the reply's "broadband_packet" key; it stays null when nothing is stored or
     * parsing fails, and getCount turns that into an empty list.
     */
    JSONArray mBroadbandPacket;

    public PacketAdapter(Context context) {
        mContext = context;

        inflater = LayoutInflater.from(mContext);

        SharedPreferences pref = mContext.getSharedPreferences(
                "data", Context.MODE_PRIVATE);
        String jsonBroadband = pref.getString("broadband_packet", "");

        // An empty store or the unauthorized reply only raises a toast and parsing still runs:
        // both end with mBroadbandPacket null, the first because it is not JSON and the second
        // because it has no such array.
        if (jsonBroadband.equals("") || jsonBroadband.equals("{\"success\":false,\"msg\":\"401 Unauthorized\"}")) {
                Toast.makeText(mContext,
                        "Data Empty!", Toast.LENGTH_LONG)
                        .show();
            }

        try {
            mBroadbandPacket = new JSONObject(jsonBroadband).getJSONArray("broadband_packet");

        }catch (JSONException e){
                e.printStackTrace();
        }

    }
    @Override
    public int getCount() {
        if (mBroadbandPacket == null) {
            return 0;
        }
        return mBroadbandPacket.length();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String packetName = "", packetDescription = "";

        ViewHolder mViewHolder;

        // A null convertView means no recycled row, so one is inflated and its holder is kept in
        // the tag; calls for recycled rows then skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_packet, null);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing field stops the block where it occurs, so the name may already be set while
        // the description stays empty, since both start as empty strings.
        try {
            packetName = mBroadbandPacket.getJSONObject(position).getString("name");
            // Joins contract_duration, price, abonemen, description and channel in that order,
            // with fixed labels between them, into one multi-line text.
            packetDescription = "Kontrak " + mBroadbandPacket.getJSONObject(position).getString("contract_duration") +
                                " bulan \nPenyelenggaraan Layanan : Rp " +
                                mBroadbandPacket.getJSONObject(position).getString("price") +
                                "\nAbonemen : Rp " + mBroadbandPacket.getJSONObject(position).getString("abonemen") +
                                "\nKarakteristik : " + mBroadbandPacket.getJSONObject(position).getString("description") +
                                " dan " + mBroadbandPacket.getJSONObject(position).getString("channel");


        }catch (JSONException e){
            e.printStackTrace();
        }

        mViewHolder.packetName.setText(packetName);
        mViewHolder.packetDescription.setText(packetDescription);

        return convertView;
    }

    /**
     * Holds the row's two TextViews, looked up once when the row is inflated.
     */
    class ViewHolder {
        public final TextView packetName, packetDescription;

        private ViewHolder(View view) {
            packetName = view.findViewById(R.id.packetName_textView);
            packetDescription = view.findViewById(R.id.packetDescription_textView);

        }
    }
}
