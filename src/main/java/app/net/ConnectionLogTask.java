/*
 * Shuts down the listener connection of a DNS result holder. It logs the executor and target at
 * FINE level, closes the connection with code 4, then clears its connect start time. A connection
 * that is already closed is left untouched, so running the task twice only acts once.
 */
package app.net;

import java.util.logging.Level;

/**
 * Unless the connection is already closed, logs it at FINE level, then passes
 * code 4 to closeWithCode and resets its connect start time to 0.
 */
public class ConnectionLogTask implements Runnable
{
  public final DnsResultHandler holder;
  public static final String message;

  /**
   * Each char is XORed in place with a key picked by its index mod 7 (index 0 uses 77, index 6
   * uses 39), and the result is interned.
   */
  public static String decodeMessage(char[] array)
  {
    int i, key, len = array.length;
    for (i=0;len>i;i++)
    {
      char c = array[i];
      switch (i%7)
      {
        case 0:
          key = 77;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 46;
          break;
        case 3:
          key = 90;
          break;
        case 4:
          key = 102;
          break;
        case 5:
          key = 117;
          break;
        default:
          key = 39;
      }
      array[i] = (char) (c ^ key);
    }
    return StringUtil.toInternedString(array);
  }

  public static char[] toMessageChars(String str)
  {
    char[] work = str.toCharArray();
    if (work.length < 2) work[0] = (char)(work[0] ^ 39);
    return work;
  }

  static
  {
    message = decodeMessage(toMessageChars(""));
  }

  public ConnectionLogTask(DnsResultHandler holder)
  {
    this.holder = holder;
  }

  public void run()
  {
    // This check comes first, so a closed listener is neither logged nor closed again.
    if (NetConnection.isClosed(new Object[]{holder.listener})) return;
    NetConnection connection = holder.listener;
    // The log is written before closeWithCode, while the connection's target is still read from an
    // open connection.
    NetConnection.logMessageDeferred(new Object[]{connection, TransportClient.log, Level.FINE, message, new Object[]{connection.executor, NetConnection.getTarget(new Object[]{connection})}});
    NetConnection.closeWithCode(new Object[]{holder.listener, 4});
    // The start time is reset only after the close, and a closed connection returns early at the
    // top, so the reset happens once per close.
    NetConnection.setConnectStartMillis(new Object[]{holder.listener, 0L});
  }
}
