/*
 * Closeable source that hands out NativeBuffer instances through openBuffer, which, like close,
 * may throw IOException.
 */
package app.net;

import java.io.Closeable;
import java.io.IOException;

public interface BufferChannel extends Closeable
{
  NativeBuffer openBuffer (Object[] args) throws IOException;

  @Override
  void close()
  throws IOException;
}
