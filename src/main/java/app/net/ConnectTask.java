/*
 * Tries to attach a callback to a frame connection by checking its state in a fixed order: first
 * an existing handler, then a closed connection or invalid key, then the accept queue. A failed
 * check reports through callback.reset and returns. A queued item goes straight to
 * callback.handle. The callback is stored as handler only when every check passes.
 */
package app.net;

/**
 * Fails the callback if the connection already has a handler, is closed or has
 * an invalid selection key; otherwise hands it a queued item if there is one,
 * or registers it as the handler with an optional deadline.
 */
public class ConnectTask implements Runnable
{
  public final FrameConnection connection;
  public final Callback callback;
  public final int timeoutMillis;
  public static final String label;

  /**
   * XORs each char in place with a key chosen by index mod 7, so indices 0 and 7 both use 118,
   * then interns the result.
   */
  public static String decodeConnect(char[] array)
  {
    int i, key, len = array.length;
    for (i=0;len>i;i++)
    {
      char c = array[i];
      switch (i%7)
      {
        case 0:
          key = 118;
          break;
        case 1:
          key = 16;
          break;
        case 2:
          key = 2;
          break;
        case 3:
          key = 68;
          break;
        case 4:
          key = 55;
          break;
        case 5:
          key = 85;
          break;
        default:
          key = 46;
      }
      array[i] = (char) (c ^ key);
    }
    return StringUtil.toInternedString(array);
  }

  public static char[] toConnectChars(String str)
  {
    char[] work = str.toCharArray();
    if (work.length < 2) work[0] = (char)(work[0] ^ 46);
    return work;
  }

  static
  {
    label = decodeConnect(toConnectChars(""));
  }

  public ConnectTask(FrameConnection connection, Callback callback, int timeoutMillis)
  {
    this.connection = connection;
    this.callback = callback;
    this.timeoutMillis = timeoutMillis;
  }

  public void run()
  {
    // Any second callback is refused with a StateException carrying code 0, and the registered
    // handler stays in place.
    if (FrameConnection.getHandler(new Object[]{connection}) != null)
    {
      callback.reset(new Object[]{new StateException(label, 0), null});
      return;
    }

    if (FrameConnection.isClosed(new Object[]{connection})
      || !FrameConnection.getSelectionKey(new Object[]{connection}).isValid())
    {
      callback.reset(new Object[]{FrameConnection.getFailure(new Object[]{connection}), null});
      return;
    }

    // The queue is fetched separately for size() and poll(). The polled item is passed with a null
    // second slot, and no handler is set.
    if (FrameConnection.getAcceptQueue(new Object[]{connection}).size() > 0)
    {
      Object o = FrameConnection.getAcceptQueue(new Object[]{connection}).poll();
      callback.handle(new Object[]{o, null});
      return;
    }

    FrameConnection.setHandler(new Object[]{connection, callback});

    // With timeoutMillis 5000 at time T the stored deadline is T+5000, while zero or negative
    // stores 0L.
    FrameConnection.setTimeout(new Object[]{connection, (timeoutMillis > 0) ? System.currentTimeMillis() + timeoutMillis : 0L});
  }
}
