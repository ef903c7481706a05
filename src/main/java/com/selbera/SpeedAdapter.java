/*
 * Shows one list_item_speed row per Speed in the list given to the constructor. ArrayAdapter keeps
 * that list and answers count and getItem, so getView only copies fields into the four TextViews.
 */
package com.selbera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpeedAdapter extends ArrayAdapter<Speed> {

    public SpeedAdapter(Context context, ArrayList<Speed> speed) {
        super(context, R.layout.list_item_speed, speed);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list offers one. Only a null convertView is inflated,
        // with attachToRoot false so the ListView adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_speed, parent, false);
        }

        // The label is the stored number plus one, so number 0 shows "1." and number 1 shows "2.".
        Speed speed = getItem(position);
        ((TextView) convertView.findViewById(R.id.speedNumber_textView)).setText((speed.getNumber() + 1) + ".");
        ((TextView) convertView.findViewById(R.id.speed_textView)).setText(speed.getSpeed());
        ((TextView) convertView.findViewById(R.id.speedDatetime_textView)).setText(speed.getDatetime());
        ((TextView) convertView.findViewById(R.id.speedDesc_textView)).setText(speed.getDesc());

        return convertView;
    }
}
