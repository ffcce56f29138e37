/*
 * Mutable client state reached through static helpers that take the client as args[0]: the
 * settings agreed so far, whether a result is pending, whether its loop has started and the last
 * error. reportError both keeps the error and logs it at WARNING.
 */
package app.net;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Client state: the settings agreed so far, whether its loop runs and its last error. */
public class TransportClient
{
  public static final Logger log = Logger.getLogger(TransportClient.class.getName());
  public static int spinCount;

  /**
   * Starts as an empty Settings2 rather than null, so getState has settings to merge into before
   * any setState.
   */
  public Settings2 state = new Settings2(new HashMap());
  public boolean pending;
  public boolean running;
  public Throwable lastError;

  public static Settings2 getState(Object[] args)
  {
    return ((TransportClient) args[0]).state;
  }

  public static void setState(Object[] args)
  {
    ((TransportClient) args[0]).state = (Settings2) args[1];
  }

  public static boolean isPending(Object[] args)
  {
    return ((TransportClient) args[0]).pending;
  }

  public static void setPending(Object[] args)
  {
    ((TransportClient) args[0]).pending = (Boolean) args[1];
  }

  public static void startLoop(Object[] args)
  {
    ((TransportClient) args[0]).running = true;
  }

  public static void reportError(Object[] args)
  {
    TransportClient client = (TransportClient) args[0];
    client.lastError = (Throwable) args[1];
    // Passes the throwable as well as its text, so the log record carries the stack trace; args[1]
    // must not be null, as toString is called on it.
    log.log(Level.WARNING, client.lastError.toString(), client.lastError);
  }
}
