/*
 * Base for connection callbacks: handle forwards the buffer and source to the subclass's process
 * and sends any IOException to reset, which closes or fails the session given to the constructor.
 */
package app.net;

import java.io.IOException;

public abstract class AbstractHandler implements Callback
{
  public final NetConnection session;

  @Override
  public void handle (Object[] args)
  {

    Object buffer = args[ 0 ];
    Object source = args[ 1 ];

    try
    {
      process(new Object[] { buffer, source });
    }
    catch (IOException e)
    {
      reset(new Object[] { e, null });
    }
  }

  public abstract void process (Object[] args)
  throws IOException;

  @Override
  public void reset (Object[] args)
  {

    Throwable error = (Throwable) args[ 0 ];
    Object source = args[ 1 ];

    // A coded error with a zero spin count stops after the coded close; a nonzero count also falls
    // through to the generic failure below.
    int spinCount = TransportClient.spinCount;
    if (error instanceof CodedIOException)
    {
      NetConnection.closeWithCode(new Object[] { session, Integer.valueOf(((CodedIOException) error).code) });
      if (spinCount == 0) return;
    }

    error.printStackTrace();
    NetConnection.failWithCode(new Object[] { session, error, Integer.valueOf(7) });
  }

  public AbstractHandler (NetConnection session)
  {
    this.session = session;
  }
}
