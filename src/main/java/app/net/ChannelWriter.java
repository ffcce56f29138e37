/*
 * Manages one stream of a FrameConnection dispatcher, identified by index, with at most one
 * pending write and one pending read, each tracked by its callback field. The synchronized entry
 * points only queue tasks on dispatcher.registry, while the static run methods unpack argument
 * arrays whose first element is the writer and call startWrite, startRead or performClose.
 * Incoming data arrives through onWrite and is either handed to the write callback or kept in
 * outBuffer. Outgoing data registered by startRead is sent by fireRead under receiveWindow credit.
 * Deadlines are enforced by checkTimeout, and a stored error fails pending and later operations.
 */
package app.net;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

public class ChannelWriter {
  public static int counter;
  public static final String[] strings;

  /** The dispatcher I came from */
  public FrameConnection dispatcher;

  /** Index I have in the dispatcher */
  public int index;

  /**
   * Credit for incoming data: onWrite subtracts each chunk's size, and flushWindow adds bufferSize
   * back once it drops to zero or below while a write is pending.
   */
  public int window;

  /**
   * Credit for sending readBuffer: fireRead sends only while this is non-negative and then
   * subtracts the bytes sent, so it can go negative until addWindow restores it.
   */
  public int receiveWindow;
  /**
   * Absolute deadlines in System.currentTimeMillis terms, or 0 when the operation has no timeout.
   */
  public long writeDeadline;
  public long readDeadline;
  public Callback writeCallback;
  public Callback readCallback;
  public int bufferSize;
  public ByteBuffer readBuffer;
  /**
   * Incoming data kept while no write can take it, held in write mode (position equals bytes
   * stored); users flip, consume and compact it.
   */
  public ByteBuffer outBuffer;
  /**
   * Once set it is never cleared, so every later start or close request fails with it.
   */
  public IOException error;
  /**
   * Caller's buffer from startWrite; onWrite fills it before flipping and completing, and null
   * means the callback receives data directly.
   */
  public ByteBuffer pendingBuffer;
  public int readSize;

  // Unpacks the string table: each chunk is prefixed by its length.
  static {
    String[] decoded = new String[6];
    String packed = "";
    int limit = 76;
    char length = '\n';
    int pos = -1;
    int count = 0;
    outer:
    while (true) {
      pos++;
      String part = packed.substring(pos, pos + length);
      int pass = -1;
      while (true) {
        String value = decode(toChars(part));
        if (pass != 0) {
          int next = count + 1;
          decoded[count] = value;
          pos += length;
          if (pos < limit) {
            length = packed.charAt(pos);
            count = next;
            break;
          }
          // After the first segment's limit is passed, packed, limit and the first chunk length
          // are reset for a second segment and pos restarts at -1 so the pre-increment reaches
          // index 0.
          packed = "";
          limit = 45;
          length = '\u0018';
          count = next;
          pos = -1;
        } else {
          int next = count + 1;
          decoded[count] = value;
          pos += length;
          if (pos >= limit) {
            // strings is assigned only here, after the second segment's last chunk, so the array
            // is fully filled before other code reads it.
            strings = decoded;
            break outer;
          }
          length = packed.charAt(pos);
          count = next;
        }
        pos++;
        part = packed.substring(pos, pos + length);
        pass = 0;
      }
    }
  }

  public ChannelWriter(int index, FrameConnection dispatcher, int bufferSize) {
    this.index = index;
    this.dispatcher = dispatcher;
    this.bufferSize = bufferSize;
    window = bufferSize;
    receiveWindow = bufferSize;
  }

  /**
   * Expects exactly {writer, code, callback}; any other layout fails with ClassCastException or
   * ArrayIndexOutOfBoundsException before performClose runs.
   */
  public static void runClose(Object[] args) {
    ChannelWriter writer = (ChannelWriter) args[0];
    int code = (Integer) args[1];
    Callback callback = (Callback) args[2];
    writer.performClose(new Object[] { code, callback });
  }

  /**
   * Expects {writer, buffer, timeout, size, callback} and forwards all but the writer to startRead
   * in the same order.
   */
  public static void runStartRead(Object[] args) {
    ChannelWriter writer = (ChannelWriter) args[0];
    ByteBuffer buffer = (ByteBuffer) args[1];
    int timeout = (Integer) args[2];
    int size = (Integer) args[3];
    Callback callback = (Callback) args[4];
    writer.startRead(new Object[] { buffer, timeout, size, callback });
  }

  public static void runStartWrite(Object[] args) {
    ChannelWriter writer = (ChannelWriter) args[0];
    ByteBuffer buffer = (ByteBuffer) args[1];
    int timeout = (Integer) args[2];
    Callback callback = (Callback) args[3];
    writer.startWrite(new Object[] { buffer, timeout, callback });
  }

  /**
   * XORs each character in place with a mask picked by its index modulo 7, overwriting the
   * caller's array, and returns the interned string built from it.
   */
  public static String decode(char[] data) {
    int len = data.length;
    for (int i = 0; len > i; i++) {
      char inbyte = data[i];
      int key = i % 7;
      int mask;
      if (key == 0) {
        mask = 104;
      } else if (key == 1) {
        mask = 20;
      } else if (key == 2) {
        mask = 64;
      } else if (key == 3) {
        mask = 3;
      } else if (key == 4) {
        mask = 23;
      } else if (key == 5) {
        mask = 91;
      } else {
        mask = 36;
      }
      data[i] = (char) (inbyte ^ mask);
    }
    return StringUtil.toInternedString(data);
  }

  /**
   * Single-character strings get an extra XOR with 36 before decode sees them; longer strings pass
   * through unchanged.
   */
  public static char[] toChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 36;
    }
    return chars;
  }

  public int getIndex(Object[] args) {
    return index;
  }

  /**
   * Adds credit and retries fireRead at once, so a send blocked by negative credit can go out;
   * e.g. -100 plus 300 gives 200, and a pending 150-byte readBuffer is then sent, leaving 50.
   */
  public void addWindow(Object[] args) {
    int value = (Integer) args[0];
    receiveWindow += value;
    fireRead(new Object[0]);
  }

  /**
   * True only when a write is pending, a deadline is set (non-zero) and now is strictly past it;
   * at exactly the deadline it is still false.
   */
  public boolean isWriteTimedOut(Object[] args) {
    boolean result = false;
    long now = (Long) args[0];
    if (writeCallback != null) {
      long deadline = writeDeadline;
      if (deadline != 0L && now > deadline) {
        result = true;
      }
    }
    return result;
  }

  public boolean isReadTimedOut(Object[] args) {
    boolean result = false;
    long now = (Long) args[0];
    if (readCallback != null) {
      long deadline = readDeadline;
      if (deadline != 0L && now > deadline) {
        result = true;
      }
    }
    return result;
  }

  /**
   * On a read timeout the dispatcher is asked to remove the stream's frame before the read
   * callback fails, so the data is not sent afterwards.
   */
  public void checkTimeout(Object[] args) {
    long now = (Long) args[0];
    if (isWriteTimedOut(new Object[] { now })) {
      failWrite(new Object[] { new TimeoutException(strings[1]) });
    }
    if (isReadTimedOut(new Object[] { now })) {
      dispatcher.removeFrameForStream(new Object[] { index });
      failRead(new Object[] { new TimeoutException(strings[5]) });
    }
  }

  /**
   * Clears writeCallback before invoking it so the callback can start a new write without being
   * rejected as pending; a call with no pending write throws NullPointerException, so callers
   * check first.
   */
  public final void failWrite(Object[] args) {
    Throwable cause = (Throwable) args[0];
    Callback callback = writeCallback;
    writeCallback = null;
    callback.failed(new Object[] { cause, this });
  }

  /**
   * Stores the error and fails whichever of the write and read are pending with it.
   */
  public void setFailure(Object[] args) {
    error = (IOException) args[0];
    failPending(new Object[0]);
  }

  public void failWithCode(Object[] args) {
    int code = (Integer) args[0];
    setFailure(new Object[] { new CodedIOException(code) });
  }

  /**
   * Passes a null callback, so a closed registry is silently ignored by closeChannel.
   */
  public synchronized void close(Object[] args) {
    int code = (Integer) args[0];
    closeChannel(new Object[] { code, null });
  }

  /**
   * Completes a pending read with readBuffer as it stands; this is the only path in this class
   * that completes a read successfully.
   */
  public void flushRead(Object[] args) {
    if (readCallback == null) {
      return;
    }
    completeRead(new Object[] { readBuffer });
  }

  /**
   * E.g. bufferSize 4096 and window -10 sends an update of 4096 and leaves window 4086; with no
   * pending write no update is sent, however low the window.
   */
  public final void flushWindow(Object[] args) {
    if (window <= 0 && writeCallback != null) {
      dispatcher.sendWindowUpdate(new Object[] { index, bufferSize });
      window += bufferSize;
    }
  }

  public final void failRead(Object[] args) {
    Throwable cause = (Throwable) args[0];
    Callback callback = readCallback;
    readCallback = null;
    callback.failed(new Object[] { cause, this });
  }

  public final void failPending(Object[] args) {
    if (writeCallback != null) {
      failWrite(new Object[] { error });
    }
    if (readCallback != null) {
      failRead(new Object[] { error });
    }
  }

  public final void completeWrite(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    Callback callback = writeCallback;
    writeCallback = null;
    callback.completed(new Object[] { buffer, this });
  }

  public final void completeRead(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    Callback callback = readCallback;
    readCallback = null;
    callback.completed(new Object[] { buffer, this });
  }

  /**
   * Rejects a second concurrent write and an empty caller buffer. If outBuffer already holds data
   * it is delivered at once without registering the callback; otherwise a stored error fails the
   * call, or the callback is registered with its deadline and window credit is refreshed.
   */
  public final void startWrite(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    int timeout = (Integer) args[1];
    Callback callback = (Callback) args[2];
    int flag = FrameConnection.flowFlag;
    if (writeCallback != null) {
      callback.failed(new Object[] { new OperationPendingException(strings[3], 0), this });
      return;
    }
    if (buffer != null && buffer.remaining() == 0) {
      callback.failed(new Object[] { new BufferUnderflowException(), this });
      return;
    }
    if (outBuffer != null) {
      ((Buffer) outBuffer).flip();
      if (outBuffer.remaining() > 0) {
        if (buffer != null) {
          SslBuffers.putAvailable(new Object[] { buffer, outBuffer });
          // With a non-zero flowFlag the callback receives outBuffer itself after the copy rather
          // than the caller's buffer.
          if (flag != 0) {
            buffer = outBuffer;
          }
        } else {
          buffer = outBuffer;
        }
        callback.completed(new Object[] { buffer, this });
        // Compacting drops the bytes just consumed and returns outBuffer to write mode for later
        // onWrite calls.
        outBuffer.compact();
        return;
      }
      outBuffer.compact();
    }
    if (error != null) {
      callback.failed(new Object[] { error, this });
      return;
    }
    writeCallback = callback;
    // A timeout of 0 or less stores 0, which isWriteTimedOut treats as never expiring.
    writeDeadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0L;
    pendingBuffer = buffer;
    flushWindow(new Object[0]);
  }

  /**
   * Logs the stream and code, has the dispatcher close the stream, then records a
   * CodedIOException, which also fails any pending read and write.
   */
  public final void logAndClose(Object[] args) {
    int code = (Integer) args[0];
    FrameConnection.logger.log(Level.FINE, strings[2], new Object[] { this, code });
    dispatcher.closeStream(new Object[] { index, code });
    failWithCode(new Object[] { code });
  }

  /**
   * Lazily creates a heap buffer of the configured maxBufferSize, or of the requested size when
   * larger; e.g. max 8192 and 10000 required gives capacity 10000. An existing buffer short of
   * space is replaced by SslBuffers.ensureRemaining's result.
   */
  public final ByteBuffer allocateBuffer(Object[] args) {
    Integer size = (Integer) args[0];
    int required = size;
    if (outBuffer == null) {
      int capacity;
      if (required > 0 && required > dispatcher.config.maxBufferSize) {
        capacity = required;
      } else {
        capacity = dispatcher.config.maxBufferSize;
      }
      outBuffer = ByteBuffer.allocate(capacity);
    }
    if (outBuffer.remaining() < required) {
      outBuffer = SslBuffers.ensureRemaining(new Object[] { outBuffer, size });
    }
    return outBuffer;
  }

  /**
   * Queues a ProcessTask on the registry instead of acting here; a ClosedChannelException from the
   * registry fails the callback immediately.
   */
  public synchronized void writeAsync(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    int timeout = (Integer) args[1];
    Callback callback = (Callback) args[2];
    try {
      dispatcher.registry.runTask(new Object[] { new ProcessTask(this, buffer, timeout, callback) });
    } catch (ClosedChannelException e) {
      callback.failed(new Object[] { e, this });
    }
  }

  /**
   * Copies all remaining bytes of buffer into outBuffer; exceptions are only printed, so the
   * caller sees no failure.
   */
  public final void appendToBuffer(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    try {
      allocateBuffer(new Object[] { buffer.remaining() }).put(buffer);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Requests a write with a null buffer through writeAsync.
   */
  public synchronized void writeWithCallback(Object[] args) {
    int timeout = (Integer) args[0];
    Callback callback = (Callback) args[1];
    writeAsync(new Object[] { null, timeout, callback });
  }

  /**
   * With a stored error and no callback nothing happens; with a callback it fails and, when
   * flowFlag is 0, the close stops there. Otherwise the stream is closed and any callback
   * completes with a null buffer.
   */
  public final void performClose(Object[] args) {
    int code = (Integer) args[0];
    Callback callback = (Callback) args[1];
    int flag = FrameConnection.flowFlag;
    IOException failure = error;
    if (failure != null) {
      if (callback == null) {
        return;
      }
      callback.failed(new Object[] { failure, this });
      if (flag == 0) {
        return;
      }
    }
    logAndClose(new Object[] { code });
    if (callback != null) {
      callback.completed(new Object[] { null, this });
    }
  }

  /**
   * Sends the whole readBuffer when credit is non-negative; e.g. credit 100 with 300 bytes sends
   * and leaves -200. The read callback stays registered after sending.
   */
  public final void fireRead(Object[] args) {
    if (readCallback != null) {
      int available = receiveWindow;
      if (available >= 0) {
        receiveWindow = available - readBuffer.remaining();
        dispatcher.sendData(new Object[] { index, readSize, readBuffer });
      }
    }
  }

  public synchronized void writeNoTimeout(Object[] args) {
    Callback callback = (Callback) args[0];
    writeWithCallback(new Object[] { 0, callback });
  }

  /**
   * Charges the data against window first. With no pending write it is buffered; with no
   * pendingBuffer, buffered bytes plus the new chunk are delivered together through outBuffer, or
   * the chunk alone when nothing is buffered, and flowFlag 0 ends the call there.
   */
  public void onWrite(Object[] args) {
    ByteBuffer data = (ByteBuffer) args[0];
    int flag = FrameConnection.flowFlag;
    window -= data.remaining();
    flushWindow(new Object[0]);
    if (writeCallback == null) {
      appendToBuffer(new Object[] { data });
      return;
    }
    if (pendingBuffer == null) {
      if (outBuffer != null) {
        appendToBuffer(new Object[] { data });
        ((Buffer) outBuffer).flip();
        completeWrite(new Object[] { outBuffer });
        outBuffer.compact();
        if (flag == 0) {
          return;
        }
      }
      completeWrite(new Object[] { data });
      if (flag == 0) {
        return;
      }
    }
    // Earlier buffered bytes go into pendingBuffer before the new chunk so the callback sees data
    // in arrival order; what does not fit stays in outBuffer.
    Buffer buffered = outBuffer;
    if (buffered != null && buffered.position() > 0) {
      ((Buffer) outBuffer).flip();
      SslBuffers.putAvailable(new Object[] { pendingBuffer, outBuffer });
      outBuffer.compact();
    }
    if (pendingBuffer.remaining() > 0) {
      SslBuffers.putAvailable(new Object[] { pendingBuffer, data });
    }
    if (data.remaining() > 0) {
      appendToBuffer(new Object[] { data });
    }
    ((Buffer) pendingBuffer).flip();
    completeWrite(new Object[] { pendingBuffer });
    pendingBuffer.compact();
  }

  @Override
  public String toString() {
    // Output is the string table prefix, the index, then a closing bracket.
    return new StringBuilder().append(strings[0]).append(index).append(']').toString();
  }

  public synchronized void writeAll(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    Callback callback = (Callback) args[1];
    // Queues a data task with timeout 0, meaning no deadline, and size 100.
    writeToChannel(new Object[] { buffer, 0, 100, callback });
  }

  /**
   * A closed registry is reported only to a non-null callback; with null the failure is dropped.
   */
  public synchronized void closeChannel(Object[] args) {
    int code = (Integer) args[0];
    Callback callback = (Callback) args[1];
    try {
      dispatcher.registry.runTask(new Object[] { new ConnectionTask(this, code, callback) });
    } catch (ClosedChannelException e) {
      if (callback != null) {
        callback.failed(new Object[] { e, this });
      }
    }
  }

  public synchronized void writeToChannel(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    int timeout = (Integer) args[1];
    int size = (Integer) args[2];
    Callback callback = (Callback) args[3];
    try {
      dispatcher.registry.runTask(new Object[] { new DataTask(this, buffer, timeout, size, callback) });
    } catch (ClosedChannelException e) {
      callback.failed(new Object[] { e, this });
    }
  }

  /**
   * Checks for a pending read, a stored error and an empty buffer in turn; each fails the callback
   * and returns only when flowFlag is 0, otherwise the read is still registered. Registration
   * stores callback, deadline, size and buffer, then tries to send at once.
   */
  public final void startRead(Object[] args) {
    ByteBuffer buffer = (ByteBuffer) args[0];
    int timeout = (Integer) args[1];
    int size = (Integer) args[2];
    Callback callback = (Callback) args[3];
    int flag = FrameConnection.flowFlag;
    if (readCallback != null) {
      callback.failed(new Object[] { new CompletionHandlerNotCalledException(strings[4], 0), this });
      if (flag == 0) {
        return;
      }
    }
    IOException failure = error;
    if (failure != null) {
      callback.failed(new Object[] { failure, this });
      if (flag == 0) {
        return;
      }
    }
    if (buffer.remaining() <= 0) {
      callback.failed(new Object[] { new BufferUnderflowException(), this });
      if (flag == 0) {
        return;
      }
    }
    readCallback = callback;
    readDeadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0L;
    readSize = size;
    readBuffer = buffer;
    fireRead(new Object[0]);
  }
}
