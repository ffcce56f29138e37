package app.net;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/** Views and addresses of direct buffers for NativeBuffer. */
public final class NativeBufferFactory
{
  /** The part of the given buffer from offset, length bytes long. */
  public static ByteBuffer allocate(Object[] args)
  {
    int offset = (Integer) args[1];
    int length = (Integer) args[2];
    ByteBuffer view = ((ByteBuffer) args[3]).duplicate();
    view.clear();
    view.limit(offset + length);
    view.position(offset);
    return view.slice();
  }

  public static long readAddress(Object[] args)
  {
    try {
      long field = NativeBuffer.unsafe.objectFieldOffset(Buffer.class.getDeclaredField("address"));
      return NativeBuffer.unsafe.getLong(args[0], field);
    } catch (NoSuchFieldException e) {
      throw new IllegalStateException(e);
    }
  }
}
