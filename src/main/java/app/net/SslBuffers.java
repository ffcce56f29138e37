package app.net;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

/**
 * Grows the buffers of an SSL channel. Each buffer is taken in write mode and comes back in write
 * mode with the bytes it held.
 */
public final class SslBuffers
{
  public static ByteBuffer grow(ByteBuffer buffer, int capacity)
  {
    ByteBuffer larger = ByteBuffer.allocate(capacity);
    buffer.flip();
    larger.put(buffer);
    return larger;
  }

  /** After BUFFER_OVERFLOW on unwrap: at least the session's application size, else double. */
  public static ByteBuffer ensureAppCapacity(Object[] args)
  {
    SSLEngine engine = (SSLEngine) args[0];
    ByteBuffer buffer = (ByteBuffer) args[1];
    return grow(buffer, Math.max(engine.getSession().getApplicationBufferSize(), buffer.capacity() * 2));
  }

  /** After BUFFER_OVERFLOW on wrap: at least the session's packet size, else double. */
  public static ByteBuffer ensurePacketCapacity(Object[] args)
  {
    SSLEngine engine = (SSLEngine) args[0];
    ByteBuffer buffer = (ByteBuffer) args[1];
    return grow(buffer, Math.max(engine.getSession().getPacketBufferSize(), buffer.capacity() * 2));
  }

  /** After BUFFER_UNDERFLOW: grows to the packet size when smaller, else keeps the buffer. */
  public static ByteBuffer wrapInto(Object[] args)
  {
    SSLEngine engine = (SSLEngine) args[0];
    ByteBuffer buffer = (ByteBuffer) args[1];
    int packetSize = engine.getSession().getPacketBufferSize();
    return packetSize > buffer.capacity() ? grow(buffer, packetSize) : buffer;
  }

  public static ByteBuffer ensureRemaining(Object[] args)
  {
    ByteBuffer buffer = (ByteBuffer) args[0];
    int size = (Integer) args[1];
    return buffer.remaining() < size ? grow(buffer, buffer.position() + size) : buffer;
  }

  /** Moves from the second buffer into the first as many bytes as both allow. */
  public static void putAvailable(Object[] args)
  {
    ByteBuffer target = (ByteBuffer) args[0];
    ByteBuffer source = (ByteBuffer) args[1];
    int count = Math.min(target.remaining(), source.remaining());
    ByteBuffer part = source.duplicate();
    part.limit(part.position() + count);
    target.put(part);
    source.position(source.position() + count);
  }
}
