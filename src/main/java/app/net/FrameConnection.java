/*
 * Per-connection state of a connection that carries many streams, read and changed through static
 * accessors that take the connection as args[0] and through instance methods that queue outgoing
 * frames. Each outgoing frame is a PriorityItem of a type, a stream id and one value, appended to
 * the tail of frames. An incoming stream goes straight to the one waiting handler, which is
 * cleared at that moment, or else waits in acceptQueue. Closing a stream queues its close frame
 * first and then drops the stream from the map.
 */
package app.net;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A connection that carries many streams. It keeps its streams, the handler waiting for the next
 * incoming stream and the frames it has queued to send.
 */
public class FrameConnection
{
  public static final Logger logger = Logger.getLogger(FrameConnection.class.getName());
  public static int flowFlag;
  public static int mode;

  public final Settings3 config;
  public final HttpConnector registry;
  /**
   * Raw map keyed by whatever object callers pass; removal only matches when the keys are the same
   * boxed Integer ids that the stream methods receive.
   */
  public final Map streams = new HashMap();
  /**
   * Incoming streams that arrived while no handler was waiting, oldest at the head.
   */
  public final LinkedList acceptQueue = new LinkedList();
  /**
   * Frames waiting to be sent, in the order they were queued.
   */
  public final LinkedList<PriorityItem> frames = new LinkedList<>();
  public SelectionKey selectionKey;
  /**
   * At most one handler waits for the next incoming stream; queueIncomingStreamFor clears it after
   * a single use.
   */
  public Callback handler;
  public IOException failure;
  public boolean closed;
  public long timeout;
  public int role;
  public boolean pingOutstanding;

  public FrameConnection(Settings3 config, HttpConnector registry, SelectionKey selectionKey)
  {
    this.config = config;
    this.registry = registry;
    this.selectionKey = selectionKey;
  }

  public static Map getStreams(Object[] args)
  {
    return ((FrameConnection) args[0]).streams;
  }

  public static Callback getHandler(Object[] args)
  {
    return ((FrameConnection) args[0]).handler;
  }

  /**
   * Only stores the handler; streams already waiting in acceptQueue are not handed to it here.
   */
  public static void setHandler(Object[] args)
  {
    ((FrameConnection) args[0]).handler = (Callback) args[1];
  }

  public static boolean isClosed(Object[] args)
  {
    return ((FrameConnection) args[0]).closed;
  }

  public static SelectionKey getSelectionKey(Object[] args)
  {
    return ((FrameConnection) args[0]).selectionKey;
  }

  public static IOException getFailure(Object[] args)
  {
    return ((FrameConnection) args[0]).failure;
  }

  public static LinkedList getAcceptQueue(Object[] args)
  {
    return ((FrameConnection) args[0]).acceptQueue;
  }

  /**
   * args[1] must be a boxed Long, as the cast requires.
   */
  public static void setTimeout(Object[] args)
  {
    ((FrameConnection) args[0]).timeout = (Long) args[1];
  }

  public static int getRole(Object[] args)
  {
    return ((FrameConnection) args[0]).role;
  }

  /**
   * args[1] must be a boxed Integer, as the cast requires.
   */
  public static void setRole(Object[] args)
  {
    ((FrameConnection) args[0]).role = (Integer) args[1];
  }

  public static void setPingOutstanding(Object[] args)
  {
    ((FrameConnection) args[0]).pingOutstanding = (Boolean) args[1];
  }

  /**
   * Appends a ready-made frame behind those already queued.
   */
  public static void sendFrameFor(Object[] args)
  {
    ((FrameConnection) args[0]).frames.add((PriorityItem) args[1]);
  }

  /** Hands a new stream to the waiting handler, or queues it for the next one. */
  public static void queueIncomingStreamFor(Object[] args)
  {
    FrameConnection connection = (FrameConnection) args[0];
    Callback waiting = connection.handler;
    // With no handler waiting, the stream stays queued until a later caller takes it from
    // acceptQueue.
    if (waiting == null) {
      connection.acceptQueue.add(args[1]);
      return;
    }
    // Cleared before the call, so a handler that registers again from inside handle is not wiped
    // out afterwards, and each handler receives one stream.
    connection.handler = null;
    // Passes the stream with no source in the second slot.
    waiting.handle(new Object[]{args[1], null});
  }

  public void removeStreamById(Object[] args)
  {
    // Drops only the map entry; frames already queued for that stream stay in frames.
    streams.remove(args[0]);
  }

  public void sendPing(Object[] args)
  {
    // Type-4 frame whose value is 1 when args[1] is true, else 0; e.g. {0, true} queues (4, 0, 1).
    frames.add(new PriorityItem((byte) 4, (Integer) args[0], ((Boolean) args[1]) ? 1 : 0));
  }

  public void removeFrameForStream(Object[] args)
  {
    // Removes every queued frame of that stream id, whatever its type.
    int streamId = (Integer) args[0];
    // Removing through the iterator avoids the ConcurrentModificationException that list.remove
    // inside the loop would raise.
    for (Iterator<PriorityItem> it = frames.iterator(); it.hasNext(); )
      if (it.next().streamId == streamId) it.remove();
  }

  public void sendWindowUpdate(Object[] args)
  {
    // Type-3 frame carrying args[1] as its value; e.g. {5, 1024} queues (3, 5, 1024).
    frames.add(new PriorityItem((byte) 3, (Integer) args[0], (Integer) args[1]));
  }

  public void closeStream(Object[] args)
  {
    // The type-1 close frame is queued before the stream leaves the map, so it stays queued
    // whatever happens to the entry.
    frames.add(new PriorityItem((byte) 1, (Integer) args[0], (Integer) args[1]));
    // The key is args[0] as passed, a boxed Integer.
    streams.remove(args[0]);
  }

  public void sendData(Object[] args)
  {
    // Type-2 frame carrying args[1] as its value, for the stream in args[0].
    frames.add(new PriorityItem((byte) 2, (Integer) args[0], (Integer) args[1]));
  }
}
