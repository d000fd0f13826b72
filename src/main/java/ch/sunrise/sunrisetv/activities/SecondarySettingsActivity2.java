/*
 * Base for secondary settings screens: it sets the shared settings layout, makes its toolbar the
 * action bar with an up arrow that acts as back, and plays a push-right transition whenever the
 * screen finishes.
 */
package ch.sunrise.sunrisetv.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import ch.sunrise.sunrisetv.R;

public abstract class SecondarySettingsActivity2 extends BaseSunriseActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_secondary_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }
}
