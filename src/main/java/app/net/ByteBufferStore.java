/*
 * NativeBuffer backed by a java.nio ByteBuffer: single values are read by absolute index, while
 * bulk writes and slicing move the buffer's position and limit. putBytes and toByteBuffer call
 * reset in a finally block, putting the window back to 0 through the inherited length.
 */
package app.net;

import java.nio.Buffer;

public class ByteBufferStore extends app.net.NativeBuffer
{
  // Assertion checks are permanently off.
  public static final boolean assertionsDisabled = true;
  /**
   * Backing store; bulk methods use its position and limit as a temporary cursor.
   */
  public java.nio.ByteBuffer buffer2;

  @Override
  public void putBytes (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();
    byte[] bs = (byte[]) args[ 1 ];
    int srcOffset = ((Integer) args[ 2 ]).intValue();
    int count = ((Integer) args[ 3 ]).intValue();

    try
    {
      ((Buffer) buffer2).position(offset);
      buffer2.put(bs, srcOffset, count);
    }
    finally
    {
      reset(new Object[0]);
    }
  }

  @Override
  public java.nio.ByteBuffer toByteBuffer (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();
    int dataLength = ((Integer) args[ 1 ]).intValue();

    // For offset 16 and length 8 the window is [16, 24) and the slice holds 8 bytes with its index
    // 0 at byte 16; the slice keeps its own position and limit, so the reset below leaves it
    // intact.
    try
    {
      ((Buffer) buffer2).position(offset);
      ((Buffer) buffer2).limit(offset + dataLength);
      return buffer2.slice();
    }
    finally
    {
      reset(new Object[0]);
    }
  }

  @Override
  public int getIntBE (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();

    return buffer2.getInt(offset);
  }

  @Override
  public void putBuffer (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();
    java.nio.ByteBuffer buf = (java.nio.ByteBuffer) args[ 1 ];
    int dataLength = ((Integer) args[ 2 ]).intValue();

    boolean verbose = app.net.SingleSource.verbose;
    if (!assertionsDisabled && buf.remaining() < dataLength)
      throw new AssertionError();

    if (buf.hasArray())
    {
      byte[] bs = buf.array();
      int startPos = buf.position();

      // array() ignores where the buffer starts inside its array, so arrayOffset is added: offset
      // 4 and position 10 start the copy at array index 14.
      int trueStartPos = buf.arrayOffset() + startPos;

      putBytes(new Object[] { Integer.valueOf(offset), bs, Integer.valueOf(trueStartPos), Integer.valueOf(dataLength) });
      ((Buffer) buf).position(buf.position() + dataLength);

      if (!verbose)
        return;

      app.net.ChannelWriter.counter++;
    }

    // The source's limit is narrowed so put copies exactly dataLength bytes, and finally restores
    // it even if put throws.
    int start = buf.limit();
    try
    {
      ((Buffer) buf).limit(buf.position() + dataLength);

      ((Buffer) buffer2).position(offset);
      buffer2.put(buf);
    }
    finally
    {
      ((Buffer) buf).limit(start);
    }
  }

  @Override
  public long getLongBE (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();

    return buffer2.getLong(offset);
  }

  @Override
  public byte getByte (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();

    return buffer2.get(offset);
  }

  @Override
  public short getShortBE (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();

    return buffer2.getShort(offset);
  }

  @Override
  public void copyTo (Object[] args)
  {
    int offset = ((Integer) args[ 0 ]).intValue();
    app.net.NativeBuffer dst = (app.net.NativeBuffer) args[ 1 ];
    int srcOffset = ((Integer) args[ 2 ]).intValue();
    int count = ((Integer) args[ 3 ]).intValue();

    // Data flows from the argument named dst into this store: a slice of it at srcOffset is
    // written here at offset.
    java.nio.ByteBuffer src = dst.toByteBuffer(new Object[] { Integer.valueOf(srcOffset), Integer.valueOf(count) });
    putBuffer(new Object[] { Integer.valueOf(offset), src, Integer.valueOf(count) });
  }

  public final void reset(Object[] args)
  {
    ((Buffer) buffer2).position(0);
    ((Buffer) buffer2).limit(length);
  }
}
