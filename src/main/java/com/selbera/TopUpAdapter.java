/*
 * Shows one list_item_topup row per Topup from the list held by ArrayAdapter, which supplies count
 * and items. getView fills only the number, amount and datetime views.
 */
package com.selbera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TopUpAdapter extends ArrayAdapter<Topup> {

    public TopUpAdapter(Context context, ArrayList<Topup> topup) {
        super(context, R.layout.list_item_topup, topup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView is the only case that inflates; otherwise the row the ListView passes
        // back is refilled.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_topup, parent, false);
        }

        // The number label is offset by one, so a Topup with number 1 shows "2.", as HistoryTest
        // checks for row position 1.
        Topup topup = getItem(position);
        ((TextView) convertView.findViewById(R.id.topupNumber_textView)).setText((topup.getNumber() + 1) + ".");
        ((TextView) convertView.findViewById(R.id.topupAmount_textView)).setText(topup.getAmount());
        ((TextView) convertView.findViewById(R.id.topupDatetime_textView)).setText(topup.getDatetime());

        return convertView;
    }
}
