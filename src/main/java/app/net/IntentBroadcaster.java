/*
 * Turns each onPair callback into a broadcast Intent for Tracker's action, carrying both strings
 * as extras and limited to this app's own package.
 */
package app.net;

import android.content.Context;
import android.content.Intent;

public final class IntentBroadcaster implements PairCallback {

  public final Context context;

  public IntentBroadcaster(Context context) {
    this.context = context;
  }

  @Override
  public void onPair(String config, String flush) {
    Intent intent = new Intent(Tracker.actionTrack);
    intent.putExtra(Tracker.extraConfig, config);
    intent.putExtra(Tracker.extraFlush, flush);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
}
