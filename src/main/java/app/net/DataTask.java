/*
 * Runnable that captures a writer, buffer, timeout, size and callback at construction and, when
 * run, passes them in that order to ChannelWriter.runStartRead, so the read starts on whichever
 * thread runs the task.
 */
package app.net;

import java.nio.ByteBuffer;

/** Starts a read on a writer on the connector's thread. */
public class DataTask implements Runnable
{
  public final ChannelWriter writer;
  public final ByteBuffer buffer;
  public final int timeout;
  public final int size;
  public final Callback callback;

  public DataTask(ChannelWriter writer, ByteBuffer buffer, int timeout, int size, Callback callback)
  {
    this.writer = writer;
    this.buffer = buffer;
    this.timeout = timeout;
    this.size = size;
    this.callback = callback;
  }

  public void run()
  {
    ChannelWriter.runStartRead(new Object[]{writer, buffer, timeout, size, callback});
  }
}
