package app.net;

import java.io.IOException;

/** A source that holds all its bytes in one array. */
public class SingleSource implements BufferChannel
{
  public static boolean verbose;
  public final byte[] bytes;

  public SingleSource(byte[] bytes)
  {
    this.bytes = bytes;
  }

  @Override
  public NativeBuffer openBuffer(Object[] args) throws IOException
  {
    return NativeBuffer.wrapArrayAll(new Object[]{bytes});
  }

  @Override
  public void close()
  {
  }
}
