/*
 * Forwards to the home screen: on creation it starts HomeActivity with the
 * coming-from-notification flag set, then finishes itself so no screen of its own stays open.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.Intent;
import android.os.Bundle;

public class CastDeepLinkActivity extends CastActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent homeActivity = new Intent(this, HomeActivity.class);
    homeActivity.putExtra("ch.sunrise.sunrisetv.COMING_FROM_NOTIFICATION", true);
    startActivity(homeActivity);
    finish();
  }
}
