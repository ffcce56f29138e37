package app.net;

import java.nio.channels.ClosedChannelException;

/** Runs the tasks handed to a connection; refuses them once closed. */
public class HttpConnector
{
  public boolean closed;

  public void runTask(Object[] args) throws ClosedChannelException
  {
    if (closed) throw new ClosedChannelException();
    ((Runnable) args[0]).run();
  }
}
