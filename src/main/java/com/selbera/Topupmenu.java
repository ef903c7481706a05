/*
 * Builds a grid screen: onCreate inflates the layout and gives the GridView an ImageAdapter built
 * on the application context, which supplies every cell.
 */
package com.selbera;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.GridView;

public class Topupmenu extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topupmenu);

        final GridView topupGridView = (GridView) findViewById(R.id.topup_gridView);

        topupGridView.setAdapter(new ImageAdapter(getApplicationContext()));
    }
}
