/*
 * Adapts an SslChannel to OutputStream: each write, of a single byte or of an array range, becomes
 * one channel.write call with its own new byte array.
 */
package app.net;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/** Writes through an SslChannel. */
public class BufferingOutputStream extends OutputStream
{
  public final SslChannel channel;

  public BufferingOutputStream(SslChannel channel)
  {
    this.channel = channel;
  }

  @Override
  public void write(int b) throws IOException
  {
    channel.write(new Object[]{new byte[]{(byte) b}});
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    // Copies the range, so later changes the caller makes to b do not reach the array handed to
    // the channel.
    channel.write(new Object[]{Arrays.copyOfRange(b, off, off + len)});
  }
}
