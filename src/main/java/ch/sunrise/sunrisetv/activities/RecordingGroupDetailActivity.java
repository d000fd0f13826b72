/*
 * Shows the episodes of a recording group. The plan id, broadcast title and recording type come
 * from the launching intent. The title goes into a toolbar that has an up arrow, and the type and
 * plan id build the hosted RecordingGroupDetailFragment. On phones, leaving through up or finish
 * plays a slide-right transition.
 */
package ch.sunrise.sunrisetv.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.fragments.RecordingGroupDetailFragment;

/**
 * The episodes of a recorded series (a recording group).
 */
public class RecordingGroupDetailActivity extends BaseSunriseActivity {

    /**
     * Intent extra keys that the launcher of this activity must fill: a long plan id, the title
     * shown in the action bar and the recording type passed on to the fragment.
     */
    public static final String EXTRA_PLAN_ID = "RecordingGroupDetailActivity.plan_id";
    public static final String EXTRA_BROADCAST_TITLE = "RecordingGroupDetailActivity.broadcast_title";
    public static final String EXTRA_RECORDING_TYPE = "RecordingGroupDetailActivity.recording_Type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing plan id reads as 0, which goes on to the fragment unchanged.
        long planId = getIntent().getLongExtra(EXTRA_PLAN_ID, 0L);
        String title = getIntent().getStringExtra(EXTRA_BROADCAST_TITLE);
        String recordingType = getIntent().getStringExtra(EXTRA_RECORDING_TYPE);

        setContentView(R.layout.activity_wrapping_fragment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title text view is hidden, and the title set on the support action bar
        // below shows the broadcast title instead.
        toolbar.findViewById(R.id.toolbar_title_tv).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and replacing it again would throw away its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.base_content_frame, RecordingGroupDetailFragment.newInstance(recordingType, planId))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // tablet comes from the base activity, so only phones get the exit animation, which
        // applies because it is set right after finish.
        if (!tablet) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
