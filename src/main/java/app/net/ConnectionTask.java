/*
 * Runnable that packs a writer, a close code and a callback into one argument array and hands it
 * to ChannelWriter.runClose when run, so the close happens on whichever thread runs the task.
 */
package app.net;

/** Closes a writer on the connector's thread. */
public class ConnectionTask implements Runnable
{
  public final ChannelWriter writer;
  public final int code;
  public final Callback callback;

  public ConnectionTask(ChannelWriter writer, int code, Callback callback)
  {
    this.writer = writer;
    this.code = code;
    this.callback = callback;
  }

  public void run()
  {
    ChannelWriter.runClose(new Object[]{writer, code, callback});
  }
}
