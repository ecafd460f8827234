package com.quavadex.lantern;

import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends android.support.v7.a.f {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.about);
        setContentView(text);
    }
}
