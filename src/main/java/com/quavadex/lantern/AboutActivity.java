/*
 * Shows the about text from the string resources as the whole screen, in one plain text view built
 * in code.
 */
package com.quavadex.lantern;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.about);
        setContentView(text);
    }
}
