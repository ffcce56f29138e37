/*
 * Holds a data buffer and a flags byte, both fixed at construction, as a frame whose tag is always
 * 2.
 */
package app.net;

import java.nio.ByteBuffer;

/** Frame of type 2: data and flags. */
public class ByteBufferFrame implements ByteProvider
{
  public final ByteBuffer buffer;
  public final byte flags;

  public ByteBufferFrame(ByteBuffer buffer, byte flags)
  {
    this.buffer = buffer;
    this.flags = flags;
  }

  @Override
  public byte getTag(Object[] args)
  {
    return 2;
  }
}
