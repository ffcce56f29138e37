/*
 * Handles one received buffer for a connection and queues its frame for sending. process only
 * delegates to processPacket. processPacket drops the work if the connection is closed, decodes
 * the buffer, and rejects any result whose tag is not 2. It then logs the target, the writer index
 * and the frame size, and copies the frame into the shared write buffer. Last it stamps the idle
 * start and adds OP_WRITE, so the selector later flushes that buffer.
 */
package app.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.logging.Level;

/**
 * Handler that decodes a received buffer, requires a frame with tag 2, logs it,
 * copies the frame into the connection's write buffer and adds OP_WRITE
 * to the selection key's interest set.
 */
public class WriteHandler extends AbstractHandler
{
  public final NetConnection connection;
  public static final String[] labels;

  /**
   * Splits k into length-prefixed pieces. The first piece's length is fixed by '0', and each later
   * length is the char just after the previous piece, which e++ then skips. Parsing stops once a
   * piece ends at index 93 or beyond.
   */
  static
  {
    char f = '0';
    int e = -1;
    String k = "";
    String[] t = new String[2];
    int off = 0;
    do
    {
      e++;
      int step = f + e;
      String subb = k.substring(e, step);
      subb = decodeWrite(toWriteChars(subb));
      t[off++] = subb;
      if (step >= 93) break;
      f = k.charAt(step);
      e = step;
    } while(true);
    labels = t;
  }


  public WriteHandler(NetConnection conn)
  {
    super(conn);
    connection = conn;
  }


  /**
   * Each char is XORed in place with a key chosen by index mod 7, so index 0 uses 92 and index 6
   * uses 10, and the result is interned.
   */
  public static String decodeWrite(char[] array)
  {
    int i, key, len = array.length;
    for (i=0;len>i;i++)
    {
      char c = array[i];
      switch (i%7)
      {
        case 0:
          key = 92;
          break;
        case 1:
          key = 85;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 113;
          break;
        case 4:
          key = 55;
          break;
        case 5:
          key = 55;
          break;
        default:
          key = 10;
      }
      array[i] = (char) (c ^ key);
    }
    return StringUtil.toInternedString(array);
  }

  public static char[] toWriteChars(String str)
  {
    char[] work = str.toCharArray();
    if (work.length < 2) work[0] = (char)(work[0] ^ 10);
    return work;
  }

  @Override
  public void process(Object[] args)
    throws IOException
  {

    ByteBuffer payload = (ByteBuffer) args[0];
    ChannelWriter writer = (ChannelWriter) args[1];
    processPacket(new Object[]{payload, writer});
  }

  public void processPacket(Object[] args)
    throws IOException
  {

    ByteBuffer buffer = (ByteBuffer) args[0];
    ChannelWriter writer = (ChannelWriter) args[1];
    // A closed connection returns silently without decoding or writing anything.
    if (NetConnection.isClosed(new Object[]{connection})) return;

    ByteProvider decoded = PacketDecoder.decodePacket(new Object[]{buffer});
    // The cast below relies on this check, because only tag 2 is treated as a ByteBufferFrame, and
    // other tags raise a TransportException with code 0.
    if (decoded.getTag(new Object[0]) != 2)
      throw new TransportException(labels[1], 0);

    ByteBufferFrame frame = (ByteBufferFrame) decoded;

    NetConnection.logMessageDeferred(new Object[]{connection, TransportClient.log, Level.FINE, labels[0], new Object[]{NetConnection.getTarget(new Object[]{connection}), writer.getIndex(new Object[0]), frame.buffer.limit()}});
    ByteBuffer writeBuf = NetConnection.getWriteBuffer(new Object[]{connection});
    // put copies the frame's remaining bytes and moves its position to its limit. If the write
    // buffer has less room, put throws BufferOverflowException.
    writeBuf.put(frame.buffer);

    NetConnection.setIdleStart(new Object[]{connection, System.currentTimeMillis()});
    // The OR keeps the bits already in the interest set, for example OP_READ, and only adds
    // OP_WRITE.
    NetConnection.getSelectionKey(new Object[]{connection}).interestOps(NetConnection.getSelectionKey(new Object[]{connection}).interestOps() | SelectionKey.OP_WRITE);
  }
}
