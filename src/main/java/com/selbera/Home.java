package com.selbera;

import android.app.Activity;

/**
 * Main's tab 0. Main shows its own menu while this tab is current, so the tab needs no content.
 */
public class Home extends Activity {
}
