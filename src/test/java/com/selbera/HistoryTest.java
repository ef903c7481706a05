/*
 * Drives the History screen through its two spinners and submit button and checks the screen after
 * the queued service has run. The first test submits one selection, checks the summary texts and
 * both lists, then goes back and submits another. The second shows that month position 0 is
 * refused with a toast while the selector stays up.
 */
package com.selbera;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends StubbedApp {
    @Test
    public void aMonthWithRecordsFillsTheListsWithThatMonthsRowsOnly() {
        History history = open(menu(), R.id.history_imageView);
        // These are spinner positions, not values; the expected rows are whatever the server holds
        // for the pair they select.
        submit(history, 2, 3);

        assertEquals(View.VISIBLE, history.findViewById(R.id.history_layout).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.selectHistory_layout).getVisibility());
        assertEquals("Paket Keluarga 10 Mbps", text(history, R.id.description_textView));
        assertEquals("Pascabayar", text(history, R.id.type_textView));
        assertEquals("350000", text(history, R.id.abonemen_textView));
        ListView topups = (ListView) history.findViewById(R.id.topup_listView);
        assertEquals(2, topups.getAdapter().getCount());
        // The adapter labels rows with the stored number plus one, so this second row's number is
        // 1.
        assertEquals("2.", row(topups, 1, R.id.topupNumber_textView));
        assertEquals("50000", row(topups, 1, R.id.topupAmount_textView));
        assertEquals("2015-03-20 19:45:10", row(topups, 1, R.id.topupDatetime_textView));
        ListView speeds = (ListView) history.findViewById(R.id.speed_listView);
        assertEquals(1, speeds.getAdapter().getCount());
        assertEquals("10240 / 1024", row(speeds, 0, R.id.speed_textView));
        assertEquals("Naik paket", row(speeds, 0, R.id.speedDesc_textView));

        // Back hides the results and shows the selector again, so the same screen can be submitted
        // a second time.
        history.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.selectHistory_layout).getVisibility());

        // topups and speeds are the ListView objects taken earlier. The counts, one top-up where
        // there were two and no speed rows, show the lists were replaced rather than appended to.
        submit(history, 2, 4);
        assertEquals(1, topups.getAdapter().getCount());
        assertEquals("200000", row(topups, 0, R.id.topupAmount_textView));
        assertEquals(0, speeds.getAdapter().getCount());
    }

    @Test
    public void submittingWithNoMonthAsksForOne() {
        History history = open(menu(), R.id.history_imageView);
        // Month position 0 is refused before any lists fill: only the prompt toast appears and the
        // selector layout stays visible.
        submit(history, 2, 0);
        assertEquals("Masukkan Bulan dan tahun!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, history.findViewById(R.id.selectHistory_layout).getVisibility());
    }

    private void submit(History history, int year, int month) {
        ((Spinner) history.findViewById(R.id.year_spinner)).setSelection(year);
        ((Spinner) history.findViewById(R.id.month_spinner)).setSelection(month);
        // runServices must follow the click, because under Robolectric the started service is only
        // recorded; nothing reaches the lists until it runs here.
        history.findViewById(R.id.submit_button).performClick();
        runServices();
    }

    private static String row(ListView list, int position, int id) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter build a fresh row for the position, so this reads
        // the data whether or not the ListView has laid out its children.
        return ((android.widget.TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
    }
}
