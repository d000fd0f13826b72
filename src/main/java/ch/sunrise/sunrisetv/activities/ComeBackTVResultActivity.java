/*
 * Hosts the ComeBack TV results list in a fragment below a toolbar, and sets the toolbar's title
 * and up button here. The time mode and genre array come from the launching intent's extras. They
 * are passed to ComebackTvResultsFragment.newInstance together with this activity as listener.
 * Selections in the list then come back through the BroadcastListener callbacks, which open the
 * detail screen through openDetailActivity.
 */
package ch.sunrise.sunrisetv.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.fragments.ComebackTvResultsFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.views.agent.AgentView;

public class ComeBackTVResultActivity extends BaseSunriseActivity implements BroadcastListener {

  @Override
  public void onBroadcastSelected(long broadcastId, String channelId) {
    // The third argument is true only when the channel is found and reports OTT availability; an
    // unknown channel id gives false.
    Channel channel = ((SunriseTvApplication) getApplication()).getChannelById(channelId);
    openDetailActivity(broadcastId, channelId, channel != null && channel.isOttAvailable());
  }

  @Override
  public void onBroadcastReminderChanged(long broadcastId, String channelId, boolean hasReminder) {
    // The reminder flag is forwarded unchanged as the third argument.
    openDetailActivity(broadcastId, channelId, hasReminder);
  }

  /* Lifecycle */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AgentView.TimeMode timeMode = (AgentView.TimeMode) getIntent().getExtras().getSerializable("extra_time_parameter");
    String[] genres = getIntent().getExtras().getStringArray("extra_genre_parameter");

    setContentView(R.layout.activity_wrapping_fragment);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setTitle(R.string.navigation_comebacktv);
    }

    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.base_content_frame, ComebackTvResultsFragment.newInstance(this, timeMode, genres), ComebackTvResultsFragment.TAG2)
      .commit();
    // Runs the commit at once, so the fragment is attached by the time onCreate returns rather
    // than on a later pass of the main loop.
    getSupportFragmentManager().executePendingTransactions();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The up button finishes with any shared-element return transition instead of navigating
        // to a parent screen.
        supportFinishAfterTransition();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
