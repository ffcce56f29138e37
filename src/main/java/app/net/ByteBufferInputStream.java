/*
 * Turns the application data of an SslChannel into an InputStream: read pulls buffers from
 * readAppData one at a time and serves bytes from the current one until it is used up.
 */
package app.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** Reads the application data of an SslChannel; -1 at its end. */
public class ByteBufferInputStream extends InputStream
{
  public final SslChannel channel;
  public ByteBuffer current;

  public ByteBufferInputStream(SslChannel channel)
  {
    this.channel = channel;
  }

  @Override
  public int read() throws IOException
  {
    byte[] one = new byte[1];
    // Masks to 0..255, so a data byte of 0xFF is not mistaken for the -1 end marker.
    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    try {
      // Skips empty buffers, so a read blocks for data rather than returning 0; an EOFException
      // from the channel ends the stream.
      while (current == null || !current.hasRemaining())
        current = channel.readAppData(new Object[0]);
    } catch (EOFException end) {
      return -1;
    }
    // Returns fewer bytes than len when the current buffer holds less, e.g. len 100 with 30
    // remaining gives 30.
    int count = Math.min(len, current.remaining());
    current.get(b, off, count);
    return count;
  }
}
