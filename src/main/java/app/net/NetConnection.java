/*
 * Plain state of one socket connection, read and changed through static helpers that take the
 * connection as args[0]. Closing records a code and sets closed; failing stores the cause and then
 * closes with args[2] as the code. Requests read from the socket are appended to requests in
 * arrival order.
 */
package app.net;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/** One socket connection: its state, its write buffer and the requests read from it. */
public class NetConnection
{
  public final Object executor;
  public final SocketAddress target;
  public final ByteBuffer writeBuffer;
  /**
   * Requests in arrival order; onRequest appends each to the tail.
   */
  public final LinkedList<ByteProvider> requests = new LinkedList<>();
  public SelectionKey selectionKey;
  public boolean closed;
  public int closeCode;
  public Throwable failure;
  public long connectStartMillis;
  public long idleStart;

  public NetConnection(Object executor, SocketAddress target, ByteBuffer writeBuffer)
  {
    this.executor = executor;
    this.target = target;
    this.writeBuffer = writeBuffer;
  }

  public static boolean isClosed(Object[] args)
  {
    return ((NetConnection) args[0]).closed;
  }

  public static void closeWithCode(Object[] args)
  {
    NetConnection connection = (NetConnection) args[0];
    connection.closeCode = (Integer) args[1];
    // A later close overwrites the earlier code, and closed stays true once set.
    connection.closed = true;
  }

  public static void failWithCode(Object[] args)
  {
    ((NetConnection) args[0]).failure = (Throwable) args[1];
    // args[2] must be a boxed Integer, as closeWithCode casts it to the close code.
    closeWithCode(new Object[]{args[0], args[2]});
  }

  /** Logs only when the level is on, so the message parameters are not formatted otherwise. */
  public static void logMessageDeferred(Object[] args)
  {
    Logger log = (Logger) args[1];
    Level level = (Level) args[2];
    // args[0] is not read; args[4] holds the message parameters, e.g. {conn, log, Level.FINE,
    // "read {0} bytes", new Object[]{12}} logs only when FINE is on.
    if (log.isLoggable(level)) log.log(level, (String) args[3], (Object[]) args[4]);
  }

  public static SocketAddress getTarget(Object[] args)
  {
    return ((NetConnection) args[0]).target;
  }

  /**
   * args[1] must be a boxed Long, as the cast requires.
   */
  public static void setConnectStartMillis(Object[] args)
  {
    ((NetConnection) args[0]).connectStartMillis = (Long) args[1];
  }

  public static ByteBuffer getWriteBuffer(Object[] args)
  {
    return ((NetConnection) args[0]).writeBuffer;
  }

  public static void setIdleStart(Object[] args)
  {
    ((NetConnection) args[0]).idleStart = (Long) args[1];
  }

  public static SelectionKey getSelectionKey(Object[] args)
  {
    return ((NetConnection) args[0]).selectionKey;
  }

  public static void onRequest(Object[] args)
  {
    ((NetConnection) args[0]).requests.add((ByteProvider) args[1]);
  }
}
