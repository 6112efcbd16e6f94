/*
 * Inflates the about layout and fills its version view from the build's version name.
 */
package com.galrotia.ticoluz;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About screen, opened from MainActivity's menu: the app's name and version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.version);
        // The version string resource takes the build's version name as its one format argument.
        version.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
    }
}
