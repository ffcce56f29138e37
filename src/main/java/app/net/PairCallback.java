/*
 * Callback that receives two strings, config and flush, in one call.
 */
package app.net;

public interface PairCallback {
  void onPair(String config, String flush);
}
