/*
 * Runnable that stores a writer, buffer, timeout and callback and, when run, passes them in that
 * order to ChannelWriter.runStartWrite, so the write starts on whichever thread runs the task.
 */
package app.net;

import java.nio.ByteBuffer;

/** Starts a write on a writer on the connector's thread. */
public class ProcessTask implements Runnable
{
  public final ChannelWriter writer;
  public final ByteBuffer buffer;
  public final int timeout;
  public final Callback callback;

  public ProcessTask(ChannelWriter writer, ByteBuffer buffer, int timeout, Callback callback)
  {
    this.writer = writer;
    this.buffer = buffer;
    this.timeout = timeout;
    this.callback = callback;
  }

  public void run()
  {
    ChannelWriter.runStartWrite(new Object[]{writer, buffer, timeout, callback});
  }
}
