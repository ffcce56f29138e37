/*
 * Wraps a connected SocketChannel with an SSLEngine and moves TLS records through the socket's
 * blocking streams while the engine encrypts and decrypts them. handshake must run first: it waits
 * for the connection, starts the engine, allocates the four shared ByteBuffers and the byte
 * staging array, then calls doHandshake. After that, write wraps caller bytes from appOut into
 * netOut and sends them, and readAppData reads into netIn and unwraps into appIn. Both closing
 * methods run doHandshake once more before closing the channel. Engine results become case numbers
 * through SslStatusMap, and message texts come from a static table built at class load.
 */
package app.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public class SslChannel {
    /**
     * Shared by every instance and starting at 0; each method copies it into a local at entry, and
     * the branches test that copy against 0 to decide whether to continue a loop or fall through.
     */
    public static int readCount = 0;
    public static final String[] strings;
    public InputStream inputStream;
    public OutputStream outputStream;
    public SSLEngine engine;
    public SocketChannel channel;
    public Socket socket;
    public ByteBuffer appOut;
    public ByteBuffer netOut;
    public ByteBuffer appIn;
    public ByteBuffer netIn;
    /**
     * Staging array for raw socket reads, sized to netIn's capacity and reallocated whenever netIn
     * is replaced, so a read fills it before its bytes are put into netIn.
     */
    public byte[] ioBuffer;
    /**
     * When positive, set on the socket around each blocking read or write and then reset to 0 (no
     * timeout); zero or negative leaves the socket's timeout untouched.
     */
    public final int soTimeout;

    public SslChannel(SSLEngine engine, SocketChannel channel, int soTimeout) {
        this.engine = engine;
        this.channel = channel;
        this.soTimeout = soTimeout;
    }

    /**
     * Must run before any read or write, because it creates the streams and buffers the other
     * methods use.
     */
    public boolean handshake(Object[] args) throws Exception {
        int readCount = SslChannel.readCount;

        // Spins without pausing until the connection is complete, so the socket streams below are
        // attached to an established connection.
        while (!channel.finishConnect()) {
        }

        engine.beginHandshake();

        socket = channel.socket();

        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        SSLSession session = engine.getSession();

        // App buffers hold plaintext and packet buffers hold encrypted records, each sized from
        // the session so that one full record and its plaintext fit.
        appOut = ByteBuffer.allocate(session.getApplicationBufferSize());
        netOut = ByteBuffer.allocate(session.getPacketBufferSize());
        appIn = ByteBuffer.allocate(session.getApplicationBufferSize());
        netIn = ByteBuffer.allocate(session.getPacketBufferSize());
        ioBuffer = new byte[netIn.capacity()];

        boolean result = doHandshake(new Object[]{channel, engine});
        // ChannelWriter's shared counter is bumped only when the readCount copy taken at entry is
        // nonzero.
        if(readCount != 0) ChannelWriter.counter++;
        return result;
    }

    // Drives the SSL engine until the handshake is finished or the connection is closed.
    public boolean doHandshake(Object[] args) throws IOException {

        SocketChannel channel = (SocketChannel) args[0];
        SSLEngine engine = (SSLEngine) args[1];

        // Every inner case below ends with a continue, return or throw when this copy is 0, so no
        // case falls into the next one.
        int readCount = SslChannel.readCount;

        SSLEngineResult result = null;
        SSLEngineResult.HandshakeStatus handshakeStatus = engine.getHandshakeStatus();

        // Both network buffers start empty in write mode, so the first NEED_UNWRAP flip exposes no
        // bytes and triggers a socket read.
        netOut.clear();
        netIn.clear();

        handshakeLoop:
        while (handshakeStatus != SSLEngineResult.HandshakeStatus.FINISHED) {
            // With no handshake in progress, the loop ends and the method returns true.
            if (handshakeStatus == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING && readCount == 0) {
                break;
            }
            switch (handshakeStatus) {
                case NEED_UNWRAP:

                    // Flips netIn into read mode; unwrap reads from it, and the compact that
                    // follows returns it to write mode.
                    netIn.flip();

                    // The socket is read only when no buffered bytes remain or when the last
                    // unwrap reported an incomplete record.
                    if (!netIn.hasRemaining() || (result != null && result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)) {
                        try {
                            // The first reflective call on netIn returns a boolean. When it is
                            // false, another no-arg method runs; when it is true, two pairs run in
                            // which an int result is passed to the next call. Method names come
                            // from the string table. Reflection failures print a stack trace and
                            // the read still goes ahead.
                            boolean reflectedFlag = (Boolean) ByteBuffer.class.getMethod(NameResolver.resolveMethodName(strings[0], java.nio.ByteBuffer.class, null), null ).invoke(netIn, null);
                            if (!reflectedFlag) {
                                ByteBuffer.class.getMethod(strings[7], new Class[0]).invoke(netIn, new Object[0]);
                            }
                            if (reflectedFlag || readCount != 0) {
                                Integer firstValue = (Integer) ByteBuffer.class.getMethod(NameResolver.resolveMethodName(strings[2], java.nio.ByteBuffer.class, null), null ).invoke(netIn, null);
                                firstValue.intValue();
                                ByteBuffer.class.getMethod(strings[13], int.class).invoke(netIn, firstValue);
                                Integer secondValue = (Integer) ByteBuffer.class.getMethod(NameResolver.resolveMethodName(strings[12], java.nio.ByteBuffer.class, null), null ).invoke(netIn, null);
                                secondValue.intValue();
                                ByteBuffer.class.getMethod(strings[4], int.class).invoke(netIn, secondValue);
                            }
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            e.printStackTrace();
                        }
                        // Example: reading 517 bytes puts ioBuffer[0..516] into netIn, and the
                        // flip exposes them to unwrap.
                        if (this.soTimeout > 0) socket.setSoTimeout(this.soTimeout);
                        int bytesRead = inputStream.read(ioBuffer);
                        if (this.soTimeout > 0) socket.setSoTimeout(0);
                        // At end of stream, returns false if both directions are already closed;
                        // otherwise both are closed and the loop resumes with the engine's new
                        // status.
                        if (bytesRead < 0) {
                            if (engine.isInboundDone() && engine.isOutboundDone()) return false;
                            try {
                                engine.closeInbound();
                            } catch (SSLException ignore) {
                            }
                            engine.closeOutbound();
                            handshakeStatus = engine.getHandshakeStatus();
                            if (readCount == 0) continue;
                        }
                        netIn.put(ioBuffer, 0, bytesRead);
                        netIn.flip();
                    }
                    result = engine.unwrap(netIn, appIn);
                    // Compacting keeps the unconsumed bytes of a partial record at the front, so
                    // the next flip presents them together with newly read bytes.
                    netIn.compact();
                    handshakeStatus = result.getHandshakeStatus();
                    // Case 1 (OK) resumes with the status from unwrap, case 2 (overflow) enlarges
                    // appIn, case 3 (underflow) replaces netIn and resizes ioBuffer to match, and
                    // case 4 (closed) returns false or closes outbound so the next pass wraps the
                    // closing record.
                    switch (SslStatusMap.statusIndex[result.getStatus().ordinal()]) {
                        case 1:
                            if (readCount == 0) continue;
                        case 2:
                            appIn = SslBuffers.ensureAppCapacity(new Object[]{engine, appIn});
                            if (readCount == 0) continue;
                        case 3:
                            netIn = SslBuffers.wrapInto(new Object[]{engine, netIn});
                            ioBuffer = new byte[netIn.capacity()];
                            if (readCount == 0) continue;
                        case 4:
                            if (engine.isOutboundDone()) return false;
                            engine.closeOutbound();
                            handshakeStatus = engine.getHandshakeStatus();
                            if (readCount == 0) continue;
                        default:
                            throw new IllegalStateException(strings[18]);
                    }
                case NEED_WRAP:

                    // Each wrap result is sent on its own, so netOut is emptied before producing
                    // the next record.
                    netOut.clear();
                    try {
                        // Moving position to limit leaves appOut with nothing remaining, so wrap
                        // emits only handshake data and never pending application bytes.
                        appOut.position(appOut.limit());
                        result = engine.wrap(appOut, netOut);
                        handshakeStatus = result.getHandshakeStatus();
                    } catch (SSLException e) {
                        engine.closeOutbound();
                        handshakeStatus = engine.getHandshakeStatus();
                        if (readCount == 0) break;
                    }
                    // The OK result is written and flushed through the socket stream. Overflow
                    // enlarges netOut. Underflow cannot arise from wrap here and throws.
                    switch (SslStatusMap.statusIndex[result.getStatus().ordinal()]) {
                        case 1:
                            netOut.flip();
                            if (this.soTimeout > 0) this.socket.setSoTimeout(this.soTimeout);
                            this.outputStream.write(this.netOut.array(), 0, this.netOut.limit());
                            this.outputStream.flush();
                            // Without a timeout, the loop resumes at once; otherwise the socket's
                            // timeout is first reset to 0.
                            if (this.soTimeout <= 0) continue;
                            this.socket.setSoTimeout(0);
                            if (readCount == 0) continue;
                        case 2:
                            netOut = SslBuffers.ensurePacketCapacity(new Object[]{engine, netOut});
                            if (readCount == 0) continue;
                        case 3:
                            throw new IllegalStateException(strings[16]);
                        // A closed result still has its final record in netOut; it is written
                        // through the channel until drained, then netIn is cleared. A write
                        // failure only refreshes the status.
                        case 4:
                            try {
                                netOut.flip();
                                while (netOut.hasRemaining()) {
                                    channel.write(netOut);
                                    if (readCount != 0) continue handshakeLoop;
                                    if (readCount != 0) break;
                                }
                                netIn.clear();
                                continue;
                            } catch (Exception e) {
                                handshakeStatus = engine.getHandshakeStatus();
                                if (readCount == 0) continue;
                            }
                        default:
                            throw new IllegalStateException(strings[11]);
                    }
                // Delegated tasks run on the calling thread until getDelegatedTask returns null;
                // then the status is read again, since running the tasks changes it.
                case NEED_TASK:
                    while (true) {
                        Runnable task = engine.getDelegatedTask();
                        if (task != null) {
                            task.run();
                            if (readCount != 0) break;
                            continue;
                        }
                        handshakeStatus = engine.getHandshakeStatus();
                        break;
                    }
                    if (readCount == 0) break;
                // Reached by fall-through or by a status no case handles, such as NOT_HANDSHAKING
                // when the readCount copy is nonzero; it throws with a message from the string
                // table.
                default:
                    throw new RuntimeException(strings[8]);
            }
        }
        return true;
    }

    /**
     * Sends the closing record before closing the socket, so the peer sees an orderly TLS
     * shutdown.
     */
    public void closeChannel(Object[] args) throws IOException {
        SocketChannel channel = (SocketChannel) args[0];
        SSLEngine engine = (SSLEngine) args[1];

        engine.closeOutbound();
        // After closeOutbound, the engine asks to wrap the close message, which this pass produces
        // and writes.
        doHandshake( new Object[]{channel, engine});
        channel.close();
    }

    public void abortClose(Object[] args) throws IOException {
        SocketChannel channel = (SocketChannel) args[0];
        SSLEngine engine = (SSLEngine) args[1];

        try {
            // closeInbound throws when the peer's close message never arrived; the exception is
            // ignored so the outbound close still happens.
            engine.closeInbound();
        } catch (Exception ignored) {
        }

        closeChannel( new Object[]{channel, engine});
    }

    /**
     * Performs one blocking read of at most buffer.remaining() bytes. Example: with 300 bytes
     * remaining and a read that returns 120, the buffer's position advances by 120 and 120 is
     * returned. A return of 0 leaves the buffer unchanged.
     */
    public final int readInto(Object[] args) throws IOException {
        ByteBuffer buffer = (ByteBuffer) args[0];

        if (this.soTimeout > 0) socket.setSoTimeout(this.soTimeout);
        int n = inputStream.read(ioBuffer, 0, buffer.remaining());
        if (this.soTimeout > 0) socket.setSoTimeout(0);
        // end of stream is reported to the caller as a negative count
        if (n > 0) buffer.put(ioBuffer, 0, n);
        return n;
    }

    /**
     * Returns appIn flipped for reading and holding the plaintext from one unwrap; bytes of any
     * further records stay in netIn for the next call.
     */
    public ByteBuffer readAppData(Object[] args) throws IOException {
        int readCount = SslChannel.readCount;

        // Cleared so the returned buffer holds only bytes decrypted by this call.
        appIn.clear();
        // Exposes bytes left in netIn from earlier reads before touching the socket.
        netIn.flip();

        int n;
        while (true) {
            if (netIn.hasRemaining()) {
                SSLEngineResult result = engine.unwrap(netIn, appIn);
                n = SslStatusMap.statusIndex[result.getStatus().ordinal()];
                if (readCount != 0) break;
                switch (n) {
                    case 1:
                        // Keeps the leftover encrypted bytes for the next call and hands back the
                        // plaintext ready to read.
                        netIn.compact();
                        appIn.flip();
                        return appIn;
                    case 2:
                        appIn = SslBuffers.ensureAppCapacity( new Object[]{engine, appIn});
                        if (readCount == 0) continue;
                    case 3:
                        // On an incomplete record, the partial bytes are compacted, netIn grows if
                        // the session's packet size now exceeds its capacity, and more bytes are
                        // read after them.
                        netIn.compact();

                        if (engine.getSession().getPacketBufferSize() > netIn.capacity()) {
                            netIn = SslBuffers.wrapInto(new Object[]{engine, netIn});
                        }

                        // A negative count means the peer closed mid-record, so the connection is
                        // torn down and an EOFException is thrown.
                        n = readInto(new Object[]{netIn});
                        if (n < 0) {
                            abortClose(new Object[]{channel, engine});
                            throw new EOFException(strings[10]);
                        }
                        netIn.flip();
                        if (readCount == 0) continue;
                    case 4:
                        closeChannel(new Object[]{channel, engine});
                        throw new EOFException(strings[3]);
                    default:
                        throw new IllegalStateException(strings[9]);
                }
            }

            // When nothing is buffered, one chunk is read from the socket, and the recursive call
            // below decrypts it.
            netIn.clear();
            n = this.readInto( new Object[]{netIn});
            break;
        }
        if (n >= 0) {
            ByteBuffer buffer = this.readAppData(new Object[0]);
            // The shared readCount becomes the entry copy plus one, and only when ChannelWriter's
            // counter is nonzero.
            if(ChannelWriter.counter != 0) SslChannel.readCount = readCount + 1;
            return buffer;
        } else {
            abortClose(new Object[]{channel, engine});
            throw new EOFException(strings[6]);
        }
    }

    /**
     * Encrypts the caller's bytes and sends them, one record per wrap call.
     */
    public void write(Object[] args) throws IOException {
        byte[] buffer = (byte[]) args[0];
        int readCount = SslChannel.readCount;
        try {
            // Three reflective calls on appOut use names from the string table; the second
            // receives the caller's array. Failures print a stack trace, and appOut is then
            // wrapped as it stands.
            ByteBuffer.class.getMethod(strings[14], new Class[0]).invoke(appOut, new Object[0]);
            ByteBuffer.class.getMethod(strings[5], new Class[]{byte[].class}).invoke(appOut, new Object[]{buffer});
            ByteBuffer.class.getMethod(strings[1], new Class[0]).invoke(appOut, new Object[0]);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        // Loops because one wrap emits at most one record; 20000 plaintext bytes with TLS's
        // 16384-byte record limit take two passes.
        while (appOut.hasRemaining()) {
            netOut.clear();
            SSLEngineResult result = this.engine.wrap(appOut, netOut);

            switch (SslStatusMap.statusIndex[result.getStatus().ordinal()]) {
                case 1:
                    netOut.flip();
                    if (this.soTimeout > 0) this.socket.setSoTimeout(this.soTimeout);
                    this.outputStream.write(netOut.array(), 0, netOut.limit());
                    this.outputStream.flush();
                    // This break leaves only the switch, so the loop wraps whatever remains in
                    // appOut.
                    if (this.soTimeout <= 0) break;
                    this.socket.setSoTimeout(0);
                    if (readCount == 0) break;
                // After netOut is enlarged, the loop retries the wrap with the bytes still in
                // appOut.
                case 2:
                    netOut = SslBuffers.ensurePacketCapacity( new Object[]{engine, netOut});
                    if (readCount == 0) break;
                case 3:
                    throw new IllegalStateException(strings[17]);
                // A closed engine causes the channel to shut down, and any unsent bytes are
                // dropped.
                case 4:
                    closeChannel(new Object[]{channel, engine});
                    return;
                default:
                    throw new IllegalStateException(strings[15]);
            }
            if (readCount != 0) break;
        }
    }

    /**
     * Creates a new stream bound to this channel on each call.
     */
    public OutputStream getOutputStream(Object[] args) {
        return new BufferingOutputStream(this);
    }

    public InputStream getInputStream(Object[] args) {
        return new ByteBufferInputStream(this);
    }

    /**
     * XORs each char in place with one of seven fixed values chosen by index mod 7, then builds
     * the String with TextUtil; the argument array is modified. Example: index 8 uses case 1,
     * because 8 mod 7 is 1.
     */
    public static String decodeChars(char[] chars) {
        int i = 0;
        for (int n = chars.length; n > i; i++) {
            char c = chars[i];
            switch (i % 7) {
                case 0: {
                    c = (char) (c ^ '\u0059');
                    break;
                }
                case 1: {
                    c = (char) (c ^ ' ');
                    break;
                }
                case 2: {
                    c = (char) (c ^ ']');
                    break;
                }
                case 3: {
                    c = (char) (c ^ 'q');
                    break;
                }
                case 4: {
                    c = (char) (c ^ '^');
                    break;
                }
                case 5: {
                    c = (char) (c ^ '\u0019');
                    break;
                }
                default: {
                    c = (char) (c ^ 26);
                }
            }
            chars[i] = c;
        }

        return TextUtil.fromChars(chars);
    }

    /**
     * A one-char string also has its char XORed with 26 before decoding. An empty string throws
     * ArrayIndexOutOfBoundsException when arr[0] is accessed.
     */
    public static char[] stringToChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length < 2) {
            arr[0] ^= 26;
        }
        return arr;
    }

    /**
     * args[0] must be an SslChannel; the socket field stays null until handshake assigns it.
     */
    public static Socket getSocket(Object[] args) {
        return ((SslChannel) args[0]).socket;
    }

    // Builds the string table from two encoded blocks; each segment is preceded by its length.
    static {
        // j runs on across both blocks, so the second block's entries follow the first block's in
        // the 19 slots.
        String[] tmpStrings = new String[19];
        String s = "";
        int l = 456;
        char c = '\f';
        int i = -1;
        int j = 0;
        do {
            // Takes c chars after the current length char; adding c leaves i on the next length
            // char, and the loop ends once i reaches l.
            String part = s.substring(++i, i + c);
            tmpStrings[j++] = decodeChars(stringToChars(part));
            i += c;
            if (i < l) c = s.charAt(i);
        }
        while (i < l);
        s = "";
        l = 122;
        c = '8';
        i = -1;

        do {
            i++;
            String part = s.substring(i, i + c);
            tmpStrings[j++] = decodeChars(stringToChars(part));
            i += c;
            if (i < l) c = s.charAt(i);
        }
        while (i < l);

        // Published only after both blocks are decoded, so instance methods never see a partly
        // filled table.
        strings = tmpStrings;
    }

}
